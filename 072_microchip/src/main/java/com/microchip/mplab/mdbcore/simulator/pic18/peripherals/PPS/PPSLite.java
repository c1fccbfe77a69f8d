/*
 * Models peripheral pin select for devices whose selection fields carry a PPS group and value
 * instead of plain RP numbers. init scans every RPIN* and RPOR* register, gives each usable field
 * its own observer, records the pairs, then builds two lookup tables from the data store's pin
 * descriptions: RP signals by group and value for inputs, and virtual output signals by group and
 * value for outputs. The input observer maps a virtual input pin to the RP pin that the written
 * value names, and the output observer moves a physical RP pin from one virtual output pin to
 * another. All observers share one updating guard and accept a change only while the IOLOCK field
 * reads 0, otherwise restoring the field. The EECON2LOCK observer sets the lock flags that the
 * IOLOCK observer logic reads.
 */
package com.microchip.mplab.mdbcore.simulator.pic18.peripherals.PPS;

import com.microchip.mplab.mdbcore.simulator.Config;
import com.microchip.mplab.mdbcore.simulator.Peripheral;
import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.PinDefault;
import com.microchip.mplab.mdbcore.simulator.PinSet;
import com.microchip.mplab.mdbcore.simulator.PinVirtual;
import com.microchip.mplab.mdbcore.simulator.Processor;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SFRSet;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic18.peripherals.EECON2Lock;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Description
 *   Software model of the PPS peripheral.
 *   This class is heavily platform specific, designed to work with VirtualPin objects.
 *
 */
public class PPSLite extends PeripheralDefault {
    
    // ===== ATTRIBUTE KEYS ===== //
    private final String KEY_IOL1WAY = "IOL1WAY";
    private final String KEY_IOLOCK = "IOLOCK";
    /**
     * Passed with a null field name, so every field of each matching register is examined.
     */
    private final String PATTERN_INPUT_SFR = "RPIN.*";
    private final String PATTERN_OUTPUT_SFR = "RPOR.*";
    /**
     * Matches pin-description signals such as RP0 or RP15 that go into the input lookup table.
     */
    private final String PATTERN_RPIN = "RP[0-9]*";
    
    // =====CLASS ATTRIBUTES ===== //
    private Config configIOL1WAY = null;
    /**
     * Last accepted IOLOCK value in the IOLOCK observer logic; a rejected write is restored to it.
     */
    private long curIOLOCK = 0;
    private String fieldIOLOCK = null;
    /**
     * Starts true and only the EECON2LOCK observer changes it.
     */
    private boolean ioLockLocked = true;
    private Peripheral periphEECON2Lock = null;
    /**
     * Set by the IOL1WAY one-way lock; it keeps an UNLOCKED event from clearing ioLockLocked.
     */
    private boolean permanentlyLocked = false;
    private PinSet pinSet = null;
    private Processor processor = null;
    /**
     * Each entry pairs a register with the observer added to it, one entry per accepted field.
     */
    private List<SFRAndObserverRPIN> rpinObservers = new ArrayList<SFRAndObserverRPIN>();
    private List<SFRAndObserverRPOR> rporObservers = new ArrayList<SFRAndObserverRPOR>();
    //Used to store SignalDesc info for identifying pin mappings.
    private List<RPPinInfo> rpPinInfo = new ArrayList<RPPinInfo>();
    private SFR sfrIOLOCK = null;
    private SFRSet sfrSet = null;
    /**
     * Reentrancy guard shared by all observers, so the restoring setFieldValue calls do not
     * trigger a second round of handling.
     */
    private boolean updating = false;
    //Used to store SignalDesc info for identifying pin mappings.
    private List<RPPinInfo> virtualPinInfo = new ArrayList<RPPinInfo>();
    
    
       
    // ===== CONSTRUCTOR ===== //
    public PPSLite(String name) {
        super(name);
    }
    
    //init
    @Override
    public void init(SimulatorDataStore ds, SimulatorDataStore.PeriphDesc pd) {
        // The superclass init must run first so that dataStore and the config and SFR lookups are
        // available.
        super.init(ds, pd);
        
        String fieldName = null, targetPinName = null;
        Pin pin = null;
        Pin.IOType ioType = Pin.IOType.INPUT;
        ObserverRPIN observerRPIN = null;
        ObserverRPOR observerRPOR = null;
        SFR sfr = null;
        int pinNum = 0;
        Pattern rpinPattern = null;
        SimulatorDataStore.SignalDesc signalDesc = null;
        SimulatorDataStore.PinDesc pinDesc = null;
        SimulatorDataStore.SFRFieldDesc fieldDesc = null;
        List<SimulatorDataStore.SFRDesc> sfrs = null;
        String signalName = null;
        
        // The SFR and pin sets are read once here and used by every observer later.
        processor = dataStore.getProcessor();
        pinSet = processor.getPinSet();
        sfrSet = processor.getSFRSet();
        
        configIOL1WAY = getConfig(KEY_IOL1WAY);
        sfrIOLOCK = getSFR(KEY_IOLOCK);
        fieldIOLOCK = getFieldString(KEY_IOLOCK);
        
        //Get the list of input register sfrs.
        sfrs = dataStore.getSFRsMatchingPattern(PATTERN_INPUT_SFR, null);
        
        //Populate Observers for Input register updates
        for (SimulatorDataStore.SFRDesc sfrDesc : sfrs) { 
            //Go through the list to find the designated input fields.
            for (int f = 0; f < sfrDesc.getNumFields(); f++) {
                fieldDesc = sfrDesc.getField(f);
                // The pin name is the field name with its last character removed, so a field named
                // FOOR targets the pin FOO.
                fieldName = fieldDesc.getName();
                
                //Determine the pin names.
                targetPinName = fieldName.substring(0, fieldName.length() - 1);
                
                //Get the description of the target pin
                pinDesc = dataStore.getPinDesc(targetPinName);
                
                // Fields whose trimmed name is not a virtual pin in the data store are skipped.
                if (pinDesc != null && pinDesc.getIsVirtual()) {
                    // Only the pin's first signal decides direction; inputs and bidirectional pins
                    // get an input observer.
                    ioType = pinDesc.getSignal(0).getIOType();

                        //Check to see if it's an input or bi-directional
                    if ((ioType == Pin.IOType.INPUT) | 
                        (ioType == Pin.IOType.BIDIR)) {
                        
                        //Get the SFR
                        sfr = sfrSet.getSFR(sfrDesc.getName());
                        //Get the pin to associate.
                        pin = pinSet.getPin(targetPinName);

                        // The pin set must also hold the pin as a PinVirtual, not just the data
                        // store, before an observer is made.
                        if (sfr != null && pin != null && pin instanceof PinVirtual) {
                            // The PPS group comes from the pin description and restricts which RP
                            // pins this field's values can name.
                            observerRPIN = new ObserverRPIN(sfr, fieldName, (PinVirtual)pin, pinDesc.getPPSGroup(targetPinName));
                            sfr.addObserver(observerRPIN);
                            rpinObservers.add(new SFRAndObserverRPIN(sfr, observerRPIN));
                        }
                    }
                }
            }   
        }
                
        //Get the list of output register sfrs.
        sfrs = dataStore.getSFRsMatchingPattern(PATTERN_OUTPUT_SFR, null);
       
        //Populate Observers for Output Register updates
        for (SimulatorDataStore.SFRDesc sfrDesc : sfrs) { 
            // Every field of each RPOR* register is treated as one output selection.
            for (int f = 0; f < sfrDesc.getNumFields(); f++) {
                fieldDesc = sfrDesc.getField(f);
                fieldName = fieldDesc.getName();
                //Determine the PPS pin assigned
                pinNum = Integer.parseInt(fieldName.substring(3, fieldName.length() - 1));
                // The RP number is the field name without its first three and last characters, so
                // a field like ABC12D selects RP12; the middle part must be all digits or parseInt
                // throws.
                targetPinName = "RP" + pinNum;
                pin = pinSet.getPin(targetPinName);
                sfr = sfrSet.getSFR(sfrDesc.getName());
                
                if (pin != null && sfr != null) {
                    // Output groups cycle every four pins: RP12 gives (12 % 4) + 1 = 1, and RP7
                    // gives 4.
                    observerRPOR = new ObserverRPOR(sfr, pin, fieldName, (pinNum % 4) + 1);
                    sfr.addObserver(observerRPOR);
                    rporObservers.add(new SFRAndObserverRPOR(sfr, observerRPOR));
                }
            }
        }
        
        /** NOTE:  Don't set up the IOLOCK Observer.  */
        
       //Set up the EECON2LOCK observer
        periphEECON2Lock = processor.getPeripheralSet().getPeripheral("EECON2LOCK");
        // EECON2LOCK is optional; if it is absent ioLockLocked keeps its initial true value.
        if (periphEECON2Lock != null) {
            periphEECON2Lock.addObserver(new ObserverEECON2Lock());
        }

        //Populate the SignalDesc information for signaldesc-to-pin mapping.
        rpinPattern = Pattern.compile(PATTERN_RPIN);
        // The lookup tables are filled before init returns, so they are complete before any
        // observer handles a register change.
        for (int p = 0; p < dataStore.getNumPins(); p++) {
            pinDesc = dataStore.getPinDesc(p);
            
            for (int s = 0; s < pinDesc.getNumSignals(); s++) {
                signalDesc = pinDesc.getSignal(s);
                signalName = signalDesc.getName();
                // Every signal on every pin that matches RP[0-9]* is recorded with its group and
                // value for getRPPinName.
                if (rpinPattern.matcher(signalName).matches()) 
                    rpPinInfo.add(new RPPinInfo(signalName, signalDesc.getPPSGroup(), signalDesc.getPPSVal()));
            }  
        }
        
         //Get the virtual pin info for mapping.
        for (int p = 0; p < dataStore.getNumPins(); p++) {
            pinDesc = dataStore.getPinDesc(p);
            // Only virtual pins whose first signal is an output or bidirectional are recorded, for
            // getOutSignalName.
            if (pinDesc.getIsVirtual()) {
                signalDesc = pinDesc.getSignal(0);
                ioType = signalDesc.getIOType();
                // The recorded name is the signal name, which ObserverRPOR later looks up as a pin
                // name in the pin set.
                if (ioType == Pin.IOType.OUTPUT || ioType == Pin.IOType.BIDIR)
                    virtualPinInfo.add(new RPPinInfo(signalDesc.getName(), signalDesc.getPPSGroup(), signalDesc.getPPSVal()));
            }
        }
    }
    
    // ===== LOCAL INNER CLASSES ===== // 
   //Observer for RPIN register updates
    class ObserverRPIN implements SFR.SFRObserver {
        /**
         * Last accepted field value, read at construction and used as the restore value while
         * IOLOCK is set.
         */
        private long curVal = 0;
        private String fieldName = null;
        /**
         * PPS group of the target virtual pin, combined with the written value to choose an RP
         * pin.
         */
        private int group = 0;
        private PinVirtual pinVirtual = null;
        
        public ObserverRPIN (SFR sfr, String fieldName, PinVirtual pinVirtual, int group) {
            this.fieldName = fieldName;
            this.group = group;
            this.pinVirtual = pinVirtual;
            curVal = sfr.getFieldValue(fieldName);
        }
        
        @Override
        public void update(SFR generator, SFREvent event, SFREventSource source) {
            // Shared guard: the write-back below would otherwise notify this observer again.
            if (!updating) {
                updating = true;

                if (event == SFREvent.SFR_CHANGED) {
                    //If the pins are locked, reset the register field
                    if (sfrIOLOCK.getFieldValue(fieldIOLOCK) == 0) {
                        // The field is read from generator, the register this observer was added
                        // to.
                        long newVal = generator.getFieldValue(fieldName);
                        if (newVal != curVal) {
                            // Example: with group 2, writing 3 picks the first recorded RP signal
                            // with group 2 and value 3; a value with no match gives null and
                            // leaves the mapping unchanged.
                            String pinName = getRPPinName(group, (int)newVal);
                            if (pinName != null) {
                                Pin pin = pinSet.getPin(pinName);
                            
                                //Map only if the pin exists and is a PinDefault.
                                if (pin != null && pin instanceof PinDefault) {
                                    // The virtual input pin now follows this physical pin.
                                    PinDefault physicalPin = (PinDefault)pin;
                                    pinVirtual.mapPin(physicalPin);
                                }
                            }
                            // Stored even when no pin matched, so rewriting the same value is
                            // ignored.
                            curVal = newVal;
                        }
                    } else generator.setFieldValue(fieldName, curVal);
                }
                // Released on every path, including events other than SFR_CHANGED.
                updating = false;
            }
        }   
    }
    
    class ObserverRPOR implements SFR.SFRObserver {
        /**
         * Virtual output pin this RP pin is currently mapped to, or null; it is unmapped before
         * any new mapping is made.
         */
        private PinVirtual curMappedPin = null;
        /**
         * Last accepted output-selection value, also used to restore the field while locked.
         */
        private long curVal = 0;
        private String fieldName = null;
        /**
         * Group computed from the RP pin number in init, combined with the written value to pick
         * an output signal.
         */
        private int group = 0;
        /**
         * The physical RP pin this register field drives; it is cast to PinDefault when mapped or
         * unmapped.
         */
        private Pin pin = null;
        
        public ObserverRPOR (SFR sfr, Pin pin, String fieldName, int group) {
            this.fieldName = fieldName;
            this.group = group;
            this.pin = pin;
            curVal = sfr.getFieldValue(fieldName);
        }
        
        @Override
        public void update(SFR generator, SFREvent event, SFREventSource source) {
            if (!updating) {
                updating = true;

                if (event == SFREvent.SFR_CHANGED) {
                    //If the pins are locked, reset the register field
                    if (sfrIOLOCK.getFieldValue(fieldIOLOCK) == 0) {
                        long newVal = generator.getFieldValue(fieldName);
                        // Unchanged values skip the work, so repeated writes of the same selection
                        // do not remap.
                        if (newVal != curVal) {
                            //If there's a currently mapped pin, unmap it.
                            if (curMappedPin != null)
                                curMappedPin.unmapPin((PinDefault)pin);
                            
                            //Get the new signal this maps to.
                            String targetSignalName = getOutSignalName(group, (int)newVal);
                            if (targetSignalName != null) {
                                // The signal name is used as a pin name, and the pin found is
                                // treated as a PinVirtual.
                                curMappedPin = (PinVirtual)pinSet.getPin(targetSignalName);
                            
                                //Map only if the virtual pin was found.
                                if (curMappedPin  != null)
                                    curMappedPin.mapPin((PinDefault)pin);
                            }
                            // Recorded whether or not a signal matched the new group and value.
                            curVal = newVal;
                        }
                    } else generator.setFieldValue(fieldName, curVal);
                }
                // Cleared after any event so later register changes are processed.
                updating = false;
            }
        }   
    }
    
    //Group classes to keep track of related observers.
    class SFRAndObserverRPIN {
        /**
         * Register whose field the paired input observer watches.
         */
        private SFR sfr = null;
        private ObserverRPIN observer = null;
        public SFRAndObserverRPIN(SFR sfr, ObserverRPIN observer) {
            this.sfr = sfr;
            this.observer = observer;
        }
        public SFR getSFR() {return sfr;}
        public ObserverRPIN getObserver() {return observer;}   
    }
     
    class RPPinInfo {
        private String name = null;
        /**
         * MAX_VALUE defaults are replaced by the constructor, which every instance goes through.
         */
        private int group = Integer.MAX_VALUE;
        private int val = Integer.MAX_VALUE;
        
        public RPPinInfo(String name, int group, int val) {
            this.name = name;
            this.group = group;
            this.val = val;
        }
        
        public String getName() {return name;}
        public int getGroup() {return group;}
        public int getVal() {return val;}
    }
    
    class SFRAndObserverRPOR {
        /**
         * Output observer registered on the paired register.
         */
        private SFR sfr = null;
        private ObserverRPOR observer = null;
        public SFRAndObserverRPOR(SFR sfr, ObserverRPOR observer) {
            this.sfr = sfr;
            this.observer = observer;
        }
        public SFR getSFR() {return sfr;}
        public ObserverRPOR getObserver() {return observer;}   
    }
    
        
    //Peripheral Observer for EECON2LOCK peripheral events
    protected class ObserverEECON2Lock implements Peripheral.PeripheralObserver {
        
        @Override
        public void notify(Peripheral generator, PeripheralEvent event, Object eventObject) {
            // Ignores peripheral events that are not EECON2Lock lock events.
            if (event == PeripheralEvent.PERIPH_EVENT &&
                eventObject instanceof EECON2Lock.LockEvent) {
                switch ((EECON2Lock.LockEvent)eventObject) {
                    case LOCKED:
                        ioLockLocked = true;
                        break;
                    case UNLOCKED:
                        // After a one-way lock, an unlock sequence leaves ioLockLocked true until
                        // permanentlyLocked is cleared.
                        ioLockLocked = permanentlyLocked;
                }
            }
        }
    }
    
    //SFR Observer for IOLOCK
    protected class IOLOCKObserver implements SFR.SFRObserver {
        
        @Override
        public void update(SFR generator, SFREvent event, SFREventSource source) {
            // The guard stops the write-back of curIOLOCK below from being handled as a new
            // change.
            if (!updating)
                if (event == SFREvent.SFR_CHANGED) {
                    updating = true;
                    long newIOLOCK = sfrIOLOCK.getFieldValue(fieldIOLOCK);
                    
                    //IOLOCK has changed.
                    if (newIOLOCK != curIOLOCK) {
                        // An IOLOCK change is accepted only after EECON2LOCK has reported
                        // UNLOCKED; otherwise the field is restored.
                        if (!ioLockLocked) {
                            //If IOL1WAY == 1,  we need to implement the one-way lock.
                            if (newIOLOCK == 1 && configIOL1WAY.get() == 1) {
                                //If the one-way lock has been set, we must reset the
                                //processor to clear it.
                                permanentlyLocked = true;
                            }
                            // Writing 1 while IOL1WAY is 1 both accepts the lock and sets
                            // permanentlyLocked, so the next UNLOCKED event cannot reopen it.
                            curIOLOCK = newIOLOCK;
                        } else sfrIOLOCK.setFieldValue(fieldIOLOCK, curIOLOCK);
                    } 
                    updating = false;
                }
           
        }
    }
    
    // ===== LOCAL ACCESS MEMBERS ===== //
    //Finds the RP pin name of the specified group and val.
    protected String getRPPinName(int group, int val) {
        String pinName = null;
        // Linear scan of the RP signals recorded in init; the first match wins and null means no
        // RP pin has this group and value.
        for (RPPinInfo pinInfo : rpPinInfo) {
            if (pinInfo.getGroup() == group && pinInfo.getVal() == val){
                pinName = pinInfo.getName();
                break;
            }
        }
        return pinName;
    }
    
    //Finds the SignalDesc name of the specified group and val.
    protected String getOutSignalName(int group, int val) {
        String signalName = null;
        // Linear scan of the virtual output signals recorded in init; the first match wins and
        // null means the value selects no output.
        for (RPPinInfo pinInfo : virtualPinInfo) {
            if (pinInfo.getGroup() == group && pinInfo.getVal() == val){
                signalName = pinInfo.getName();
                break;
            }
        }
        return signalName;
    }
}
