/*
 * Simulates one output-compare module: on each update() call it advances its own counter register,
 * compares it with the OCxR and OCxRS values, and drives the OCx pin and sets the interrupt flag
 * according to the mode held in OCxCON1. init() must run first, because it registers observers on
 * timers, input captures, other output compares, comparators and the ADC, maps the module's SFR
 * bit fields, and resolves the SFR and pin handles everything else reads. Writes to the module's
 * registers reach OutputCompareSFRDTObserver, which caches the new value and, for OCxCON1 and
 * OCxCON2, rederives the mode, timer, fault, inversion, cascade and sync/trigger settings.
 * Peripheral notifications mark sync resets and trigger arrivals and step the even module of a
 * cascaded pair (OC1 feeding OC2, OC3 feeding OC4), while the OCFA pin observer latches PWM
 * faults. Mode progress lives in shared fields such as count, rollOver, afterSync and
 * afterTrigger, which update() reads and advances by one step per call.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.peripherals.OutputCompare;

import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.simulator.Peripheral;
import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.Processor;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.dspic.peripherals.Timer.Timer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 * Relies on inherited members it does not declare, namely getSFR, getPin, getSFRFieldDesc,
 * getSFRFieldDescUsingField, getRealPinNameFromKeyValue, observers, notifyAllObservers, name and
 * periphDesc.
 */
public class OutputCompareDT extends PeripheralDefault {

    /**
     * Keyed by OutputCompareDTSFR key and filled in init only with registers whose owner matches
     * this module's first descriptor parameter, so looking up an unmatched key returns null.
     */
    protected Map<String, SFR> sfrMap;
    /**
     * Maps a field key to the descriptors of its bits. A field found by its own name holds one
     * descriptor, which may be several bits wide; a field assembled from numbered bit names holds
     * one descriptor per bit, lowest first. getFieldValue and setFieldValue rebuild values from
     * this list.
     */
    protected Map<String, List<SimulatorDataStore.SFRFieldDesc>> fieldMap;
    /**
     * Pin handles keyed by OutputComparePin key, filled in init from getPin.
     */
    protected Map<String, Pin> pins;

    /**
     * Event object an odd cascade module (OC1 or OC3) broadcasts when its counter equals its OCxR;
     * only the paired even module acts on it, in OutputComparePeripheralObserver.
     */
    public enum OC32OddOCModuleEvent {OddOCModule_OCxTMRandOCxRMatch};

    // SFR observer
    private SFR.SFRObserver controlObserver = new OutputCompareSFRDTObserver();

    /**
     * Per-field composite masks of OCxCON1, built in init by OR-ing each bit descriptor's mask
     * shifted to that descriptor's bit position.
     */
    protected Map<OutputCompareDTField, Long> maskMapOCxCON1;
    /**
     * Same composite masks for the fields of OCxCON2.
     */
    protected Map<OutputCompareDTField, Long> maskMapOCxCON2;
    protected Map<OutputCompareDTField, Long> maskMapOCxR;
    protected Map<OutputCompareDTField, Long> maskMapOCxRS;
    protected Map<OutputCompareDTField, Long> maskMapIECx;
    protected Map<OutputCompareDTField, Long> maskMapIFSx;

    /**
     * OCM value last accepted by configureOnOCxCONChange: 1 to 7 while a mode is running, 0 after
     * the disable path. update() switches on this cached value, not on a fresh register read.
     */
    protected long selectedMode = 0;

    /**
     * True while this module owns the OCx pin. It stops the pin from being acquired twice and
     * makes sure prevIOState is restored only once.
     */
    protected boolean acquiredOutputPin = false;

    protected Pin OCx;
    protected Pin OCFx;
    protected boolean faultProtectionEnabled = false;
    /**
     * Set from OCINV. Every non-fault pin drive in update() and in the configure path swaps high
     * and low when this is true, but the fault level chosen by FLTOUT is driven as is.
     */
    protected boolean OCxOutputIsInverted = false;
    /**
     * TMRySFR and PRySFR come from OCTSEL, and SYNCSFR and TriggerSFR come from SYNCSEL; each
     * stays null until the matching control register is written. OCxR, OCxTMR, OCxCON1 and OCxCON2
     * are resolved in init.
     */
    protected SFR TMRySFR, PRySFR, SYNCSFR, TriggerSFR, OCxR, OCxTMR, OCxCON1, OCxCON2;
    /**
     * Peripheral names that the peripheral observer compares, without regard to case, against the
     * name of the peripheral sending a notification.
     */
    protected String SYNCSource, TriggerSource;
    /**
     * Pin direction saved when OCx is acquired and put back when the pin is released.
     */
    protected Pin.IOState prevIOState;

    // Peripheral Observer
    protected Peripheral.PeripheralObserver TMRyObserver = new OutputComparePeripheralObserver();
    /**
     * Not registered with any peripheral by the code in this class.
     */
    protected Peripheral.PeripheralObserver SYNCObserver = new OutputComparePeripheralObserver();

    // Pin Observer
    protected Pin.PinObserver OCFxObserver = new OutputComparePinObserver();

    /**
     * Step index of the per-mode state machines in update(). Each call advances it by at most one,
     * so a match found on one call is acted on during the next call.
     */
    protected long count = 0;
    protected Processor processor;
    /**
     * Cached register values. Each pair holds the value from the latest write and the one before
     * it; the SFR observer XORs them so that writes which change nothing are skipped.
     */
    protected long valueOCxCON1 = 0, valueOCxCON1Prev=0;
    protected long valueOCxCON2 = 0, valueOCxCON2Prev=0;
    /**
     * valueOCxRPWMPrev and valueOCxRSPWMPrev are the duty values latched when the sync source
     * resets in PWM mode, or when center-aligned PWM is entered. The PWM compares use these
     * latched values rather than the live OCxR and OCxRS.
     */
    protected long valueOCxR = 0, valueOCxRPrev=0,valueOCxRPWMPrev=0;
    protected long valueOCxRS = 0, valueOCxRSPrev=0, valueOCxRSPWMPrev=0;
    protected long valueTMRy = 0, valueTMRyPrev = 0;
    protected long valueSYNC = 0, valueSYNCPrev = 0;
    /**
     * OCxTMRSFRValue is a software counter written into OCxTMR in trigger mode and by odd cascade
     * modules. OCxTMREvenModuleValue is the counter an even cascade module increments on each
     * PERIPH_DONE from its partner.
     */
    protected long OCxTMRSFRValue = 0,OCxTMREvenModuleValue = 0;
    protected long valueOCxTMR = 0, valueOCxTMRPrev = 0;
    protected long valueIECx=0,valueIECxPrev=0;
    protected long valueIFSx=0,valueIFSxPrev=0;
    /**
     * OCTRIG field: 0 syncs OCxTMR to the source and 1 triggers it. A value of 1 also lets every
     * OCxRS match request a rollover in the match helpers.
     */
    protected long OCxTMRTriggerOrSync = 0;
    /**
     * SYNCSEL field. Value 31 selects this module itself; it, or a value equal to periphOwner,
     * lets an OCxRS match request a rollover.
     */
    protected long SyncSelect = 0;
    /**
     * Numeric value of the peripheral descriptor's first parameter, parsed in init and compared
     * with SyncSelect.
     */
    protected long periphOwner = 0;
    protected boolean isOCEnabled = false;
    protected boolean isInterruptEnabled = false;
    protected boolean firstIteration = true;
    /**
     * Set when a Timer sends TIMER_START while this module is enabled, and cleared by
     * disableOutputCompare.
     */
    protected boolean timerStarted = false;
    /**
     * OC32Mode mirrors the OC32 field. OC32OddModuleStart makes an odd cascade module add 2 to its
     * counter the first time its timer reads 1 after cascading is enabled.
     */
    protected boolean OC32Mode = false, OC32OddModuleStart = true;
    protected boolean pwmMode = false;
    protected boolean faultDetected = false;
    /**
     * Selects trigger handling over sync handling, both in update() and in the peripheral
     * observer.
     */
    protected boolean TriggerOCxTMR = false;
    /**
     * Taken from TRIGMODE. When true, update() also clears TRIGSTAT at the OCxRS match that ends a
     * triggered run.
     */
    protected boolean clearByHardware = false;
    /**
     * afterSync is set on every reset of the sync source. afterTrigger is set when the trigger
     * source finishes and cleared at the OCxRS match, and it gates the trigger-mode counter.
     */
    protected boolean afterSync = false, afterTrigger = false;
    /**
     * ENFLT field. It decides whether the PWM modes check for faults and whether the OCFA pin
     * observer latches them.
     */
    protected boolean faultInputEnable = false;
    /**
     * Latched fault. The pin observer sets it when OCFA is not high, and the next sync-source
     * reset clears it unless OCFA is still reporting the fault.
     */
    protected boolean faultOccurred = false;
    /**
     * FLTOUT field: true drives the pin high during a fault, false drives it low, with no
     * inversion applied.
     */
    protected boolean faultOutHigh = false;
    protected boolean faultOutTriStated = false;
    /**
     * Tracks the current OCFA level as seen by the pin observer: true while the pin is not high.
     */
    protected boolean faultSet = false;
    /**
     * Set by the match helpers when the counter equals OCxRS under the conditions they test. The
     * next update() writes 0 into OCxTMR instead of advancing it, then clears this flag.
     */
    protected boolean rollOver = false;
    // OCxTMR equalled OCxR at the last toggle-mode update: a match held by a prescaled sync
    // timer toggles once.
    protected boolean toggleMatched = false;
    /**
     * Number of the selected timer (1 to 5), recorded when a write to that timer's SFR reaches the
     * SFR observer.
     */
    protected int tyIFID = 0;
    /**
     * Pin direction taken from OCTRIS, applied right away and again whenever the pin is acquired.
     */
    protected Pin.IOState OCxPinIO = Pin.IOState.OUTPUT;


    /**
     * The name given here is compared with OC1 to OC4 for cascade pairing and is used to build
     * this module's own counter name when SYNCSEL is 31.
     */
    public OutputCompareDT(String name) {
        super(name);
    }

    // Class methods

    private void notifyOC32OddOCModule() {
        // Broadcast to every observer. Only OC2 listening to OC1, or OC4 listening to OC3, and
        // only in cascade mode, acts on it.
        notifyAllObservers(Peripheral.PeripheralObserver.PeripheralEvent.PERIPH_EVENT, OC32OddOCModuleEvent.OddOCModule_OCxTMRandOCxRMatch);
    }

    private String thisPeripheralName() {
        return getName();
    }

    private boolean isFaultDetectedOnPin() {
         // Any pin state other than HIGH counts as a fault, so a low OCFx pin reports one.
         return pins.get(OutputComparePin.OCFx.key()).get() != Pin.PinState.HIGH ;
    }

    private boolean isOCxZero() {
        return (valueOCxR == 0);
    }

    private void pwmOutput(){
        // Ends the active part of an edge-aligned PWM period. update() drives the active level
        // first, then this drops the pin once the counter reaches the latched duty. Example: duty
        // latched at 40 and not inverted; a counter of 39 leaves the pin high, while 40 or more
        // drives it low.
        if(OCxTMR.read() >= valueOCxRPWMPrev){
            if (!OCxOutputIsInverted) {
                setOCxPinLow();
           } else {
                setOCxPinHigh();
           }
        }
    }

    private void setFaultState(){
        // Sets OCFLT through a privileged write. clearFaultState writes 0 the same way when a
        // sync-source reset ends the fault.
        OCxCON1.privilegedSetFieldValue(OutputCompareDTField.OCFLT.toString(),1);
    }

    private void clearFaultState(){
        OCxCON1.privilegedSetFieldValue(OutputCompareDTField.OCFLT.toString(),0);
    }

    // Peripheral Observer

    public class OutputComparePeripheralObserver implements Peripheral.PeripheralObserver {

        /**
         * Receives notifications from every peripheral registered in init, so each branch filters
         * by the sending peripheral's name. PERIPH_DONE handles sync resets, trigger arrivals and
         * cascade stepping; PERIPH_EVENT handles the odd module's match and timer start while the
         * module is enabled.
         */
        @Override
        public void notify(Peripheral generator, PeripheralEvent event, Object eventObject) {

            if (event == PeripheralEvent.PERIPH_DONE) {
                if (!OC32Mode) {
                    if (!TriggerOCxTMR) {
                        // Any PERIPH_DONE from the configured sync source counts as that source's
                        // reset.
                        if (SYNCSFR != null && generator.getName().equalsIgnoreCase(SYNCSource)) {
                            afterSync = true;
                        }
                        // In PWM mode a sync reset starts a new period, so the duty registers are
                        // latched here. Writes to OCxR and OCxRS therefore take effect only from
                        // the next period.
                        if (pwmMode && SYNCSFR != null && generator.getName().equalsIgnoreCase(SYNCSource)) {
                            MPLABLogger.mplog.fine("The selected timer was reset in PWM mode.");
                            valueOCxRPWMPrev = valueOCxR;
                            valueOCxRSPWMPrev = valueOCxRS;
                            // Edge-aligned PWM (OCM 6) raises the interrupt flag once per period,
                            // at this reset. OCM is read fresh from the register, not from
                            // selectedMode.
                            if(getFieldValue(OutputCompareDTField.OutputCompareDTSFR.OCxCON1.key(), OutputCompareDTField.OCM.key())==0x6){
                                setInterruptFlag();
                            }
                            // A latched fault is cleared at the period boundary only if OCFA has
                            // stopped reporting it; while faultSet is true, the fault and OCFLT
                            // stay set.
                            if(faultInputEnable && !faultSet){
                                faultOccurred = false;
                                clearFaultState();
                            }
                        }
                    } else {
                        // Trigger arrival: afterTrigger lets update() start counting, and TRIGSTAT
                        // is set through a normal write that notifies observers.
                        if (TriggerSFR != null && generator.getName().equalsIgnoreCase(TriggerSource)) {
                            afterTrigger = true;
                            OCxCON2.setFieldValue(OutputCompareDTField.TRIGSTAT.toString(), 1);
                        }
                    }
                } else {
                    // Cascade stepping. The even module (OC2 for OC1, OC4 for OC3) increments its
                    // counter each time the odd module sends PERIPH_DONE, which setInterruptFlag
                    // does in cascade mode when the odd counter reaches 65535. Because && binds
                    // tighter than ||, each name pair is tested as a unit.
                    if (thisPeripheralName().equalsIgnoreCase("OC2") && generator.getName().equalsIgnoreCase("OC1") ||
                            thisPeripheralName().equalsIgnoreCase("OC4") && generator.getName().equalsIgnoreCase("OC3")) {
                        OCxTMREvenModuleValue = OCxTMREvenModuleValue + 1;
                        OCxTMR.privilegedWriteWithoutNotify(OCxTMREvenModuleValue);
                    }
                }

            } else if (isOCEnabled && event == PeripheralEvent.PERIPH_EVENT && eventObject == OC32OddOCModuleEvent.OddOCModule_OCxTMRandOCxRMatch) {
                // The odd module's counter has matched its OCxR. The even module now checks its
                // own counter against its own OCxR, so the pin toggles and the flag is set only
                // when both halves match on the same notification.
                if ((OC32Mode && (thisPeripheralName().equalsIgnoreCase("OC2") && generator.getName().equalsIgnoreCase("OC1") ||
                        thisPeripheralName().equalsIgnoreCase("OC4") && generator.getName().equalsIgnoreCase("OC3")))) {
                    if (doOCxTMRandOCxRMatch()) {
                        toggleOCxPin();
                        setInterruptFlag();
                    }
                }
            } else if (isOCEnabled && event == PeripheralEvent.PERIPH_EVENT && eventObject instanceof Timer.TimerEvent) {
                // Only TIMER_START is recorded; other timer events are ignored here.
                if (eventObject == Timer.TimerEvent.TIMER_START) {
                    timerStarted = true;
                }
            }
        }
    }

    // Pin Observer
    public class OutputComparePinObserver implements Pin.PinObserver {

        @Override
        public void update(Pin generator, Pin.PinObserver.PinEvent event) {
            // Acts only on the OCFA pin, and only in PWM mode with fault input enabled. A high pin
            // clears faultSet but leaves faultOccurred for the next sync reset to clear; any other
            // state latches the fault and sets OCFLT at once.
            if (generator.isNamed("OCFA") && pwmMode && faultInputEnable) {
                if(isOCFxSet()){
                    faultSet = false;
                }else{
                    faultSet = true;
                    faultOccurred = true;
                    setFaultState();
                }
            }
        }
    }

    // SimulatorPeripheral methods

    @Override
    public void init(SimulatorDataStore dataStore, SimulatorDataStore.PeriphDesc periphDescription) {
        // Must run before any update() or register write, because later code uses the SFR handles,
        // pins and fieldMap entries set up here without checking them.
        super.init(dataStore, periphDescription);

        processor = dataStore.getProcessor();

        // Parses the first descriptor parameter as a number; a pattern that is not numeric makes
        // Long.parseLong throw NumberFormatException and stops init.
        periphOwner = Long.parseLong(periphDescription.getParam(0).getPattern());

        // Maps are sized from the enum counts, which bound how many entries each can hold.
        sfrMap = new HashMap<String, SFR>(OutputCompareDTField.OutputCompareDTSFR.values().length);
        fieldMap = new HashMap<String, List<SimulatorDataStore.SFRFieldDesc>>(OutputCompareDTField.values().length);
        pins = new HashMap<String, Pin>(OutputComparePin.values().length);

        // Adding the observer points to the listed peripheral
        Peripheral perTorS = processor.getPeripheralSet().getPeripheral("TMR2");
        // Every peripheral that may serve as a sync or trigger source, or as a cascade partner,
        // gets the same observer, so notify() must filter by sender name. Peripherals missing on
        // this device return null and are skipped.
        if (perTorS != null) {
            perTorS.addObserver(TMRyObserver);
        }
        perTorS = processor.getPeripheralSet().getPeripheral("TMR3");
        if (perTorS != null) {
            perTorS.addObserver(TMRyObserver);
        }
        perTorS = processor.getPeripheralSet().getPeripheral("TMR4");
        if (perTorS != null) {
            perTorS.addObserver(TMRyObserver);
        }
        perTorS = processor.getPeripheralSet().getPeripheral("TMR5");
        if (perTorS != null) {
            perTorS.addObserver(TMRyObserver);
        }
        perTorS = processor.getPeripheralSet().getPeripheral("TMR1");
        if (perTorS != null) {
            perTorS.addObserver(TMRyObserver);
        }
        perTorS = processor.getPeripheralSet().getPeripheral("IC1");
        if (perTorS != null) {
            perTorS.addObserver(TMRyObserver);
        }
        perTorS = processor.getPeripheralSet().getPeripheral("IC2");
        if (perTorS != null) {
            perTorS.addObserver(TMRyObserver);
        }
        perTorS = processor.getPeripheralSet().getPeripheral("IC3");
        if (perTorS != null) {
            perTorS.addObserver(TMRyObserver);
        }
        perTorS = processor.getPeripheralSet().getPeripheral("IC4");
        if (perTorS != null) {
            perTorS.addObserver(TMRyObserver);
        }
        perTorS = processor.getPeripheralSet().getPeripheral("IC5");
        if (perTorS != null) {
            perTorS.addObserver(TMRyObserver);
        }
        perTorS = processor.getPeripheralSet().getPeripheral("IC6");
        if (perTorS != null) {
            perTorS.addObserver(TMRyObserver);
        }
        perTorS = processor.getPeripheralSet().getPeripheral("IC7");
        if (perTorS != null) {
            perTorS.addObserver(TMRyObserver);
        }
        perTorS = processor.getPeripheralSet().getPeripheral("IC8");
        if (perTorS != null) {
            perTorS.addObserver(TMRyObserver);
        }
        perTorS = processor.getPeripheralSet().getPeripheral("IC9");
        if (perTorS != null) {
            perTorS.addObserver(TMRyObserver);
        }
        perTorS = processor.getPeripheralSet().getPeripheral("OC1");
        if (perTorS != null) {
            perTorS.addObserver(TMRyObserver);
        }
        perTorS = processor.getPeripheralSet().getPeripheral("OC2");
        if (perTorS != null) {
            perTorS.addObserver(TMRyObserver);
        }
        perTorS = processor.getPeripheralSet().getPeripheral("OC3");
        if (perTorS != null) {
            perTorS.addObserver(TMRyObserver);
        }
        perTorS = processor.getPeripheralSet().getPeripheral("OC4");
        if (perTorS != null) {
            perTorS.addObserver(TMRyObserver);
        }
        perTorS = processor.getPeripheralSet().getPeripheral("OC5");
        if (perTorS != null) {
            perTorS.addObserver(TMRyObserver);
        }
        perTorS = processor.getPeripheralSet().getPeripheral("OC6");
        if (perTorS != null) {
            perTorS.addObserver(TMRyObserver);
        }
        perTorS = processor.getPeripheralSet().getPeripheral("OC7");
        if (perTorS != null) {
            perTorS.addObserver(TMRyObserver);
        }
        perTorS = processor.getPeripheralSet().getPeripheral("OC8");
        if (perTorS != null) {
            perTorS.addObserver(TMRyObserver);
        }
        perTorS = processor.getPeripheralSet().getPeripheral("OC9");
        if (perTorS != null) {
            perTorS.addObserver(TMRyObserver);
        }
        perTorS = processor.getPeripheralSet().getPeripheral("COMP1");
        if (perTorS != null) {
            perTorS.addObserver(TMRyObserver);
        }
        perTorS = processor.getPeripheralSet().getPeripheral("COMP2");
        if (perTorS != null) {
            perTorS.addObserver(TMRyObserver);
        }
        perTorS = processor.getPeripheralSet().getPeripheral("COMP3");
        if (perTorS != null) {
            perTorS.addObserver(TMRyObserver);
        }
        perTorS = processor.getPeripheralSet().getPeripheral("ADC");
        if (perTorS != null) {
            perTorS.addObserver(TMRyObserver);
        }

        // Add observer points to the SFRs of this module and map their bit fields
        for (OutputCompareDTField.OutputCompareDTSFR sfr : OutputCompareDTField.OutputCompareDTSFR.values()) {
            // Only SFR descriptors whose owner matches this module's parameter pattern are mapped.
            // The write observer added here makes every write to these registers run
            // OutputCompareSFRDTObserver.update.
            if (sfr.ownerMatches(periphDesc.getParam(0).getPattern())) {
                sfrMap.put(sfr.key(), getSFR(sfr.key()));
                sfrMap.get(sfr.key()).addObserver(controlObserver, SFR.SFRObserver.SFRObserverType.WRITE);

                for (OutputCompareDTField field : sfr.getFieldSet()) {
                    // BLANK entries are skipped and get no fieldMap entry.
                    if (field != OutputCompareDTField.BLANK) {
                        addBitField(sfr.key(), field.key(), field.name(), field.fieldWidth(), field.optional());
                    }
                }
            }
        }

        // OCxCON1 masks
        maskMapOCxCON1 = new EnumMap<OutputCompareDTField, Long>(OutputCompareDTField.class);
        // Composite mask: each bit descriptor's mask is shifted to its bit position and ORed in.
        // Example: three one-bit descriptors at bits 4, 5 and 6 give 0x70. A field with no
        // descriptors must be optional, which is checked only when assertions are enabled, and it
        // gets no mask.
        for (OutputCompareDTField f : OutputCompareDTField.OutputCompareDTSFR.OCxCON1.getBits()) {
            long maskComposite = 0;
            List<SimulatorDataStore.SFRFieldDesc> fieldList = fieldMap.get(f.key());
            if (fieldList != null && !fieldList.isEmpty()) {
                for (SimulatorDataStore.SFRFieldDesc s : fieldMap.get(f.key())) {
                    maskComposite |= (s.getMask() << (int) s.getBit());
                }
                maskMapOCxCON1.put(f, maskComposite);
            } else {
                assert f.optional();
            }
        }
        // The handle is fetched again from the processor's SFR set by the mapped register's name;
        // if OCxCON1 was not mapped, sfrMap.get returns null and this throws, so the control
        // registers are required.
        OCxCON1 = processor.getSFRSet().getSFR(sfrMap.get(OutputCompareDTField.OutputCompareDTSFR.OCxCON1.key()).getName());


        // OCxCON2
        maskMapOCxCON2 = new EnumMap<OutputCompareDTField, Long>(OutputCompareDTField.class);
        for (OutputCompareDTField f : OutputCompareDTField.OutputCompareDTSFR.OCxCON2.getBits()) {
            long maskComposite = 0;
            List<SimulatorDataStore.SFRFieldDesc> fieldList = fieldMap.get(f.key());
            if (fieldList != null && !fieldList.isEmpty()) {
                for (SimulatorDataStore.SFRFieldDesc s : fieldMap.get(f.key())) {
                    maskComposite |= (s.getMask() << (int) s.getBit());
                }
                maskMapOCxCON2.put(f, maskComposite);
            } else {
                assert f.optional();
            }
        }
        // OCxCON2 is resolved the same way and must be mapped as well.
        OCxCON2 = processor.getSFRSet().getSFR(sfrMap.get(OutputCompareDTField.OutputCompareDTSFR.OCxCON2.key()).getName());

        // OCxR and OCxTMR are resolved by name the same way; update() reads and writes the counter
        // through OCxTMR.
        OCxR = processor.getSFRSet().getSFR(sfrMap.get(OutputCompareDTField.OutputCompareDTSFR.OCxR.key()).getName());

        OCxTMR = processor.getSFRSet().getSFR(sfrMap.get(OutputCompareDTField.OutputCompareDTSFR.OCxTMR.key()).getName());

        // Acquire all the Pins
        for (OutputComparePin p : OutputComparePin.values()) {
            // Each pin is fetched by key. OCx is then driven by the modes, and OCFx is watched for
            // faults.
            pins.put(p.key(), getPin(p.key()));
        }

        OCx = pins.get(OutputComparePin.OCx.key());

        OCFx = pins.get(OutputComparePin.OCFx.key());
        // Level changes on OCFx call OutputComparePinObserver.update.
        OCFx.addObserver(OCFxObserver);

    }

    /**
     * Guard against reentry. While it is set, a nested update() call on this instance returns
     * without doing anything. The finally block clears it even after an exception.
     */
    private boolean OCinUpdateMethod = false;
    @Override
    public void update() {
        try{
            // The non-short-circuit & evaluates both operands; since both are plain booleans, the
            // result equals that of &&.
            if (isOutputCompareEnabled() & !OCinUpdateMethod) {
                OCinUpdateMethod = true;
                // Counter advance for a module that is not cascaded. Cascade modules take the
                // else-if branch at the end, and only OC1 or OC3 advance there; OC2 and OC4 are
                // stepped by their partner's notifications.
                if (!OC32Mode) {
                    if (!TriggerOCxTMR) {
                        // A rollover requested by a match helper on the previous call resets the
                        // counter to 0 instead of advancing it. Example: OCxRS 99 with SYNCSEL 31;
                        // the call that sees 99 sets rollOver, and the next call writes 0.
                        if (rollOver) {
                            OCxTMR.privilegedWriteWithoutNotify(0L);
                            rollOver = false;
                        } else {
                            // In sync mode this module's counter follows the sync source's counter
                            // plus one. While no sync source has been resolved by an OCxCON2
                            // write, the counter advances on its own instead.
                            if (SYNCSFR == null) {
                                OCxTMR.privilegedWriteWithoutNotify(OCxTMR.read() + 1);
                            } else {
                                // Example: the sync source's counter reads 17, so this counter is
                                // written as 18 on this call.
                                OCxTMR.privilegedWriteWithoutNotify(SYNCSFR.read() + 1);
                            }
                        }
                    } else {
                        // Trigger mode: the counter runs only after a trigger has arrived. The
                        // post-increment writes the old value, so counting starts at 0: the first
                        // call after the trigger writes 0, the next writes 1, and so on.
                        if (afterTrigger) {
                            if (rollOver) {
                                OCxTMR.privilegedWriteWithoutNotify(0L);
                                rollOver = false;
                            } else {
                                OCxTMR.privilegedWriteWithoutNotify(OCxTMRSFRValue++);
                            }
                        } else {
                            // Until a trigger arrives, the counter is held at 0, both in the
                            // register and in the software value.
                            OCxTMRSFRValue = 0L;
                            OCxTMR.privilegedWriteWithoutNotify(OCxTMRSFRValue);
                        }
                    }

                    // Each mode is a small state machine kept in count, advanced one step per
                    // update() call. A pin change therefore lags the detected match by one call,
                    // and the interrupt lags it by a further two or more.
                    switch ((int)selectedMode) {
                        // Mode 1: after an OCxR match the pin goes to its active level (high
                        // unless inverted). Two calls later the flag is set if the pin still shows
                        // that level and OCxR and PRy are not both 0, and count returns to 0 for
                        // the next match. If the pin shows the other level, count stays at 3 and
                        // waits.
                        case 1://Single Compare Match Mode
                            if (count == 0) {
                                if (doOCxTMRandOCxRMatch()) {
                                    count++;
                                }
                            } else if (count == 1) {
                                if (!OCxOutputIsInverted) {
                                    setOCxPinHigh();
                                } else {
                                    setOCxPinLow();
                                }
                                count++;
                            } else if (count == 2) {
                                count++;
                            } else if (count == 3) {
                                if ((isOCxHigh() && !OCxOutputIsInverted) || (isOCxLow() && OCxOutputIsInverted)) {
                                    //OCx pin is "high",experiment is in undefined region, single match is forced
                                    if (areOCxRAndPRyClear()) {
                                        count = 0;
                                    } else {
                                        setInterruptFlag();
                                        count = 0;
                                    }
                                }
                            }
                            break;
                        // Mode 2 follows mode 1 but drives the pin to its inactive level on the
                        // match, and it sets the flag without testing OCxR and PRy.
                        case 2://Single Compare Match Mode
                            if (count == 0) {
                                if (doOCxTMRandOCxRMatch()) {
                                    count++;
                                }
                            } else if (count == 1) {
                                if (!OCxOutputIsInverted) {
                                    setOCxPinLow();
                                } else {
                                    setOCxPinHigh();
                                }
                                count++;
                            } else if (count == 2) {
                                count++;
                            } else if (count == 3) {
                                if ((isOCxHigh() && OCxOutputIsInverted) || (isOCxLow() && !OCxOutputIsInverted)) {
                                    //OCx pin is high,experiment is in undefined region, single match is forced
                                    setInterruptFlag();
                                    count = 0;
                                }
                            }
                            break;
                        // Mode 3 toggles. When OCxR and PRy are both 0, each step abandons the
                        // sequence and returns to count 0. toggleMatched keeps a counter that is
                        // still sitting on OCxR from starting a new sequence once count is back at
                        // 0.
                        case 3://Single Compare Match Mode
                            if (count == 0) {
                                // Example: OCxR 5 and the counter reads 5 for five calls. Call 1
                                // advances to 1, call 2 toggles, call 4 sets the flag and returns
                                // to 0, and call 5 sees toggleMatched still true, so it does not
                                // start again.
                                if (doOCxTMRandOCxRMatch() && !toggleMatched) {
                                    if (areOCxRAndPRyClear()) {
                                        count = 0;
                                    } else {
                                        count++; //next state
                                    }
                                }
                            } else if (count == 1) {
                                if (areOCxRAndPRyClear()) {
                                    count = 0;
                                } else {
                                    toggleOCxPin();
                                    count++;
                                }
                            } else if (count == 2) {
                                count++;
                            } else if (count == 3) {
                                if (areOCxRAndPRyClear()) {
                                    count = 0;
                                } else {
                                    setInterruptFlag();
                                    count = 0;
                                }
                            }
                            // Recomputed on every call from the current counter, so it clears as
                            // soon as the counter leaves OCxR.
                            toggleMatched = OCxTMR.read() == valueOCxR;
                            break;
                        // Mode 4, one pulse: the active level on the OCxR match, the inactive
                        // level on the OCxRS match, and the flag two calls later. count then rests
                        // at 6, which no branch handles, so no further pulse comes until OCxCON1
                        // is written with OCM 4 and the configure path resets count.
                        case 4://Dual Compare Match Mode
                            if (count == 0) {
                                if (doOCxTMRandOCxRMatch()) {
                                    count++;
                                }
                            } else if (count == 1) {
                                if (!OCxOutputIsInverted) {
                                    setOCxPinHigh();
                                } else {
                                    setOCxPinLow();
                                }
                                count++;
                            } else if (count == 2) {
                                if (doOCxTMRandOCxRSMatch()) {
                                    count++;
                                }
                            } else if (count == 3) {
                               if (!OCxOutputIsInverted) {
                                    setOCxPinLow();
                                } else {
                                    setOCxPinHigh();
                                }
                                count++;
                            } else if (count == 4) {
                                count++;
                            } else if (count == 5) {
                                setInterruptFlag();
                                count++;
                            }
                            break;
                        // Mode 5 runs the same steps but returns count to 0 after the flag, so a
                        // pulse follows each time both matches come round again.
                        case 5://Dual Compare Match Mode
                            if (count == 0) {
                                if (doOCxTMRandOCxRMatch()) {
                                    count++;
                                }
                            } else if (count == 1) {
                                if (!OCxOutputIsInverted) {
                                    setOCxPinHigh();
                                } else {
                                    setOCxPinLow();
                                }
                                count++;
                            } else if (count == 2) {
                                if (doOCxTMRandOCxRSMatch()) {
                                    count++;
                                }
                            } else if (count == 3) {
                                if (!OCxOutputIsInverted) {
                                    setOCxPinLow();
                                } else {
                                    setOCxPinHigh();
                                }
                                count++;
                            } else if (count == 4) {
                                count++;
                            } else if (count == 5) {
                                setInterruptFlag();
                                count = 0;
                            }
                            break;
                        // Edge-aligned PWM: every call drives the active level, and pwmOutput then
                        // drops it once the counter reaches the latched duty, so the pin ends each
                        // call at the right level for the current count. With fault input enabled,
                        // a latched fault or a low OCFx overrides both with the FLTOUT level.
                        case 6://Edge-Aligned PWM
                            if (faultInputEnable) {
                                if (faultOccurred || isFaultDetectedOnPin()) {//Pin OCFx goes low when fault are detected

                                    if (faultOutHigh) {
                                        setOCxPinHigh();
                                    } else {
                                        setOCxPinLow();
                                    }
                                } else { //No fault;
                                    if (!OCxOutputIsInverted) {
                                        setOCxPinHigh();
                                    } else {
                                        setOCxPinLow();
                                    }
                                    pwmOutput();
                                }
                            } else {
                                if (!OCxOutputIsInverted) {
                                    setOCxPinHigh();
                                } else {
                                    setOCxPinLow();
                                }
                                pwmOutput();
                            }
                            break;
                        // Center-aligned PWM uses the state machine. The pin is held inactive
                        // until the latched OCxR value, made active until the latched OCxRS value,
                        // then made inactive, and the flag follows two calls later. Only latched
                        // values are compared, so OCxR and OCxRS writes take effect at the next
                        // sync reset or mode entry.
                        case 7://Center-Aligned PWM
                            if (faultInputEnable) {
                                if (faultOccurred || isFaultDetectedOnPin()) {//Pin OCFx goes low when fault are detected
                                    if (faultOutHigh) {
                                        setOCxPinHigh();
                                    } else {
                                        setOCxPinLow();
                                    }
                                } else {
                                    if (count == 0){
                                        if (!OCxOutputIsInverted) {
                                           setOCxPinLow();
                                        } else {
                                            setOCxPinHigh();
                                        }
                                        if (doOCxTMRandOCxRPWMMatch()) {//valueOCxRPWMPrev
                                            count++;
                                        }
                                    } else if (count == 1) {
                                        if (!OCxOutputIsInverted) {
                                            setOCxPinHigh();
                                        } else {
                                            setOCxPinLow();
                                        }
                                        count++;
                                     } else if (count == 2) {
                                        if (doOCxTMRandOCxRSPWMMatch()) {//valueOCxRSPWMPrev
                                            count++;
                                        }
                                    } else if (count == 3) {
                                        if (!OCxOutputIsInverted) {
                                            setOCxPinLow();
                                        } else {
                                            setOCxPinHigh();
                                        }
                                        count++;
                                     } else if (count == 4) {
                                        count++;
                                    } else if (count == 5) {
                                        setInterruptFlag();
                                        count = 0;
                                    }
                                 }
                            } else {
                                if (count == 0){
                                    if (!OCxOutputIsInverted) {
                                       setOCxPinLow();
                                    } else {
                                        setOCxPinHigh();
                                    }
                                
                                    if (doOCxTMRandOCxRPWMMatch()) {//valueOCxRPWMPrev
                                        count++;
                                    }
                                } else if (count == 1) {
                                    if (!OCxOutputIsInverted) {
                                        setOCxPinHigh();
                                    } else {
                                        setOCxPinLow();
                                    }
                                    count++;
                                } else if (count == 2) {
                                    if (doOCxTMRandOCxRSPWMMatch()) {//valueOCxRSPWMPrev
                                        count++;
                                    }
                                } else if (count == 3) {
                                    if (!OCxOutputIsInverted) {
                                        setOCxPinLow();
                                    } else {
                                        setOCxPinHigh();
                                    }
                                    count++;
                                } else if (count == 4) {
                                    count++;
                                } else if (count == 5) {
                                    setInterruptFlag();
                                    count = 0;
                                }
                           }
                            break;
                        // Any other mode value, including 0, shuts the module down, which also
                        // removes it from the active peripheral list.
                        default:
                            disableOutputCompare();
                            break;
                    }

                    // End of a triggered run: an OCxRS match resets the counter to 0 and clears
                    // afterTrigger, so counting waits for the next trigger. With TRIGMODE set,
                    // TRIGSTAT is cleared here as well; otherwise it stays set for software to
                    // clear.
                    if (clearByHardware) {//automatic clearing the TRIGSTAT bit by hardware
                        if (TriggerOCxTMR && afterTrigger){
                            if(doOCxTMRandOCxRSMatch()){
                                OCxCON2.setFieldValue(OutputCompareDTField.TRIGSTAT.toString(), 0);
                                OCxTMRSFRValue = 0L;
                                OCxTMR.privilegedWriteWithoutNotify(OCxTMRSFRValue);
                                afterTrigger = false;
                            }
                         }
                    } else {//clearing the TRIGSTAT bit using software
                        if (TriggerOCxTMR && afterTrigger) {
                            if(doOCxTMRandOCxRSMatch()){
                                OCxTMRSFRValue = 0L;
                                OCxTMR.privilegedWriteWithoutNotify(OCxTMRSFRValue);
                                afterTrigger = false;
                            }
                         }
                    }
                } else if (getName().equalsIgnoreCase("OC1") || getName().equalsIgnoreCase("OC3")) {
                    valueTMRyPrev = valueTMRy;
                    valueTMRy = TMRySFR.read();
                    if (valueTMRyPrev != valueTMRy) {
                        // The first timer reading of 1 after cascading is enabled adds 2 to the
                        // counter once, and OC32OddModuleStart then blocks further adjustments
                        // until OC32 is enabled again.
                        if (OC32OddModuleStart && valueTMRy == 1) { //up is counting from 0
                            OCxTMRSFRValue += 2;
                            OC32OddModuleStart = false;
                        }
                        if (doOCxTMRandOCxRMatch()) {
                            notifyOC32OddOCModule();
                        }
                        if (OCxTMRSFRValue == 65535) {
                            setInterruptFlag();
                            OCxTMRSFRValue=-1L;//default condition
                        }
                        OCxTMR.privilegedWriteWithoutNotify(OCxTMRSFRValue++);
                    } else {
                        OCxTMRSFRValue = 0L;
                        OCxTMR.privilegedWriteWithoutNotify(OCxTMRSFRValue);
                    }
                }
            }
        } catch(Exception ex) {
        } finally {
            // Cleared in finally so that an exception, which the empty catch absorbs, cannot leave
            // update() permanently blocked by the guard.
            OCinUpdateMethod = false;
        }
    }

    // SFR Observer
    protected class OutputCompareSFRDTObserver implements SFR.SFRObserver {

        /**
         * Dispatches by register name against the mapped registers. Each register's cached pair is
         * refreshed on every change notice, and its handler runs only when the value actually
         * changed (a nonzero XOR).
         */
        @Override
        public void update(SFR generator, SFREvent event, SFREventSource source) {

            MPLABLogger.mplog.fine(peripheralObserverNotice(name, generator.getName(), event.name()));

            if (event == SFREvent.SFR_CHANGED) {
                if (generator.getName().equals(sfrMap.get(OutputCompareDTField.OutputCompareDTSFR.OCxCON1.key()).getName())) {
                    valueOCxCON1Prev = valueOCxCON1;
                    valueOCxCON1 = generator.read();
                    // OCxCON1 is also reprocessed when OCM reads 4 even if nothing changed, so
                    // rewriting single-pulse mode rearms it through the count reset in the
                    // configure path.
                    if (((valueOCxCON1Prev ^ valueOCxCON1) != 0)
                           || (generator.getFieldValue("OCM") == 0x4)) {
                            configureOnOCxCONChange();
                    }
                }
                // This is a separate if rather than an else-if, so an OCxCON1 write also runs
                // through the following chain of name tests without matching any of them.
                if (generator.getName().equals(sfrMap.get(OutputCompareDTField.OutputCompareDTSFR.OCxCON2.key()).getName())) {
                    valueOCxCON2Prev = valueOCxCON2;
                    valueOCxCON2 = generator.read();
                    if (((valueOCxCON2Prev ^ valueOCxCON2) != 0)) {
                        configureOnOCxCON2Change();
                    }
                } else if (generator.getName().equals(sfrMap.get(OutputCompareDTField.OutputCompareDTSFR.OCxR.key()).getName())) {
                    valueOCxRPrev = valueOCxR;
                    valueOCxR = generator.read();
                    if (((valueOCxRPrev ^ valueOCxR) != 0)) {
                        configureOnOCxRChange();
                    }
                }  else if (generator.getName().equals(sfrMap.get(OutputCompareDTField.OutputCompareDTSFR.OCxRS.key()).getName())) {
                    valueOCxRSPrev = valueOCxRS;
                    valueOCxRS = generator.read();
                    if (((valueOCxRSPrev ^ valueOCxRS) != 0)) {
                        configureOnOCxRSChange();
                    }
                } else if (generator.getName().equals(sfrMap.get(OutputCompareDTField.OutputCompareDTSFR.OCxTMR.key()).getName())) {
                    valueOCxTMRPrev = valueOCxTMR;
                    valueOCxTMR = generator.read();
                    if (((valueOCxTMRPrev ^ valueOCxTMR) != 0)) {
                        configureOnOCxTMRChange();
                    }
                }  else if (generator.getName().equals(sfrMap.get(OutputCompareDTField.OutputCompareDTSFR.IECx.key()).getName())) {
                    valueIECxPrev = valueIECx;
                    valueIECx = generator.read();
                    if (((valueIECxPrev ^ valueIECx) != 0)) {
                        configureOnIECxChange();
                    }
                }   else if (generator.getName().equals(sfrMap.get(OutputCompareDTField.OutputCompareDTSFR.IFSx.key()).getName())) {
                    valueIFSxPrev = valueIFSx;
                    valueIFSx = generator.read();
                    if (((valueIFSxPrev ^ valueIFSx) != 0)) {
                        configureOnIFSxChange();
                    }
                }  else if (TMRySFR != null && generator.getName().equalsIgnoreCase(TMRySFR.getName())) {
                    if (TMRySFR.getName().equalsIgnoreCase("TMR2")) {
                        tyIFID = 2;
                    } else if (TMRySFR.getName().equalsIgnoreCase("TMR3")) {
                        tyIFID = 3;
                    } else if (TMRySFR.getName().equalsIgnoreCase("TMR4")) {
                        tyIFID = 4;
                    } else if (TMRySFR.getName().equalsIgnoreCase("TMR5")) {
                        tyIFID = 5;
                    } else if (TMRySFR.getName().equalsIgnoreCase("TMR1")) {
                        tyIFID = 1;
                    }
   
                }
            }
        }
    }

    // Protected methods

    protected void notifyObservers() {
        // Observers can be notified by the following lines
        for (Peripheral.PeripheralObserver po : observers) {
            // Sends PERIPH_EVENT with no event object to each registered observer. Instances of
            // OutputComparePeripheralObserver ignore it, because their PERIPH_EVENT branches
            // require a specific event object.
            po.notify(this, Peripheral.PeripheralObserver.PeripheralEvent.PERIPH_EVENT, null);
        }
    }

    /**
     * Builds the fine-level log text for an SFR notice. Example: name OC1, register OC1CON1 and
     * event SFR_CHANGED give "Peripheral OC1 received SFR_CHANGED notice for OC1CON1".
     */
    protected static String peripheralObserverNotice(String name, String description, String eventName) {
        return "Peripheral " + name + " received " + eventName + " notice for " + description;
    }

    /**
     * Returns a long field in a register (typically a peripheral's SFR)
     *
     * @param sfrKey  map key for the register (typically, the name of an SFR
     * descriptor inside a peripheral enum)
     * @param fieldKey map key for the desired field (typically, the name of an
     * SFR field descriptor inside a peripheral enum)
     * @return the field value, retrieved from the desired field as a long value
     */
    protected long getFieldValue(String sfrKey, String fieldKey) {
        // The argument checks run only when assertions are enabled. Without them, an unmapped
        // sfrKey fails with a NullPointerException at the read.
        assert !sfrKey.isEmpty();
        assert !fieldKey.isEmpty();

        SFR reg = sfrMap.get(sfrKey);
        assert reg != null;
        assert OutputCompareDTField.OutputCompareDTSFR.valueOf(sfrKey).getFieldSet().contains(OutputCompareDTField.valueOf(fieldKey));
        List<SimulatorDataStore.SFRFieldDesc> fieldDescList = fieldMap.get(fieldKey);
        assert fieldDescList != null && !fieldDescList.isEmpty();

        // Reassembly adds one to bitPos for each descriptor, so the value comes out correct for a
        // single descriptor of any width, or for a list of one-bit descriptors.
        int bitPos = 0;
        long calculatedValue = 0;
        long regValue = reg.read();

        // Mask the register value, then cleanly shift right through the field bits
        for (SimulatorDataStore.SFRFieldDesc i : fieldDescList) {
            // Example: one-bit descriptors at bits 8, 9 and 10 and a register value of 0x500 give
            // 1, 0 and 1, so the result is 1 | 0<<1 | 1<<2 = 5. A single three-bit descriptor at
            // bit 8 gives (0x500 >> 8) & 7 = 5 directly.
            calculatedValue |= (((regValue >> (int) i.getBit()) & i.getMask()) << bitPos);
            bitPos++;
        }
        return calculatedValue;
    }

    /**
     * Sets a long value in a register (typically a peripheral's SFR)
     *
     * @param sfrKey  map key for the register (typically, the name of an SFR
     * descriptor inside a peripheral enum)
     * @param fieldKey map key for the desired field (typically, the name of an
     * SFR field descriptor inside a peripheral enum)
     * @param value   value to write to the field
     * @param privileged set the privileged flag when writing, i.e. forcing the
     * write operation
     * @param notify notify the observers
     */
    protected void setFieldValue(String sfrKey, String fieldKey, long value, boolean privileged, boolean notify) {

        SFR reg = sfrMap.get(sfrKey);
        assert reg != null;

        List<SimulatorDataStore.SFRFieldDesc> fieldDescList = fieldMap.get(fieldKey);
        assert fieldDescList != null && !fieldDescList.isEmpty();
        assert OutputCompareDTField.OutputCompareDTSFR.valueOf(sfrKey).getFieldSet().contains(OutputCompareDTField.valueOf(fieldKey));

        // Read-modify-write: only the bits covered by the field's descriptors change, and all
        // others keep the value read here.
        long writeValue = reg.read(); // the register value to be written
        long bitMask = 0, workingValue = 0;
        int bitPos = 1;

        // Write value to field bit positions
        for (SimulatorDataStore.SFRFieldDesc s : fieldDescList) {
            // A one-bit descriptor takes the value bit selected by bitPos (1, 2, 4, ...), shifted
            // by its position; a wider descriptor takes the value masked by its own mask. Example:
            // OCxIF set to 1 with one descriptor at bit b ORs 1<<b into the register.
            bitMask |= (s.getMask() << (int) s.getBit());
            if (s.getMask()==1) {
                workingValue |= ((value & bitPos) << (int) s.getBit());
            } else {
                workingValue |= ((value & s.getMask()) << (int) s.getBit());
            }
            bitPos <<= 1;
        }
        // clear field bits and write the new value
        writeValue = (writeValue &= ~bitMask) | (workingValue & bitMask);

        // optionally force value and notifications
        if (!privileged) {
            if (notify) {
                reg.write(writeValue);
            } else {
                reg.writeWithoutNotify(writeValue);
            }
        } else {
            if (notify) {
                reg.privilegedWrite(writeValue);
            } else {
                reg.privilegedWriteWithoutNotify(writeValue);
            }
        }
    }

    /**
     * Adds a bit field to a register, using the bits labeled fieldName+number
     *
     * @param sfrKey      register map key to get from the SFR
     * @param fieldKey    map key for the SFR field descriptor assigned at fieldMap
     * @param fieldName   the designation of the bit field in the device file that
     * we wish to map to the associated enum label
     * @param fieldWidth  the number of bits in the field
     * @param optional    true if the field is to be considered an optional field
     */
    protected void addBitField(String sfrKey, String fieldKey, String fieldName, int fieldWidth, boolean optional) {

        // Looks the field up first by key on the register. If it is absent and wider than one bit,
        // the numbered names are tried in order, so a width of 3 tries NAME0, NAME1 and NAME2 and
        // skips any that are missing. If none exist, nothing is stored. A missing one-bit field
        // must be optional, which is asserted.
        SimulatorDataStore.SFRFieldDesc fieldDesc = getSFRFieldDescUsingField(sfrKey, fieldKey);

        // check first if field name is directly located at register
        if (fieldDesc == null) {
            if (fieldWidth > 1) {
                List<SimulatorDataStore.SFRFieldDesc> fieldList = new ArrayList<SimulatorDataStore.SFRFieldDesc>(fieldWidth);
                for (int i = 0; i < fieldWidth; i++) {
                    fieldDesc = getSFRFieldDesc(sfrKey, fieldName + String.valueOf(i));
                    if (fieldDesc != null) {
                        fieldList.add(fieldDesc);
                    }
                }
                if (!fieldList.isEmpty()) {
                    fieldMap.put(fieldKey, fieldList);
                }
            } else {
                assert optional;
            }
        } else {
            fieldMap.put(fieldKey, Arrays.asList(fieldDesc));
        }
    }

    /**
     * Guard that stops a nested call during reconfiguration from running; the finally block below
     * clears it.
     */
    private boolean OCxCON1inUpdateMethod = false;
    private void configureOnOCxCONChange() {
        try{
            if (!OCxCON1inUpdateMethod){
                OCxCON1inUpdateMethod = true;
                // Every control field is read fresh from the register through fieldMap rather than
                // decoded from the cached valueOCxCON1.
                long modeSelect = getFieldValue(OutputCompareDTField.OutputCompareDTSFR.OCxCON1.key(),OutputCompareDTField.OCM.key());
                long TriggerStatusMode = getFieldValue(OutputCompareDTField.OutputCompareDTSFR.OCxCON1.key(), OutputCompareDTField.TRIGMODE.key());
                long timerSelect = getFieldValue(OutputCompareDTField.OutputCompareDTSFR.OCxCON1.key(), OutputCompareDTField.OCTSEL.key());
                long faultInput = getFieldValue(OutputCompareDTField.OutputCompareDTSFR.OCxCON1.key(), OutputCompareDTField.ENFLT.key());
                long stopInIdleMode = getFieldValue(OutputCompareDTField.OutputCompareDTSFR.OCxCON1.key(), OutputCompareDTField.OCSIDL.key());

                // faultDetected is recorded here but not read by the mode logic, which checks the
                // pin directly.
                faultDetected = isFaultDetectedOnPin();
                // Cleared before the mode switch so that only modes 6 and 7 set it again.
                pwmMode = false;

                if (TriggerStatusMode == 1) {
                    MPLABLogger.mplog.fine("TRIGSTAT is cleared only by hardware or software");
                    clearByHardware = true;
                } else {
                    MPLABLogger.mplog.fine("TRIGSTAT is cleared only by software");
                    clearByHardware = false;
                }

                // Any nonzero OCM enables the module and puts it on the active list. A value
                // outside 1 to 7 then reaches the default case, which disables it again.
                if(modeSelect!=0){
                    processor.getPeripheralSet().addToActivePeripheralList(this);
                    isOCEnabled=true;
                }

                // OCTSEL picks the timer whose registers the PRy checks and the cascade counter
                // read. Values above 4 only log, leaving TMRySFR and PRySFR as they were, possibly
                // null.
                if (timerSelect == 0) {
                    MPLABLogger.mplog.fine("Timer 2 is selected for output compare");
                    TMRySFR = processor.getSFRSet().getSFR("TMR2");
                    PRySFR = processor.getSFRSet().getSFR("PR2");
                } else if (timerSelect == 1) {
                    MPLABLogger.mplog.fine("Timer 3 is selected for output compare");
                    TMRySFR = processor.getSFRSet().getSFR("TMR3");
                    PRySFR = processor.getSFRSet().getSFR("PR3");
                } else if (timerSelect == 2) {
                    MPLABLogger.mplog.fine("Timer 4 is selected for output compare");
                    TMRySFR = processor.getSFRSet().getSFR("TMR4");
                    PRySFR = processor.getSFRSet().getSFR("PR4");
                } else if (timerSelect == 3) {
                    MPLABLogger.mplog.fine("Timer 5 is selected for output compare");
                    TMRySFR = processor.getSFRSet().getSFR("TMR5");
                    PRySFR = processor.getSFRSet().getSFR("PR5");
                } else if (timerSelect == 4) {
                    MPLABLogger.mplog.fine("Timer 1 is selected for output compare");
                    TMRySFR = processor.getSFRSet().getSFR("TMR1");
                    PRySFR = processor.getSFRSet().getSFR("PR1");
                } else {
                    MPLABLogger.mplog.fine("Peripheral clock is selected for output compare");
                }

                if (faultInput == 1) {
                    MPLABLogger.mplog.fine("Fault 0 input (OCFA pin) is enabled");
                    faultInputEnable = true;
                } else {
                    MPLABLogger.mplog.fine("Fault 0 input (OCFA pin) is disabled");
                    faultInputEnable = false;
                }

                // OCSIDL is only logged; idle behaviour is not simulated here.
                if (stopInIdleMode == 0) {
                    MPLABLogger.mplog.fine("Output Compare will continue to operate in CPU mode");
                } else {
                    MPLABLogger.mplog.fine("Output Compare will halt in CPU Idle mode");
                }
                // Each mode drives the pin to its starting level, with inversion applied. Only
                // mode 4 resets count; the other modes keep whatever step count was left from
                // before.
                switch ((int)modeSelect) {//update pin
                    case 1:
                        MPLABLogger.mplog.fine("Single Compare Match Mode output driven high is selected");
                        selectedMode = modeSelect;
                        if (!OCxOutputIsInverted) {
                            setOCxPinLow();
                        } else {
                            setOCxPinHigh();
                        }
                        break;
                    case 2:
                        MPLABLogger.mplog.fine("Single Compare Match Mode output driven low is selected");
                        selectedMode = modeSelect;
                        if (!OCxOutputIsInverted) {
                            setOCxPinHigh();
                        } else {
                            setOCxPinLow();
                        }
                        break;
                    case 3:
                        MPLABLogger.mplog.fine("Single Compare Match Mode toggle output is selected");
                        selectedMode = modeSelect;
                        if (!OCxOutputIsInverted) {
                            setOCxPinLow();
                        } else {
                            setOCxPinHigh();
                        }
                        break;
                    case 4:
                        MPLABLogger.mplog.fine("Dual Compare Match Mode single output pulse is selected");
                        selectedMode = modeSelect;
                        count = 0;
                        if (!OCxOutputIsInverted) {
                            setOCxPinLow();
                        } else {
                            setOCxPinHigh();
                        }
                        break;
                    case 5:
                        MPLABLogger.mplog.fine("Dual Compare Match Mode continuous output pulse is selected");
                        selectedMode = modeSelect;
                           if (!OCxOutputIsInverted) {
                            setOCxPinLow();
                        } else {
                            setOCxPinHigh();
                        }
                        break;
                    case 6:
                        MPLABLogger.mplog.fine("Edge-Aligned PWM mode is selected");
                        selectedMode = modeSelect;
                        pwmMode = true;
                        // Edge-aligned PWM starts inactive when no duty has been latched yet
                        // (valueOCxRPWMPrev is 0), and active otherwise; pwmOutput then corrects
                        // the level against the current counter.
                        if (valueOCxRPWMPrev == 0) {
                            if (!OCxOutputIsInverted) {
                                setOCxPinLow();
                            } else {
                                setOCxPinHigh();
                            }
                        } else {
                            if (!OCxOutputIsInverted) {
                                setOCxPinHigh();
                            } else {
                                setOCxPinLow();
                            }
                        }
                        pwmOutput();
                        break;
                    case 7:
                        MPLABLogger.mplog.fine("Center-Aligned PWM mode is selected");
                        selectedMode = modeSelect;
                        pwmMode = true;
                        // Center-aligned PWM latches the current OCxR and OCxRS immediately,
                        // because the mode compares only latched values.
                        valueOCxRPWMPrev = valueOCxR;
                        valueOCxRSPWMPrev = valueOCxRS;
                        if (!OCxOutputIsInverted) {
                            setOCxPinLow();
                        } else {
                            setOCxPinHigh();
                        }
                        break;
                    // disableOutputCompare also releases the pin, so the release branch below
                    // finds acquiredOutputPin already false and does nothing more.
                    default:
                        MPLABLogger.mplog.fine("Output compare is disabled");
                        disableOutputCompare();
                        selectedMode = 0;
                        break;

                }

                // Pin ownership follows selectedMode. The first enabled mode acquires OCx, saves
                // its direction and applies the OCTRIS direction, and later mode changes keep
                // ownership without saving again.
                if (selectedMode != 0) {
                    if (!acquiredOutputPin) {
                        OCx.acquireOwnership(getRealPinNameFromKeyValue(OutputComparePin.OCx.key()));
                        prevIOState = OCx.getIOState();
                        OCx.setIOState(OCxPinIO);
                    }
                    acquiredOutputPin = true;
                } else {
                    if (acquiredOutputPin) {
                        OCx.setIOState(prevIOState);
                        OCx.releaseOwnership(getRealPinNameFromKeyValue(OutputComparePin.OCx.key()));
                    }
                    acquiredOutputPin = false;
                }
            }
        } catch(Exception ex){
        } finally {
            OCxCON1inUpdateMethod = false;
        }
    }

    /**
     * Same reentry guard for OCxCON2, cleared in finally.
     */
    private boolean OCxCON2inUpdateMethod = false;
    private void configureOnOCxCON2Change() {
        try {
            if (!OCxCON2inUpdateMethod){
                OCxCON2inUpdateMethod = true;
                // All OCxCON2 fields are read fresh. OCxTMRTriggerOrSync and SyncSelect are stored
                // in fields because the match helpers test them on every call.
                long InvertedOCx = getFieldValue(OutputCompareDTField.OutputCompareDTSFR.OCxCON2.key(), OutputCompareDTField.OCINV.key());
                long faultOut = getFieldValue(OutputCompareDTField.OutputCompareDTSFR.OCxCON2.key(), OutputCompareDTField.FLTOUT.key());
                long faultOutState = getFieldValue(OutputCompareDTField.OutputCompareDTSFR.OCxCON2.key(), OutputCompareDTField.FLTTRIEN.key());
                long OC32CascadeTwoOCx = getFieldValue(OutputCompareDTField.OutputCompareDTSFR.OCxCON2.key(), OutputCompareDTField.OC32.key());
                OCxTMRTriggerOrSync = getFieldValue(OutputCompareDTField.OutputCompareDTSFR.OCxCON2.key(), OutputCompareDTField.OCTRIG.key());
                long OCxDirection=getFieldValue(OutputCompareDTField.OutputCompareDTSFR.OCxCON2.key(),OutputCompareDTField.OCTRIS.key());
                SyncSelect=getFieldValue(OutputCompareDTField.OutputCompareDTSFR.OCxCON2.key(),OutputCompareDTField.SYNCSEL.key());

                if (InvertedOCx == 0) {
                    MPLABLogger.mplog.fine("OCx output is not inverted");
                    OCxOutputIsInverted = false;
                } else {
                    MPLABLogger.mplog.fine("OCx output is inverted");
                    OCxOutputIsInverted = true;
                }

                if (faultOut == 0) {
                    MPLABLogger.mplog.fine("PWM output is driven low on a Fault");
                    faultOutHigh = false;
                } else {
                    MPLABLogger.mplog.fine("PWM output is driven high on a Fault");
                    faultOutHigh = true;
                }

                if (faultOutState == 0) {
                    MPLABLogger.mplog.fine("OCx pin I/O state defined bu FLTOUT bit on Fault condition");
                    faultOutTriStated = false;
                } else {
                    MPLABLogger.mplog.fine("OCx pin is tri-stated on Fault condition");
                    faultOutTriStated = true;
                }

                // Enabling cascade rearms the odd module's one-time start adjustment in update().
                if (OC32CascadeTwoOCx == 0) {
                    MPLABLogger.mplog.fine("Cascade module operation disable");
                    OC32Mode = false;
                } else {
                    MPLABLogger.mplog.fine("Cascade module operation enable");
                    OC32Mode = true;
                    OC32OddModuleStart = true;
                }

                if (OCxTMRTriggerOrSync == 0) {
                    MPLABLogger.mplog.fine("Synchronize OCxTMR with source designated by SYNCSELx bits");
                    TriggerOCxTMR = false;
                } else {
                    MPLABLogger.mplog.fine("Trigger OCxTMR from source designated by SYNCSELx bits");
                    TriggerOCxTMR = true;
                }

                // OCTRIS is applied to the pin at once and also kept in OCxPinIO for the next
                // acquisition.
                if (OCxDirection == 0) {
                    MPLABLogger.mplog.fine("Output compare module drives the OCx pin");
                    OCxPinIO= Pin.IOState.OUTPUT;
                    OCx.setIOState(Pin.IOState.OUTPUT);
                } else {
                    MPLABLogger.mplog.fine("OCx is tri-stated");
                    OCxPinIO= Pin.IOState.INPUT;
                    OCx.setIOState(Pin.IOState.INPUT);
                }

                // SYNCSEL names a sync source or a trigger source depending on OCTRIG. For
                // output-compare and timer sources the counter SFR is resolved too. Capture,
                // comparator and ADC choices set only TriggerSource, and only in trigger mode.
                // Values 0, 16, 17 and 28, and any value above 31, leave the earlier sources
                // unchanged.
                if (SyncSelect == 0) {
                    MPLABLogger.mplog.fine("Not synchronized to any other module");
                } else if (SyncSelect == 1) {
                    if (!TriggerOCxTMR){
                        MPLABLogger.mplog.fine("Output compare 1 is selected for synchronization source");
                        SYNCSource="OC1";
                        SYNCSFR = processor.getSFRSet().getSFR("OC1TMR");
                    } else {
                        MPLABLogger.mplog.fine("Output compare 1 is selected for tigger source");
                        TriggerSource="OC1";
                        TriggerSFR = processor.getSFRSet().getSFR("OC1TMR");
                    }
                } else if (SyncSelect == 2) {
                    if (!TriggerOCxTMR){
                        MPLABLogger.mplog.fine("Output compare 2 is selected for synchronization source");
                        SYNCSource="OC2";
                        SYNCSFR = processor.getSFRSet().getSFR("OC2TMR");
                    } else {
                        MPLABLogger.mplog.fine("Output compare 2 is selected for tigger source");
                        TriggerSource="OC2";
                        TriggerSFR = processor.getSFRSet().getSFR("OC2TMR");
                    }
                } else if (SyncSelect == 3) {
                    if (!TriggerOCxTMR){
                        MPLABLogger.mplog.fine("Output compare 3 is selected for synchronization source");
                        SYNCSource="OC3";
                        SYNCSFR = processor.getSFRSet().getSFR("OC3TMR");
                    } else {
                        MPLABLogger.mplog.fine("Output compare 3 is selected for tigger source");
                        TriggerSource="OC3";
                        TriggerSFR = processor.getSFRSet().getSFR("OC3TMR");
                    }
                } else if (SyncSelect == 4) {
                    if (!TriggerOCxTMR) {
                        MPLABLogger.mplog.fine("Output compare 4 is selected for synchronization source");
                        SYNCSource = "OC4";
                        SYNCSFR = processor.getSFRSet().getSFR("OC4TMR");
                    } else {
                        MPLABLogger.mplog.fine("Output compare 4 is selected for tigger source");
                        TriggerSource = "OC4";
                        TriggerSFR = processor.getSFRSet().getSFR("OC4TMR");
                    }
                } else if (SyncSelect == 5) {
                    if (!TriggerOCxTMR) {
                        MPLABLogger.mplog.fine("Output compare 5 is selected for synchronization source");
                        SYNCSource = "OC5";
                        SYNCSFR = processor.getSFRSet().getSFR("OC5TMR");
                    } else {
                        MPLABLogger.mplog.fine("Output compare 5 is selected for tigger source");
                        TriggerSource = "OC5";
                        TriggerSFR = processor.getSFRSet().getSFR("OC5TMR");
                    }
                } else if (SyncSelect == 6) {
                    // OC6 to OC9 are selected only if that peripheral exists on this device;
                    // otherwise the earlier source stays in effect.
                    if (processor.getPeripheralSet().getPeripheral("OC6") != null) {
                        if (!TriggerOCxTMR) {
                            MPLABLogger.mplog.fine("Output compare 6 is selected for synchronization source");
                            SYNCSource = "OC6";
                            SYNCSFR = processor.getSFRSet().getSFR("OC6TMR");
                        } else {
                            MPLABLogger.mplog.fine("Output compare 6 is selected for tigger source");
                            TriggerSource = "OC6";
                            TriggerSFR = processor.getSFRSet().getSFR("OC6TMR");
                        }
                    }
                } else if (SyncSelect == 7) {
                    if (processor.getPeripheralSet().getPeripheral("OC7") != null) {
                        if (!TriggerOCxTMR) {
                            MPLABLogger.mplog.fine("Output compare 7 is selected for synchronization source");
                            SYNCSource = "OC7";
                            SYNCSFR = processor.getSFRSet().getSFR("OC7TMR");
                        } else {
                            MPLABLogger.mplog.fine("Output compare 7 is selected for tigger source");
                            TriggerSource = "OC7";
                            TriggerSFR = processor.getSFRSet().getSFR("OC7TMR");
                        }
                    }
                } else if (SyncSelect == 8) {
                    if (processor.getPeripheralSet().getPeripheral("OC8") != null) {
                        if (!TriggerOCxTMR) {
                            MPLABLogger.mplog.fine("Output compare 8 is selected for synchronization source");
                            SYNCSource = "OC8";
                            SYNCSFR = processor.getSFRSet().getSFR("OC8TMR");
                        } else {
                            MPLABLogger.mplog.fine("Output compare 8 is selected for tigger source");
                            TriggerSource = "OC8";
                            TriggerSFR = processor.getSFRSet().getSFR("OC8TMR");
                        }
                    }
                } else if (SyncSelect == 9) {
                    if (processor.getPeripheralSet().getPeripheral("OC9") != null) {
                        if (!TriggerOCxTMR) {
                            MPLABLogger.mplog.fine("Output compare 9 is selected for synchronization source");
                            SYNCSource = "OC9";
                            SYNCSFR = processor.getSFRSet().getSFR("OC9TMR");
                        } else {
                            MPLABLogger.mplog.fine("Output compare 9 is selected for tigger source");
                            TriggerSource = "OC9";
                            TriggerSFR = processor.getSFRSet().getSFR("OC9TMR");
                        }
                    }
                } else if (SyncSelect == 10) {
                    // Input capture 5 is accepted only as a trigger source; in sync mode this
                    // value changes nothing.
                    if (TriggerOCxTMR) {
                        MPLABLogger.mplog.fine("Input capture 5 is selected for tigger source");
                        TriggerSource = "IC5";
                    }
                } else if (SyncSelect == 11) {
                    if (!TriggerOCxTMR) {
                        MPLABLogger.mplog.fine("Timer1 is selected for synchronization source");
                        SYNCSource = "TMR1";
                        SYNCSFR = processor.getSFRSet().getSFR("TMR1");
                    } else {
                        MPLABLogger.mplog.fine("Timer1 is selected for tigger source");
                        TriggerSource = "TMR1";
                        TriggerSFR = processor.getSFRSet().getSFR("TMR1");
                    }
                } else if (SyncSelect == 12) {
                    if (!TriggerOCxTMR) {
                        MPLABLogger.mplog.fine("Timer2 is selected for synchronization source");
                        SYNCSource = "TMR2";
                        SYNCSFR = processor.getSFRSet().getSFR("TMR2");
                    } else {
                        MPLABLogger.mplog.fine("Timer2 is selected for tigger source");
                        TriggerSource = "TMR2";
                        TriggerSFR = processor.getSFRSet().getSFR("TMR2");
                    }
                } else if (SyncSelect == 13) {
                    if (!TriggerOCxTMR) {
                        MPLABLogger.mplog.fine("Timer3 is selected for synchronization source");
                        SYNCSource = "TMR3";
                        SYNCSFR = processor.getSFRSet().getSFR("TMR3");
                    } else {
                        MPLABLogger.mplog.fine("Timer3 is selected for tigger source");
                        TriggerSource = "TMR3";
                        TriggerSFR = processor.getSFRSet().getSFR("TMR3");
                    }
                } else if (SyncSelect == 14) {
                    if (!TriggerOCxTMR) {
                        MPLABLogger.mplog.fine("Timer4 is selected for synchronization source");
                        SYNCSource = "TMR4";
                        SYNCSFR = processor.getSFRSet().getSFR("TMR4");
                    } else {
                        MPLABLogger.mplog.fine("Timer4 is selected for tigger source");
                        TriggerSource = "TMR4";
                        TriggerSFR = processor.getSFRSet().getSFR("TMR4");
                    }
                } else if (SyncSelect == 15) {
                    if (!TriggerOCxTMR) {
                        MPLABLogger.mplog.fine("Timer5 is selected for synchronization source");
                        SYNCSource = "TMR5";
                        SYNCSFR = processor.getSFRSet().getSFR("TMR5");
                    } else {
                        MPLABLogger.mplog.fine("Timer5 is selected for tigger source");
                        TriggerSource = "TMR5";
                        TriggerSFR = processor.getSFRSet().getSFR("TMR5");
                    }
                } else if (SyncSelect == 18) {
                    if (processor.getPeripheralSet().getPeripheral("IC7") != null && TriggerOCxTMR) {
                        MPLABLogger.mplog.fine("Input capture 7 is selected for tigger source");
                        TriggerSource = "IC7";
                    }
                } else if (SyncSelect == 19) {
                    if (processor.getPeripheralSet().getPeripheral("IC8") != null && TriggerOCxTMR) {
                        MPLABLogger.mplog.fine("Input capture 8 is selected for tigger source");
                        TriggerSource = "IC8";
                    }
                } else if (SyncSelect == 20) {
                    if (TriggerOCxTMR) {
                        MPLABLogger.mplog.fine("Input capture 1 is selected for tigger source");
                        TriggerSource = "IC1";
                    }
                } else if (SyncSelect == 21) {
                    if (TriggerOCxTMR) {
                        MPLABLogger.mplog.fine("Input capture 2 is selected for tigger source");
                        TriggerSource = "IC2";
                    }
                } else if (SyncSelect == 22) {
                    if (TriggerOCxTMR) {
                        MPLABLogger.mplog.fine("Input capture 3 is selected for tigger source");
                        TriggerSource = "IC3";
                    }
                } else if (SyncSelect == 23) {
                    if (TriggerOCxTMR) {
                        MPLABLogger.mplog.fine("Input capture 4 is selected for tigger source");
                        TriggerSource = "IC4";
                    }
                } else if (SyncSelect == 24) {
                    if (TriggerOCxTMR) {
                        MPLABLogger.mplog.fine("Comparator 1 is selected for tigger source");
                        TriggerSource = "COMP1";
                    }
                } else if (SyncSelect == 25) {
                    if (TriggerOCxTMR) {
                        MPLABLogger.mplog.fine("Comparator 2 is selected for tigger source");
                        TriggerSource = "COMP2";
                    }
                } else if (SyncSelect == 26) {
                    if (TriggerOCxTMR) {
                        MPLABLogger.mplog.fine("Comparator 3 is selected for tigger source");
                        TriggerSource = "COMP3";
                    }
                } else if (SyncSelect == 27) {
                    if (TriggerOCxTMR) {
                        MPLABLogger.mplog.fine("ADC is selected for tigger source");
                        TriggerSource = "ADC";
                    }
                } else if (SyncSelect == 29) {
                    if (processor.getPeripheralSet().getPeripheral("IC6") != null && TriggerOCxTMR) {
                        MPLABLogger.mplog.fine("Input capture 6 is selected for tigger source");
                        TriggerSource = "IC6";
                    }
                } else if (SyncSelect == 30) {
                    if (processor.getPeripheralSet().getPeripheral("IC9") != null && TriggerOCxTMR) {
                        MPLABLogger.mplog.fine("Input capture 9 is selected for tigger source");
                        TriggerSource = "IC9";
                    }
                } else if (SyncSelect == 31) {
                    // In sync mode, 31 makes the module sync to its own counter, named by
                    // appending TMR to its name, for example OC1TMR. update() then writes its own
                    // counter plus one, and the rollOver set at OCxRS restarts it; in trigger mode
                    // nothing changes.
                    if (!TriggerOCxTMR) {
                        MPLABLogger.mplog.fine("This OCx module is selected for tigger/synchronization source");
                        SYNCSource = getName();
                        SYNCSFR = processor.getSFRSet().getSFR(getName() + "TMR");
                    }
                }
            }
        } catch(Exception ex) {
        } finally {
            OCxCON2inUpdateMethod = false;
        }
    }

    private void configureOnOCxRChange() {
        // Only logs; the match helpers read the cached valueOCxR, which the observer has already
        // updated.
        MPLABLogger.mplog.log(Level.INFO, "OCxR changed");
    }

    private void configureOnOCxRSChange() {
        // Only logs; the cached valueOCxRS is already updated and is read live by the dual-compare
        // and rollover checks.
        MPLABLogger.mplog.log(Level.INFO, "OCxRS changed");
    }

    private void configureOnOCxTMRChange() {
    }

    private void configureOnIECxChange() {
        // Caches OCxIE in isInterruptEnabled. setInterruptFlag sets OCxIF whatever this value is.
        long interruptForOutputCompareEnabled = getFieldValue(OutputCompareDTField.OutputCompareDTSFR.IECx.key(), OutputCompareDTField.OCxIE.key());

        if (interruptForOutputCompareEnabled == 0) {
            MPLABLogger.mplog.fine("Interrupt for Output Compare is disabled");
            isInterruptEnabled = false;
        } else {
            MPLABLogger.mplog.fine("Interrupt for Output Compare is enabled");
            isInterruptEnabled = true;
        }
    }

    private void configureOnIFSxChange() {
        MPLABLogger.mplog.log(Level.INFO, "IFSx changed");
    }

    /**
     * Returns true if the Output Compare is enabled
     *
     * @return true if the Output Compare is enabled
     */
    private boolean isOutputCompareEnabled() {
        // Reflects isOCEnabled, which a nonzero OCM sets and only disableOutputCompare clears.
        boolean result = false;
        result = isOCEnabled;
        return result;
    }

    /**
     * Sets OCx output pin to low
     */
    public void setOCxPinLow() {
        OCx.set(Pin.PinState.LOW);
    }

    /**
     * Sets OCx output pin to high
     */
    public void setOCxPinHigh() {

        OCx.set(Pin.PinState.HIGH);
    }

    /**
     * Toggle OCx output pin
     */
    public void toggleOCxPin() {

        // Reads the pin through the pins map. A state other than LOW or HIGH matches no case and
        // leaves the pin unchanged.
        switch (pins.get(OutputComparePin.OCx.key()).get()) {
            case LOW:
                setOCxPinHigh();
                break;
            case HIGH:
                setOCxPinLow();
                break;
        }
    }

    /**
     * Fault protection is not simulated; always returns false
     */
    public boolean isFaultProtectionEnabled() {
        boolean result = false;

        return result;
    }

    /**
     * Returns true if OCx pin is high, and false if OCx pin is low
     *
     * @return true OCx pin is high, and false if OCx pin is low
     */
    public boolean isOCxHigh() {
        boolean result = false;
        if (pins.get(OutputComparePin.OCx.key()).get() == Pin.PinState.HIGH) {
            result = true;
        }
        return result;
    }

    public boolean isOCxLow() {
        // Any state other than HIGH counts as low.
        return !(isOCxHigh());
    }

    /**
     * Returns true if the pin OCFA is set to one
     *
     * @return true if the pin OCFA is set to one
     */
    public boolean isOCFxSet() {
        boolean result = false;
        if (pins.get(OutputComparePin.OCFx.key()).get() == Pin.PinState.HIGH) {
            result = true;
        }
        return result;
    }

    private void setInterruptFlag() {
        // Sets OCxIF with a normal write that notifies observers, then sends PERIPH_EVENT with no
        // event object. In cascade mode it also sends PERIPH_DONE, which steps the even partner's
        // counter.
        setFieldValue(OutputCompareDTField.OutputCompareDTSFR.IFSx.key(), OutputCompareDTField.OCxIF.key(), 1, false, true);
        notifyAllObservers(Peripheral.PeripheralObserver.PeripheralEvent.PERIPH_EVENT,null);
        if(OC32Mode){
            notifyAllObservers(Peripheral.PeripheralObserver.PeripheralEvent.PERIPH_DONE,null);
        }
    }

    public boolean areOCxRAndPRyClear() {
        boolean result = false;
        // Uses the cached OCxR but reads PRy live. PRySFR is set only after an OCxCON1 write with
        // OCTSEL 0 to 4, so the callers depend on that write having happened.
        long valuePRy = PRySFR.read();
        if (valueOCxR==0 && valuePRy==0) {
            result = true;
        }
        return result;
    }

    public boolean areOCxRAndTMRyClear() {
        boolean result = false;
        // Same check against the live value of the selected timer's counter.
        long TMRyValue = TMRySFR.read();
        if (valueOCxR==0 && TMRyValue==0) {
            result = true;
        }
        return result;
    }

    public boolean areOCxROCxRSAndPRyClear() {
        boolean result = false;
        // Requires OCxR, OCxRS and PRy all to be 0.
        long valuePRy = PRySFR.read();

        if (valueOCxR==0 && valueOCxRS==0 && valuePRy==0) {
            result = true;
        }
        return result;
    }

    private boolean doOCxTMRandOCxRMatch() {
        boolean result = false;
        // Reads the counter once and compares it with the cached OCxR and OCxRS. Besides the
        // result, it requests a rollover when the counter equals OCxRS and the module is
        // self-synced (SYNCSEL 31 or equal to periphOwner) or triggered. Example: OCxR 10, OCxRS
        // 50, SYNCSEL 31: a counter of 10 returns true, while 50 returns false but sets rollOver.
        long tmrValue = OCxTMR.read();

        if (tmrValue == valueOCxR) {
            result = true;
        } 
        if (tmrValue == valueOCxRS) {//rollover condition
            if ((SyncSelect == 31) || (SyncSelect == periphOwner) || (OCxTMRTriggerOrSync == 1)) {
                rollOver = true;
            }
        }
        return result;
    }

    private boolean doOCxTMRandOCxRSMatch() {
        boolean result = false;
        // Same rollover rule, but here the OCxRS match is itself the result.
        long tmrValue = OCxTMR.read();

        if (tmrValue == valueOCxRS) {//rollover condition==true (more precisely, only change of rollover state)
            result = true;
            if ((SyncSelect == 31) || (SyncSelect == periphOwner) || (OCxTMRTriggerOrSync == 1)) {
                rollOver = true;
            }
        }
        return result;
    }

    private boolean doOCxTMRandOCxRPWMMatch() {
        boolean result = false;
        // Compares with the latched duty so that a PWM period uses the values fixed at the last
        // sync reset; the rollover test still uses the live OCxRS.
        long OCxTMRValue = OCxTMR.read();
        if (OCxTMRValue == valueOCxRPWMPrev) {
            result = true;
        }
        if (OCxTMRValue == valueOCxRS) {//rollover condition==true
            if ((SyncSelect == 31) || (SyncSelect == periphOwner) || (OCxTMRTriggerOrSync == 1)) {
                rollOver = true;
            }
        }
        return result;
    }

    private boolean doOCxTMRandOCxRSPWMMatch() {
        boolean result = false;
        // Compares with the latched OCxRS and requests the rollover on that same latched value.
        long OCxTMRValue = OCxTMR.read();

        if (OCxTMRValue == valueOCxRSPWMPrev) {
            result = true;
            if ((SyncSelect == 31) || (SyncSelect == periphOwner) || (OCxTMRTriggerOrSync == 1)) {
                rollOver = true;
            }
        }
        return result;
    }

    private void disableOutputCompare() {
        // Undoes enabling: reopens the OCxR write mask, restores the pin direction and releases
        // ownership if held, resets the mode flags and count, and takes the module off the active
        // list. selectedMode is left as it is; the OCxCON1 path sets it to 0 itself.
        timerStarted = false;
        setOCxRWriteable(true);
        if (acquiredOutputPin) {
            OCx.setIOState(prevIOState);
            OCx.releaseOwnership(getRealPinNameFromKeyValue(OutputComparePin.OCx.key()));
            acquiredOutputPin = false;
        }
        pwmMode = false;
        faultProtectionEnabled = false;

        isOCEnabled = false;
        count = 0;
        processor.getPeripheralSet().removeFromActivePeripheralList(this);
    }

    private void setOCxRWriteable(boolean b) {
        if (b) {
            // Passes 0xFFFF as OCxR's write mask when b is true and 0 otherwise; this class calls
            // it only with true.
            OCxR.setWriteAndMask((long) 0xFFFF);
        } else {
            OCxR.setWriteAndMask((long) 0x0000);
        }
    }
}
