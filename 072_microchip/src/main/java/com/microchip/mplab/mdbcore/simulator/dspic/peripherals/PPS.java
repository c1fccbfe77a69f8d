package com.microchip.mplab.mdbcore.simulator.dspic.peripherals;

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

import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * Peripheral class that implements the PPS peripheral for simulation
 */
public class PPS extends PeripheralDefault {
    
    /**
     * Input functions probed for a remappable input; each one present as a virtual pin gets an
     * observer on the register field named after it plus "R", e.g. "U1RX" is watched through field
     * "U1RXR".
     */
    protected final String[] IN_PIN_NAMES = { "INT1", "INT2", "INT3", "INT4", 
            "IC1", "IC2", "IC3", "IC4", "IC5", "IC6", "IC7", "IC8", "IC9",
            "OCFA", "OCFB", "SCK1IN", "SDI1", "SS1IN", "SCK2IN", "SDI2", 
            "SS2IN", "SCK3IN", "SDI3", "SS3IN", "T1CK", "T2CK", "T3CK",
            "T4CK", "T5CK", "U1CTS", "U1RX", "U2CTS", "U2RX", "U3CTS", "U3RX",
            "U4CTS", "U4RX", "FLTA1", "FLTA2", "QEA", "QEB", "INDX" };
    
    protected static final String KEY_IOL1WAY = "IOL1WAY";
    protected static final String KEY_IOLOCK = "IOLOCK";
    protected static final String PATTERN_INPUT_SFR = "RPINR[0-9]*";
    protected static final String RPOR_FIELD_NAME = "RPOR";
    protected Config configIOL1WAY = null;
    protected String fieldIOLOCK = null;
    /**
     * Starts locked, so IOLOCK writes are refused until the OSCCONLOCK peripheral reports
     * LO_UNLOCKED; with no such peripheral IOLOCK can never be changed.
     */
    protected boolean ioLockLocked = true;
    protected Peripheral periphOSCCONLock = null;
    /**
     * Set once IOLOCK is written to 1 while IOL1WAY is 1; afterwards an unlock event leaves
     * ioLockLocked true. Only reset() clears it.
     */
    protected boolean permanentlyLocked = false;
    protected PinSet pinSet = null;
    protected long prevIOLOCK = 0L;
    protected Processor processor = null;
    protected SFR sfrIOLOCK = null;
    protected SFRSet sfrSet = null;
    /**
     * One guard shared by every observer in this class, so the write-backs made while handling a
     * change do not re-enter any observer, including the others.
     */
    protected boolean updating = false;
    
    /** This observer watches the SFR controlling a virtual pin, 
     * and updates the mappings to the virtual pin.
     */
    protected class RPINObserver implements SFR.SFRObserver {
        protected String fieldName = null;
        protected long prevVal = 0L;
        protected SFR sfr = null;
        protected PinVirtual virtualPin = null;
        
        public RPINObserver(SFR sfr, String fieldName, PinVirtual virtualPin) {
            this.fieldName = fieldName;
            this.sfr = sfr;
            this.virtualPin = virtualPin;
            // Seeded from the current field value, so a later write of that same value connects no
            // pin.
            this.prevVal = sfr.getFieldValue(fieldName);
        }
        
        public void update(SFR generator,
                SFR.SFRObserver.SFREvent event,
                SFR.SFRObserver.SFREventSource source) {
            // Skipping while another observer holds the guard drops this event entirely; the saved
            // value is not refreshed.
            if (!updating) {
                updating = true;
                if (event == SFR.SFRObserver.SFREvent.SFR_CHANGED) {
                    // A write made while IOLOCK is set is undone by writing back the last accepted
                    // value.
                    if (sfrIOLOCK.getFieldValue(fieldIOLOCK)
                            == 0L) {
                        long curVal = generator.getFieldValue(fieldName);
                        //Is current value different than old one?
                        if (curVal != prevVal) {
                            //Yes, connect the new pin, if it exists.
                            String pinName = "RP" + curVal;
                            // Selectors are tried as a remappable pin "RPn" first, then as an
                            // input-only pin "RPIn"; e.g. value 5 tries "RP5", then "RPI5".
                            Pin pin = pinSet.getPin(pinName);
                            if (pin != null) {
                                virtualPin.mapPin((PinDefault)pin);
                            } else {
                                pinName = "RPI" + curVal;
                                pin = pinSet.getPin(pinName);
                                if (pin != null) {
                                    virtualPin.mapPin((PinDefault)pin);
                                }
                            }
                            // Recorded even when no pin of either name exists, so the previous
                            // mapping stays and a repeat of this value does nothing.
                            prevVal = curVal;
                        }
                    } else {
                        sfr.setFieldValue(fieldName, prevVal);
                    }
                }
                updating = false;
            }
        }
    }
    
    /** This observer watches the SFR controlling a pin, 
     * and updates the mappings to the pin.
     */
    protected class RPORObserver implements SFR.SFRObserver {
        
        /**
         * Output function code last applied to this pin; the old function is unmapped by this code
         * before the new one is mapped.
         */
        protected long prevVal = 0L;
        protected SFR sfr = null;
        protected Pin pin = null;
        protected String pinName = null;
        protected String fieldName = null;
        
        public RPORObserver(SFR sfr, String fieldName, Pin pin, String pinName) {
            this.sfr = sfr;
            this.pin = pin;
            this.pinName = pinName;
            this.fieldName = fieldName;
            this.prevVal = sfr.getFieldValue(fieldName);
        }
        
        public void update(SFR generator,
                SFR.SFRObserver.SFREvent event,
                SFR.SFRObserver.SFREventSource source) {
            if (!updating) {
                updating = true;
                if (event == SFR.SFRObserver.SFREvent.SFR_CHANGED) {
                    if (sfrIOLOCK.getFieldValue(fieldIOLOCK)
                            == 0L) {
                        long curVal = generator.getFieldValue(fieldName);
                        //Is current value different than old one?
                        if (curVal != prevVal) {
                            //Yes, remove the pin name from the old
                            //virtual pin.
                            String virtualPinName = 
                                    dataStore.getPPSOutPinNameByCode((int)prevVal);
                            // A code with no output function name, or one naming a pin that is
                            // absent or not virtual, is skipped, so code 0 only disconnects.
                            if (virtualPinName != null) {
                                Pin vPin = pinSet.getPin(virtualPinName);
                                if ((vPin != null) && vPin.getIsVirtual()) {
                                    PinVirtual virtualPin = (PinVirtual)vPin;
                                    virtualPin.unmapPin((PinDefault)pin);
                                }
                            }
                            //Add the pin name to the new virtual pin.
                            virtualPinName =
                                    dataStore.getPPSOutPinNameByCode((int)curVal);
                            if (virtualPinName != null) {
                                Pin vPin = pinSet.getPin(virtualPinName);
                                if ((vPin != null) && vPin.getIsVirtual()) {
                                    PinVirtual virtualPin = (PinVirtual)vPin;
                                    virtualPin.mapPin((PinDefault)pin);
                                }
                            }
                            prevVal = curVal;
                        }
                    } else {
                        // Same write-back as for inputs: while IOLOCK is set the field keeps its
                        // last accepted code.
                        sfr.setFieldValue(fieldName, prevVal);
                    }
                }
                updating = false;
            }            
        }
    }
    
    /** This observer watches IOLOCK so that if it has been permanently locked
     * it cannot be unlocked.
     */
    protected class IOLOCKObserver implements SFR.SFRObserver {
        public void update(SFR generator,
                SFR.SFRObserver.SFREvent event,
                SFR.SFRObserver.SFREventSource source) {
            if ((!updating) && 
                (event == SFR.SFRObserver.SFREvent.SFR_CHANGED)) {
                updating = true;
                // prevIOLOCK starts at 0, so the first accepted change must be a write of 1.
                long curIOLOCK = sfrIOLOCK.getFieldValue(fieldIOLOCK);
                //Did the value of IOLOCK change?
                if (curIOLOCK != prevIOLOCK) {
                    //Yes
                    //Are the input pins locked?
                    if (!ioLockLocked) {
                        //No, allow IOLOCK to change.
                        if ((curIOLOCK == 1L) &&
                            (configIOL1WAY.get() == 1L)) {
                            permanentlyLocked = true;
                        }
                        prevIOLOCK = curIOLOCK;
                    } else {
                        //Yes, do not allow IOLOCK to change.
                        sfrIOLOCK.setFieldValue(fieldIOLOCK, prevIOLOCK);
                    }
                }
                updating = false;
            }            
        }
    }

    /** Observer that watches the OSCCONLOCK for lock and unlock events.
     */
    protected class ObserverOSCCONLock implements Peripheral.PeripheralObserver {
        public void notify(Peripheral generator,
                Peripheral.PeripheralObserver.PeripheralEvent event,
                Object eventObject) {
            if ((event == Peripheral.PeripheralObserver.PeripheralEvent.PERIPH_EVENT) &&
                (eventObject instanceof OSCCONLock.LockEvent)) {
                //It is the right kind of enum.
                switch ((OSCCONLock.LockEvent)eventObject) {
                    case LO_LOCKED:
                        ioLockLocked = true;
                        break;
                    case LO_UNLOCKED:
                        // An unlock event is ignored once IOLOCK was locked permanently.
                        ioLockLocked = permanentlyLocked;
                        break;
                    default:
                        break;
                }
            }
        }
    }
    
    /**
     * Creates a new PPS Object
     * @param name Name of the peripheral
     */
    public PPS(String name) {
        super(name);
    }
    
    /**
     * Initializes peripheral.  Called after device is loaded and peripheral class is created
     * @param ds Reference to the SimulatorDataStore object
     * @param pd Reference to the peripheral descriptor
     */
    public void init(SimulatorDataStore ds, SimulatorDataStore.PeriphDesc pd) {
        super.init(ds, pd);
        processor = dataStore.getProcessor();
        pinSet = processor.getPinSet();
        sfrSet = processor.getSFRSet();
        configIOL1WAY = getConfig(KEY_IOL1WAY);
        sfrIOLOCK = getSFR(KEY_IOLOCK);
        fieldIOLOCK = getFieldString(KEY_IOLOCK);
        Pin inPin = null;
        SFR sfr = null;
        ArrayList<SimulatorDataStore.SFRDesc> sfrDescs = null;
        //For each input into a peripheral that might have
        //an input map:
        for (String inPinName : IN_PIN_NAMES) {
            inPin = pinSet.getPin(inPinName);
            //If the pin exists and is virtual (has mux outputs)
            if ((inPin != null) && (inPin instanceof PinVirtual)) {
                //Find the input SFR that controls that pin:
                sfrDescs = dataStore.getSFRsMatchingPattern(PATTERN_INPUT_SFR,
                        inPinName + "R");
                //Does it exist?
                if ((sfrDescs != null) && (sfrDescs.size() > 0)) {
                    // Only the first register whose field matches the name is used.
                    sfr = sfrSet.getSFR(sfrDescs.get(0).getName());
                    if (sfr != null) {
                        //Add the watcher to watch the input mapping SFR field
                        //and set up the mapping to the virtual pin.
                        sfr.addObserver(new RPINObserver(sfr, inPinName + "R",
                                (PinVirtual)inPin));
                    }
                }
            }
        }
        //Get a list of all the RPOR SFRs.
        sfrDescs = dataStore.getSFRsMatchingPattern(RPOR_FIELD_NAME + 
                "[0-9]+",  "RP[0-9]+R");
        //Compile a pattern to recognize the pin-mapping fields.
        Pattern patternField = Pattern.compile("RP[0-9]+R");
        //If we got some:
        if (sfrDescs != null) {
            //For each SFRDesc of an output map SFR found:
            for (SimulatorDataStore.SFRDesc desc : sfrDescs) {
                //Find the RPOR SFR:
                desc.getName();
                // The descriptor's name is looked up in the live register set; descriptors with no
                // live register are skipped.
                sfr = sfrSet.getSFR(desc.getName());
                if (sfr != null) {
                    //If it is present:
                    //For each output map field on the SFR:
                    for (int f = 0; f < desc.getNumFields(); f++) {
                        //If it is RPnR:
                        String fieldName = desc.getField(f).getName();
                        // Matches field names such as "RP12R"; the digits between "RP" and "R"
                        // give the pin, here 12 and "RP12".
                        if (patternField.matcher(fieldName).matches()) {
                            //Get the number of the pin it corresponds to:
                            int pinNum = Integer.parseInt(
                                    fieldName.substring(2, fieldName.length() - 1));
                            String pinName = "RP" + pinNum;
                            Pin pin = pinSet.getPin(pinName);
                            //If the pin and SFR are present:
                            if ((pin != null) && (sfr.hasField(fieldName))) {
                                //Add the observer.
                                sfr.addObserver(
                                    new RPORObserver(sfr, fieldName, pin, pinName));
                            }
                        }
                    }
                }
            }
        }
        //Add an observer to the IOLOCK field of the SFR to watch for writes
        //that lock or unlock the IO.
        sfrIOLOCK.addObserver(new IOLOCKObserver());
        //Get the OSCCONLOCK for notifications that the output pins may be
        //changed.
        periphOSCCONLock = processor.getPeripheralSet().getPeripheral("OSCCONLOCK");
        // OSCCONLOCK is optional; without it ioLockLocked keeps its initial true value.
        if (periphOSCCONLock != null) {
            //Add an observer to the OSCCONLOCK
            periphOSCCONLock.addObserver(new ObserverOSCCONLock());
        }
    }
    
    /** Sets the IOLOCK permanently locked boolean to False
     */
    public void reset() {
        // Only the permanent flag is cleared; the lock state and saved register values are kept.
        this.permanentlyLocked = false;
    }
    
}
