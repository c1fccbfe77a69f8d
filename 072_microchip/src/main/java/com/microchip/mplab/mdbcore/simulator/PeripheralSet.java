package com.microchip.mplab.mdbcore.simulator;

import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore.ConfigFieldDesc;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore.PeriphCFGDesc;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore.PeriphDesc;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore.PeriphPinDesc;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore.PeriphSFRDesc;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore.PinDesc;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore.SFRDesc;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;

/**
 * Class to hold and manage a set of peripherals.
 *
 */
public class PeripheralSet {

    protected enum Operation { ADD, REMOVE };

    protected ArrayList<Peripheral> activePeripherals = new ArrayList<Peripheral>();
    protected SimulatorDataStore dataStore = null;
    protected ArrayList<DelayedOperation> delayedOperations = new ArrayList<DelayedOperation>();
    protected ArrayList<String> failedPeripherals = new ArrayList<String>();
    /**
     * Nesting depth of active-list iteration. While it is above zero, adding to or removing from
     * the active list is queued in delayedOperations, so a list being walked never changes under
     * the loop.
     */
    protected int iteratingActives = 0;
    protected MessageHandler messageHandler = null;
    protected ArrayList<String> missingPeriphs = new ArrayList<String>();
    protected ArrayList<String> missingReasons = new ArrayList<String>();
    protected ArrayList<Peripheral> peripherals = new ArrayList<Peripheral>();
    protected Peripheral tempPeripheral;

    protected static class PeriphAndDescriptor {
        protected Peripheral peripheral = null;
        protected PeriphDesc descriptor = null;
        public PeriphAndDescriptor(Peripheral peripheral, PeriphDesc descriptor) {
            this.peripheral = peripheral;
            this.descriptor = descriptor;
        }
        public Peripheral getPeripheral() { return peripheral; }
        public PeriphDesc getDescriptor() { return descriptor; }
        @Override
        public String toString() {
            return descriptor.getPeriphID();
        }
    }

    protected static class DelayedOperation {
        protected Operation operation = null;
        protected Peripheral peripheral = null;
        public DelayedOperation(Operation operation, Peripheral peripheral) {
            this.operation = operation;
            this.peripheral = peripheral;
        }
        public Operation getOperation() { return operation; }
        public Peripheral getPeripheral() { return peripheral; }
    }

    public void init(SimulatorDataStore DS) {
        dataStore = DS;
        messageHandler = dataStore.getMessageHandler();
        initPeripherals();
    }

    /**
     * Each peripheral is de-initialised before the lists are dropped. Afterwards the lists are
     * null, and calls such as updateAll or getNumPeripherals throw NullPointerException.
     */
    public void deInit() {
        delayedOperations.clear();
        activePeripherals.clear();
        failedPeripherals.clear();
        for (Peripheral p : peripherals) {
            p.deInit();
        }
        peripherals.clear();
        peripherals = null;
        activePeripherals = null;
        messageHandler = null;
        delayedOperations = null;
        dataStore = null;
        failedPeripherals = null;
    }
    
    /**
     * Initialize peripherals based on information loaded from simulation file.
     */
    private void initPeripherals() {
        ArrayList<PeriphAndDescriptor> periphsToInit = new ArrayList<PeriphAndDescriptor>();
        PeriphDesc periphDesc;
        Peripheral peripheral;
        String periphName;
        // With a family not listed below, classes are looked up directly in this base package. For
        // PIC18 and class ID X, the name is
        // com.microchip.mplab.mdbcore.simulator.pic18.peripherals.X.
        String periphClassPrefix =
                "com.microchip.mplab.mdbcore.simulator";
        switch (dataStore.getDeviceFamily()) {
            case BASELINE:
            case BASELINEENHANCED:
            case BASELINEENHANCEDPP:
                periphClassPrefix = periphClassPrefix + ".baseline.peripherals";
                break;

            case DSPIC:
            case LIGHTNING:
                periphClassPrefix = periphClassPrefix + ".dspic.peripherals";
                break;

            case MIDRANGE:
            case COOPER:
                periphClassPrefix = periphClassPrefix + ".pic16.peripherals";
                break;

            case PIC18:
            case PIC18EGG:
                periphClassPrefix = periphClassPrefix + ".pic18.peripherals";
                break;
                
            case PIC32:
                periphClassPrefix = periphClassPrefix + ".pic32.peripherals";
                break;
            default:
                break;
        }
        //
        // Loop through the periph descriptors. If all of a peripheral's SFRs, pins,
        // and CFGs match THIS device, try to load the corresponding class.
        //
        for (int p=0;p<dataStore.getNumPeriphs();p++) {
            periphDesc = dataStore.getPeriph(p);
            // Only the first usable descriptor for a given ID creates a peripheral. Later
            // descriptors with an ID already in the set are skipped.
            if (periphDesc!=null && !HasPeripheral(periphDesc.getPeriphID())) {
                if (allSFRsMatched(periphDesc) && allPinsMatched(periphDesc) && allConfigsMatched(periphDesc)) {
                    //
                    // Create the new peripheral.
                    //
                    try {
                        Class<?> periphClass = Class.forName(periphClassPrefix + "." + periphDesc.getClassID());
                        if (periphClass!=null) {
                            // A peripheral class must have a public constructor taking one String,
                            // which receives the peripheral ID.
                            Constructor<?> periphCtor = periphClass.getConstructor(new Class[] { java.lang.String.class });
                            if (periphCtor!=null) {
                                peripheral = (Peripheral)periphCtor.newInstance(new Object[] {periphDesc.getPeriphID()});
                                if (peripheral!=null) {
                                    peripherals.add(peripheral);
                                    periphsToInit.add(new PeriphAndDescriptor(peripheral, periphDesc));
                                    logPeripheral(periphDesc);
                                }
                            }
                        }
                    }
                    catch (Exception ex) {}
                }
                else if (!missingPeriphs.contains(periphDesc.getPeriphID())) {
                    //
                    // Need to consider the case where a peripheral has multiple pin sets and we've
                    // only got some of them.  This would happen in the case where multiple peripherals
                    // share a single set of pins, and that set specifies multiple pins by number (e.g.,
                    // RB1, RB2, RB4...)
                    //
                    // In this case, we'll remove it from the list of missing peripherals.
                    //
                    if ((someSFRsMatched(periphDesc)||somePinsMatched(periphDesc)|| someConfigsMatched(periphDesc))) {
                        periphName = periphDesc.getPeriphID();
                        missingPeriphs.add(periphName);
                        // PORT and GPIO descriptors that lack only pins are not reported missing,
                        // though their reasons stay recorded.
                        if ((periphName.startsWith("PORT") || periphName.startsWith("GPIO"))
                                &&  allSFRsMatched(periphDesc)
                                && allConfigsMatched(periphDesc)) // still channels missing?
                            missingPeriphs.remove(periphName); // remove missing flag.
                    }
                }
            }
        }

        // A peripheral created from one descriptor clears a missing entry left by another
        // descriptor with the same ID. ECCP and CCP are treated as aliases: ECCP2 gives
        // substring(4) "2", so CCP2 is cleared. The alias is checked only when the name itself was
        // not missing.
        ArrayList<String> notMissing = new ArrayList<String>();
        for (PeriphAndDescriptor periphAndDesc : periphsToInit) {
            periphName = periphAndDesc.getDescriptor().getPeriphID();
            if (missingPeriphs.contains(periphName)) {
                missingPeriphs.remove(periphName);
            }
            else if (periphName.startsWith("ECCP")) {
                String altName = "CCP" + periphName.substring(4);
                if (missingPeriphs.contains(altName)) {
                    missingPeriphs.remove(altName);
                }
            }
            else if (periphName.startsWith("CCP")) {
                String altName = "ECCP" + periphName.substring(3);
                if (missingPeriphs.contains(altName)) {
                    missingPeriphs.remove(altName);
                }                
            }

            notMissing.clear();
            for (int r=0; r<missingReasons.size(); r++) {
                // Reasons are built as "ID, kind, detail", so entries for this peripheral contain
                // the ID followed by a comma.
                if (missingReasons.get(r).contains(periphName + ",")) {
                    notMissing.add(missingReasons.get(r));
                }
            }
            // Removal happens in a second pass because removing by index inside the loop above
            // would skip entries.
            for (String r : notMissing) {
                missingReasons.remove(r);
            }
        }
       

        //
        // Initialize each peripheral that got added
        // NB: Initializing them could cause them to be removed from the
        // peripheral list since they are not fully initialized (not all sfr's are found)
        // Therefore, we will create the list first so it does not change when processing.
        //
        for (PeriphAndDescriptor pad : periphsToInit) {
            try{
                pad.getPeripheral().init(dataStore, pad.getDescriptor());
            }
            catch (AssertionError e) {
                messageHandler.outputWarning(MessageHandler.WARNING.WARN001_FAILED_TO_INIT_TOOL, pad.getDescriptor().getPeriphID() + " : " + e.getMessage());
                failedPeripherals.add(pad.getDescriptor().getPeriphID());
                peripherals.remove(pad.getPeripheral());
            }
            catch(Exception e){
                messageHandler.outputWarning(MessageHandler.WARNING.WARN001_FAILED_TO_INIT_TOOL, pad.getDescriptor().getPeriphID() + " : " + e.getMessage());
                failedPeripherals.add(pad.getDescriptor().getPeriphID());
                peripherals.remove(pad.getPeripheral());
            }
        }

        for(String p: missingPeriphs){
            messageHandler.outputWarning(MessageHandler.WARNING.WARN003_PERIPH_MISSING, p);
        }
        for (String p: failedPeripherals){
            messageHandler.outputWarning(MessageHandler.WARNING.WARN004_PERIPH_FAILED, p);
        }

    }

    /**
     * These getters return the live lists, so changes made by callers alter this set's state.
     */
    public ArrayList<String> getFailedPeripherals() {
        return failedPeripherals;
    }

    public ArrayList<String> getMissingPeripherals() {
        return missingPeriphs;
    }
    
    public ArrayList<String> getMissingReasons() {
        return missingReasons;
    }
    
    public void addPeripheral(Peripheral p) {
        peripherals.add(p);
    }
    
    protected void logPeripheral(PeriphDesc periphDesc) {
        if (MPLABLogger.mplog.isLoggable(Level.FINE)) {
            MPLABLogger.mplog.fine("Peripheral added:  " + periphDesc.getPeriphID());
        }
    }
    
    /**
     * Returns true if there is a peripheral with the specified name in the set.
     * 
     * @param periphID The peripheral name to search for.
     * @return true if the peripheral was found; false if not.
     */
    public boolean HasPeripheral(String periphID) {
        // Exact, case-sensitive match, scanning linearly.
        boolean retVal = false;
        for (Peripheral periph : peripherals) {
            if (periph.getName().contentEquals(periphID)) {
                retVal = true;
                break;
            }
        }
        return retVal;
    }
    
    /**
     * Determines if all SFRs associated with the specified periph desc have matching
     * SFRs in the device memory map.
     * 
     * @param periphDesc The peripheral description to match
     * @return true if all matching SFRs are found; false if not.
     */
    private boolean allSFRsMatched(PeriphDesc periphDesc) {
        boolean retVal = true;
        // Stops at the first SFR pattern that matches neither an SFR nor an NMMR. A descriptor
        // with no SFRs counts as fully matched, and the same holds for the config and pin checks.
        for (int s=0; s<periphDesc.getNumSFRs() && retVal; s++) {
            PeriphSFRDesc periphSFRDesc = periphDesc.getSFR(s);
            ArrayList<SFRDesc> sfrDescs = dataStore.getSFRsMatchingPattern(periphSFRDesc.getPattern(), periphSFRDesc.getFieldPattern());
            List<SFRDesc> nmmrDescs = dataStore.getNMMRsMatchingPattern(periphSFRDesc.getPattern(), periphSFRDesc.getFieldPattern());
            retVal = !sfrDescs.isEmpty() || !nmmrDescs.isEmpty();
            
        }
        return retVal;
    }
    
    /**
     * Determines if all config fields associated with the specified periph desc have matching
     * config fields in the device memory map.
     * 
     * @param periphDesc The peripheral description to match
     * @return true if all matching config fields are found; false if not.
     */
    private boolean allConfigsMatched(PeriphDesc periphDesc) {
        boolean retVal = true;
        
        for (int s=0; s<periphDesc.getNumCFGs() && retVal; s++) {
            PeriphCFGDesc periphCFGDesc = periphDesc.getCFG(s);
            Vector<ConfigFieldDesc> descs = dataStore.getConfigFieldMatchingPattern(periphCFGDesc.getPattern(), periphCFGDesc.getFieldPattern());
            if (descs.size() == 0)  // If no match at all.
                retVal = false;
        }
        return retVal;
    }


    /**
     * Determines if all pins associated with the specified periph desc have matching
     * pins in the device pin map.
     * 
     * @param periphDesc The peripheral description to match
     * @return true if all matching pins are found; false if not.
     */
    private boolean allPinsMatched(PeriphDesc periphDesc) {
        boolean retVal = true;
        for (int p=0;p<periphDesc.getNumPins() && retVal; p++) 
            retVal &= !(dataStore.getPinsMatchingPattern(periphDesc.getPin(p).getPattern()).isEmpty());
        return retVal;
    }

    /**
     * Determines if SOME SFRs associated with the specified periph desc have matching
     * SFRs in the device memory map.
     * 
     * @param periphDesc The peripheral description to match
     * @return true if any matching SFRs are found; false if not.
     */
    private boolean someSFRsMatched(PeriphDesc periphDesc) {
        String fieldPattern = null;
        String namePattern = null;
        PeriphSFRDesc periphSFRDesc = null;
        boolean retVal = false;
        ArrayList<SFRDesc> sfrDescs = null;
        
        // Only critical entries count. The loop stops at the first critical pattern that matches,
        // so reasons are recorded for that pattern only, one per matched register.
        for (int s=0; s<periphDesc.getNumSFRs() && !retVal; s++) {
            periphSFRDesc = periphDesc.getSFR(s);
            if (periphSFRDesc.getCritical()) {
                namePattern = periphSFRDesc.getPattern();
                fieldPattern = periphSFRDesc.getFieldPattern();

                sfrDescs = dataStore.getSFRsMatchingPattern(  namePattern, fieldPattern);
                sfrDescs.addAll(dataStore.getNMMRsMatchingPattern(  namePattern, fieldPattern));

                if (!sfrDescs.isEmpty()) {
                    retVal = true;
                    for (SFRDesc sd : sfrDescs) {
                        missingReasons.add(periphDesc.getPeriphID() + ", sfr, " + sd.getName());
                    }
                }
            }
        }
        return retVal;
    }

    /**
     * Determines if SOME Config fields associated with the specified periph desc have matching
     * Config fields in the device memory map.
     *
     * @param periphDesc The peripheral description to match
     * @return true if any matching Config fields are found; false if not.
     */
    private boolean someConfigsMatched(PeriphDesc periphDesc) {

        Vector<ConfigFieldDesc> descs = null;
        boolean retVal = false;
        
        for (int s=0; s<periphDesc.getNumCFGs() && !retVal; s++) {
            PeriphCFGDesc periphCFGDesc = periphDesc.getCFG(s);
            if (periphCFGDesc.getCritical()) {
                descs = dataStore.getConfigFieldMatchingPattern(periphCFGDesc.getPattern(), periphCFGDesc.getFieldPattern());
                if (descs.size() != 0){
                    retVal = true;
                    for (ConfigFieldDesc d : descs){
                        missingReasons.add(periphDesc.getPeriphID() + ", config, " + d.getWordName() + "." + d.getFieldName());
                    }

                }
            }
        }
        return retVal;
    }

    /**
     * Determines if SOME  pins associated with the specified periph desc have matching
     * pins in the device pin map.
     * 
     * @param periphDesc The peripheral description to match
     * @return true if any matching pins are found; false if not.
     */
    private boolean somePinsMatched(PeriphDesc periphDesc) {
        Vector<PinDesc> descs = null;
        boolean retVal = false;
        for (int p=0;p<periphDesc.getNumPins() && !retVal; p++) {
            PeriphPinDesc periphPinDesc = periphDesc.getPin(p);
            if (periphPinDesc.getCritical()) {
                descs = dataStore.getPinsMatchingPattern(periphPinDesc.getPattern());
                 retVal = retVal | !descs.isEmpty();
                if (retVal){
                    // One reason per matched pin, each carrying the pattern text, so a pattern
                    // matching 3 pins adds 3 identical entries.
                    for (PinDesc q : descs){
                        missingReasons.add(periphDesc.getPeriphID() + ", pin, " + periphPinDesc.getPattern());
                    }
                }

            }
        }
        return retVal;
    }

    public int getNumPeripherals()  { return peripherals.size(); }
    public Peripheral getPeripheral(int index) { return peripherals.get(index); }
    
    /**
     * Get the peripheral with the specified name.
     */
    public Peripheral getPeripheral(String name) {
        Peripheral periph;
        Peripheral retVal = null;
        Iterator<Peripheral> i = peripherals.iterator();
        while (retVal==null && i.hasNext()) {
            periph = i.next();
            if (periph.getName().equals(name))
                retVal = periph;
        }
        return retVal;
    }
    
    /**
     * Call update for each peripheral in the collection.
     *
     */
    public void updateAll() {
        // Raised before the loop so that peripherals which activate or deactivate themselves (or
        // others) inside update() get queued rather than changing activePeripherals mid-pass.
        iteratingActives++;
        if (!activePeripherals.isEmpty()) {
            for (int i=0;i<activePeripherals.size();i++)
                activePeripherals.get(i).update();
        }
        iteratingActives--;
        // Applies queued changes only once the count is back to zero. A nested updateAll returns
        // with its queue still pending for the outermost call.
        handleDelayedOperations();
    }
    
    /**
     * Adds a new peripheral to the active list.
     *
     * @param p
     */
    public void addToActivePeripheralList(Peripheral p) {
        // Duplicates are ignored, so each peripheral appears at most once in the active list.
        if (iteratingActives==0) {
            if (!activePeripherals.contains(p))
                activePeripherals.add(p);
        }
        else
            delayedOperations.add(new DelayedOperation(Operation.ADD, p));
    }
    
    /**
     * Removes a peripheral from the active list.
     *
     * @param p
     */
    public void removeFromActivePeripheralList(Peripheral p) {
        if (iteratingActives==0) {
            if (activePeripherals.contains(p))
                activePeripherals.remove(p);
        }
        else
            delayedOperations.add(new DelayedOperation(Operation.REMOVE, p));
    }
    
    /**
     * Handles the list of pending additions/removals to the active list.
     *
     */
    protected void handleDelayedOperations() {
        if (iteratingActives==0 && !delayedOperations.isEmpty()) {
            // Kept above zero while the queue is applied, so any add or remove reached during this
            // loop is queued instead of mutating the list.
            iteratingActives++;
            for(DelayedOperation operation : delayedOperations) {
                tempPeripheral = operation.getPeripheral();
                switch (operation.getOperation()) {
                    case ADD:
                        if (!activePeripherals.contains(tempPeripheral))
                            activePeripherals.add(operation.getPeripheral());
                        break;
                        
                    case REMOVE:
                        if (activePeripherals.contains(tempPeripheral))
                            activePeripherals.remove(operation.getPeripheral());
                        break;
                }
            }
            iteratingActives--;
            // Queued operations are applied in order, so an ADD followed by a REMOVE of the same
            // peripheral in one pass leaves it inactive.
            delayedOperations.clear();
        }
    }
}
