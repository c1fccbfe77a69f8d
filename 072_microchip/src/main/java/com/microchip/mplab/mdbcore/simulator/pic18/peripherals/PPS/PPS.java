/*
 * Models peripheral pin select by linking virtual peripheral pins to physical RP pins whenever the
 * RPINR input-selection or RPOR output-selection registers change. init looks up the pin set, SFR
 * set, IOLOCK register and IOL1WAY config, then attaches one observer per input field, one per
 * RPOR register, one to IOLOCK and, if the peripheral exists, one to EECON2LOCK. Every observer
 * shares the outer updating flag, so a field write-back made inside one update is not handled
 * again by any observer. Mapping writes take effect only while the IOLOCK field reads 0; otherwise
 * the field is restored to its last accepted value. The EECON2LOCK observer decides whether IOLOCK
 * itself may change, and reset clears only the one-way lock.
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

import java.util.List;

/**
 * Description
 *   Software model of the PPS peripheral.
 *   This class is heavily platform specific, designed to work with VirtualPin objects and SimulatorData store information.
 *
 */
public class PPS extends PeripheralDefault {
    
    // ===== INNER CLASSES ===== //
    //General class to hold pin names/descriptions
    protected class InPinInfo {
        /**
         * Virtual pin name looked up in the pin set during init; entries whose pin is missing or
         * not a PinVirtual get no observer.
         */
        protected String pinName = null;
        /**
         * Field name used to find the first RPINR register that contains it, and the field the
         * RPINObserver later reads.
         */
        protected String fieldName = null;
        public String getPinName() { return pinName; }
        public String getFieldName() { return fieldName; }
        public InPinInfo(String pinName, String fieldName) {
            this.pinName = pinName;
            this.fieldName = fieldName;
        }
    }
    
    //Observer for RPIN register updates
    protected class RPINObserver implements SFR.SFRObserver {
        protected String fieldName = null;
        /**
         * Last accepted field value, seeded from the register at construction so the first write
         * is compared with the initial contents; also the value written back while IOLOCK is set.
         */
        protected long prevVal = 0;
        protected SFR sfr = null;
        protected PinVirtual virtualPin = null;
        
        public RPINObserver (SFR sfr, String fieldName, PinVirtual virtualPin) {
            this.fieldName = fieldName;
            this.sfr = sfr;
            this.virtualPin = virtualPin;
            prevVal = sfr.getFieldValue(fieldName);
        }
        
        @Override
        public void update(SFR generator, SFREvent event, SFREventSource source) {
            // updating belongs to the outer PPS and is shared by all observers, so the
            // setFieldValue write-back below cannot re-enter any observer's handling.
            if (!updating) {
                updating = true;

                if (event == SFREvent.SFR_CHANGED) {
                    //If the pins are locked, reset the register field
                    if (sfrIOLOCK.getFieldValue(fieldIOLOCK) == 0) {
                        // Reading through generator is the same register as sfr, because each
                        // observer is added only to the SFR it was built with.
                        long curVal = generator.getFieldValue(fieldName);
                        if (curVal != prevVal) {
                            // The field value is the RP pin number, so writing 5 selects the pin
                            // named RP5.
                            String pinName = "RP" + curVal;
                            Pin pin = pinSet.getPin(pinName);
                            
                            // Only a physical pin is mapped; a missing name or a virtual pin
                            // leaves the mapping as it was.
                            if (pin != null && pin instanceof PinDefault && !(pin instanceof PinVirtual)) {
                                PinDefault physicalPin = (PinDefault)pin;
                                virtualPin.mapPin(physicalPin);
                            }
                            // Recorded even when no pin was found, so the same value written again
                            // is not looked up a second time.
                            prevVal = curVal;
                        }
                    } else sfr.setFieldValue(fieldName, prevVal);
                }
                // Cleared outside the SFR_CHANGED test so other event kinds also release the
                // guard.
                updating = false;
            }
        }   
    }
    
    //Observer for RPOR register updates
    protected class RPORObserver implements SFR.SFRObserver {
        /**
         * Last accepted output-function code in the RPOR field, used both to find the virtual pin
         * to unmap and as the restore value while locked.
         */
        protected long prevVal = 0;
        protected SFR sfr = null;
        protected PinDefault pin = null;
        protected String pinName = null;
        
        public RPORObserver (SFR sfr, Pin pin, String pinName) {
            this.sfr = sfr;
            // The physical RP pin that the output function drives; every virtual output pin named
            // by a code is mapped onto or unmapped from this one pin.
            this.pin = (PinDefault)pin;
            this.pinName = pinName;
            prevVal = sfr.getFieldValue(RPOR_FIELD_NAME);
        }
        
        @Override
        public void update(SFR generator, SFREvent event, SFREventSource source) {
            if (!updating) {
                updating = true;

                if (event == SFREvent.SFR_CHANGED) {
                        //If the pins are locked, reset the register field
                        if (sfrIOLOCK.getFieldValue(fieldIOLOCK) == 0) {
                        long curVal = generator.getFieldValue(RPOR_FIELD_NAME);
                        if (curVal != prevVal) {
                            //Unmap the pin currently associated with the old val
                            String virtualPinName = dataStore.getPPSOutPinNameByCode((int)prevVal);
                            // A null name means the old code selected no output function, so there
                            // is nothing to unmap.
                            if (virtualPinName != null) {
                                // The unmap step runs before the map step so that the physical pin
                                // is never driven by the old and the new function at once.
                                Pin vPin = pinSet.getPin(virtualPinName);

                                if (vPin != null && vPin.getIsVirtual()) {
                                    PinVirtual vP = (PinVirtual)vPin;
                                    vP.unmapPin(pin);
                                }
                            }

                            //Map the newly assigned pin.
                            virtualPinName = dataStore.getPPSOutPinNameByCode((int)curVal);
                            // Example: changing the field from 3 to 7 unmaps the virtual pin named
                            // by code 3 from this RP pin, then maps the virtual pin named by code
                            // 7.
                            if (virtualPinName != null) {
                                Pin outPin = pinSet.getPin(virtualPinName);
                               
                                if (outPin != null && outPin.getIsVirtual()) {
                                    PinVirtual outVirtualPin = (PinVirtual)outPin;
                                    outVirtualPin.mapPin(pin);
                                }
                            }
                            // Updated even when neither code resolves to a pin, so later changes
                            // unmap from the right starting point.
                            prevVal = curVal;
                        }
                    } else sfr.setFieldValue(RPOR_FIELD_NAME, prevVal);
                }
                updating = false;
            }
        }   
    }
    
    //SFR Observer for IOLOCK
    protected class IOLOCKObserver implements SFR.SFRObserver {
        
        @Override
        public void update(SFR generator, SFREvent event, SFREventSource source) {
            // Both the guard and the SFR_CHANGED test are needed, because the write-back below
            // fires another change on this same register.
            if (!updating)
                if (event == SFREvent.SFR_CHANGED) {
                    updating = true;
                    long curIOLOCK = sfrIOLOCK.getFieldValue(fieldIOLOCK);
                    
                    //IOLOCK has changed.
                    if (curIOLOCK != prevIOLOCK) {
                        // ioLockLocked is true until EECON2LOCK reports UNLOCKED, so without that
                        // peripheral every IOLOCK write is reverted.
                        if (!ioLockLocked) {
                            //If IOL1WAY == 1,  we need to implement the one-way lock.
                            if (curIOLOCK == 1 && configIOL1WAY.get() == 1) {
                                //If the one-way lock has been set, we must reset the
                                //processor to clear it.
                                permanentlyLocked = true;
                            }
                            // Only an accepted value becomes the new baseline; a rejected one is
                            // overwritten by prevIOLOCK on the next line.
                            prevIOLOCK = curIOLOCK;
                        } else sfrIOLOCK .setFieldValue(fieldIOLOCK, prevIOLOCK);
                    } 
                    updating = false;
                }
           
        }
    }
    
    //Peripheral Observer for EECON2LOCK peripheral events
    protected class ObserverEECON2Lock implements Peripheral.PeripheralObserver {
        
        @Override
        public void notify(Peripheral generator, PeripheralEvent event, Object eventObject) {
            // Only lock events from EECON2LOCK change state here; other peripheral events are
            // ignored.
            if (event == PeripheralEvent.PERIPH_EVENT &&
                eventObject instanceof EECON2Lock.LockEvent) {
                switch ((EECON2Lock.LockEvent)eventObject) {
                    case LOCKED:
                        ioLockLocked = true;
                        break;
                    case UNLOCKED:
                        // Once the one-way lock is set, an unlock sequence leaves ioLockLocked
                        // true, so IOLOCK stays fixed until reset clears permanentlyLocked.
                        ioLockLocked = permanentlyLocked;
                }
            }
        }
    }
    
    // ===== MEMBER ATTRIBUTES ===== //
    //Virtual input pin names and the RPINR field names that select them.
    protected final InPinInfo[] IN_PIN_NAMES = {
        new InPinInfo("CCP1", "IC1"), 
        new InPinInfo("CCP2", "IC2"),
        new InPinInfo("CCP3", "IC3"),
        new InPinInfo("CK2", "CK2"),
        new InPinInfo("FLT0", "FLT0"),
        new InPinInfo("INT1", "INT1"),
        new InPinInfo("INT2", "INT2"),
        new InPinInfo("INT3", "INT3"),
        new InPinInfo("RX2DT2", "RX2DT2"),
        new InPinInfo("SCK2", "SCK2"),
        new InPinInfo("SDI2", "SDI2"),
        new InPinInfo("SS2", "SS2"),
        new InPinInfo("T0CKI", "T0CKI"),
        new InPinInfo("T3CKI", "T3CKI"),
        new InPinInfo("T5CKI", "T5CKI"),
        new InPinInfo("T1G", "T1G"),
        new InPinInfo("T3CKI", "T3CKI"),
        new InPinInfo("T3G", "T3G"),
        new InPinInfo("T5G", "T5G")
    };
    
    protected final String KEY_IOL1WAY = "IOL1WAY";
    protected final String KEY_IOLOCK = "IOLOCK";
    protected final String RPOR_FIELD_NAME = "RPOR";
    protected final String PATTERN_INPUT_SFR = "RPINR[0-9]*";
    
    protected Config configIOL1WAY = null;
    protected String fieldIOLOCK = null;
    /**
     * Starts true, so IOLOCK cannot change until an UNLOCKED event arrives.
     */
    protected boolean ioLockLocked = true;
    protected Peripheral periphEECON2Lock = null;
    /**
     * Set when IOLOCK goes to 1 while IOL1WAY is 1; it makes later UNLOCKED events keep
     * ioLockLocked true.
     */
    protected boolean permanentlyLocked = false;
    protected PinSet pinSet = null;
    /**
     * Last accepted IOLOCK value; a rejected write is restored to it.
     */
    protected long prevIOLOCK = 0;
    protected Processor processor = null;
    protected SFR sfrIOLOCK = null;
    protected SFRSet sfrSet = null;
    /**
     * Reentrancy guard shared by every observer of this instance.
     */
    protected boolean updating = false;
    
    // ===== CONSTRUCTOR ===== //
    public PPS(String name) {
        super(name);
    }
    
    //init
    @Override
    public void init(SimulatorDataStore ds, SimulatorDataStore.PeriphDesc pd) {
        // The superclass init must run first because dataStore and the getConfig, getSFR and
        // getFieldString lookups depend on it.
        super.init(ds, pd);
        
        processor = dataStore.getProcessor();
        pinSet = processor.getPinSet();
        sfrSet = processor.getSFRSet();
        
        configIOL1WAY = getConfig(KEY_IOL1WAY);
        sfrIOLOCK = getSFR(KEY_IOLOCK);
        fieldIOLOCK = getFieldString(KEY_IOLOCK);
        
        //Set up observers on all input pins that can be assigned.
        Pin inPin = null;
        SFR sfr = null;
        List<SimulatorDataStore.SFRDesc> sfrDescs = null;
        
        
        // Each listed virtual pin gets at most one observer, on the first RPINR register whose
        // fields include its field name.
        for (InPinInfo inPinInfo : IN_PIN_NAMES) {
            inPin = pinSet.getPin(inPinInfo.getPinName());
            if (inPin != null && inPin instanceof PinVirtual) {
                sfrDescs = dataStore.getSFRsMatchingPattern(PATTERN_INPUT_SFR, inPinInfo.getFieldName());
                // A field missing from every RPINR register leaves that input unassignable.
                if (sfrDescs != null && sfrDescs.size() > 0) {
                    //Get the corresponding SFR
                    sfr = sfrSet.getSFR(sfrDescs.get(0).getName());
                    if (sfr != null) {
                        //Set the observer on this SFR.
                        RPINObserver observer = new RPINObserver(sfr, inPinInfo.getFieldName(), (PinVirtual)inPin);
                        sfr.addObserver(observer);
                    }
                }
            }
        }
            
        //Get the SFR Descs for the output pin registers from the datastore
        sfrDescs = dataStore.getSFRsMatchingPattern("RPOR[0-9]*", RPOR_FIELD_NAME);
        
        //Read the initial state and set up the SFR observers.
        if (sfrDescs != null) {
            // Each RPOR register is taken to hold one output selection for the RP pin whose number
            // follows the "RPOR" prefix.
            for (SimulatorDataStore.SFRDesc desc : sfrDescs) {
                //Get the corresponding SFRs
                String sfrName = desc.getName();
               
                sfr = sfrSet.getSFR(desc.getName());
                
                if (sfr != null) {
                    //Get the pin name.
                    int pinNum = Integer.parseInt(sfrName.substring(4));
                    // The name after its first four characters must be all digits, since
                    // Integer.parseInt throws otherwise; for example RPOR12 gives RP12.
                    String pinName = "RP" + pinNum;
                    // The observer is added even when the pin is not found, in which case map and
                    // unmap calls receive null.
                    Pin pin = pinSet.getPin(pinName);

                    //Create an observer for this register to keep the pin assignments up to date.
                    sfr.addObserver(new RPORObserver(sfr, pin, pinName));    
                } 
            }
        } 
        
        //Set up the IOLOCK observer.
        IOLOCKObserver observer = new IOLOCKObserver();
        // sfrIOLOCK must exist, since addObserver is called on it without a null check.
        sfrIOLOCK.addObserver(observer);
        
        //Set up the EECON2LOCK observer
        periphEECON2Lock = processor.getPeripheralSet().getPeripheral("EECON2LOCK");
        // EECON2LOCK is optional; without it ioLockLocked never leaves its initial true value.
        if (periphEECON2Lock != null) {
            periphEECON2Lock.addObserver(new ObserverEECON2Lock());
        }
    }
    
    //reset
    @Override
    public void reset() {
        //Clear the permanent lock.
        permanentlyLocked = false;
    }
}
