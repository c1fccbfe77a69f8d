/*
 * Tracks one interrupt source and keeps its flag bit registered in the InterruptHandler set that
 * matches the source's enable bit, its priority bit and the IPEN bit of RCON. init finds the
 * registers and fields by key, caches their current values, works out the flag's address and
 * one-bit mask, and attaches SFR observers. When a watched register changes, each observer rereads
 * its field and calls determineSetType to recompute the set. If the set differs, it calls
 * addToInterruptSet to move the flag's address and mask from the old set to the new one.
 * setInterruptHandler registers under the cached set type, and subclasses override
 * determineSetType.
 */
package com.microchip.mplab.mdbcore.simulator.pic18.peripherals;

import com.microchip.mplab.mdbcore.simulator.InterruptHandler;
import com.microchip.mplab.mdbcore.simulator.InterruptHandler.SetType;
import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.Processor;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SFR.SFRObserver;
import com.microchip.mplab.mdbcore.simulator.SFRSet;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class InterruptCore extends PeripheralDefault {

    /**
     * MASK[n] equals 1L << n for n from 0 to 31; the last entry has an L suffix so it stays a
     * positive long.
     */
    final long[] MASK = { 0x1, 0x2, 0x4, 0x8, 0x10, 0x20, 0x40, 0x80, 0x100, 0x200, 0x400, 0x800, 0x1000, 0x2000, 0x4000, 0x8000, 0x10000, 0x20000, 0x40000, 0x80000, 0x100000, 0x200000, 0x400000, 0x800000, 0x1000000, 0x2000000, 0x4000000, 0x8000000, 0x10000000, 0x20000000, 0x40000000, 0x80000000L };

    /**
     * Cached field values; observers compare against them so that writes which leave a field
     * unchanged trigger no set change.
     */
    long               currentEdge         = 0;
    long               currentEnable       = 0;
    long               currentIPEN         = 0;
    /**
     * Starts at 1, so without a PRIORITY register a source with IPEN set is treated as high
     * priority.
     */
    long               currentPriority     = 1;
    /**
     * The handler set the flag is currently registered in; NONE means it is registered in none.
     */
    SetType            currentSetType      = SetType.NONE;
    SFR                EDGE                = null;
    SFR                ENABLE              = null;
    String             fieldEDGE           = null;
    String             fieldENABLE         = null;
    String             fieldFLAG           = null;
    String             fieldPRIORITY       = null;
    String             fieldIPEN           = null;
    SFR                FLAG                = null;
    long               FLAGAddress         = 0;
    long               FLAGMask            = 0;
    SFR                PRIORITY            = null;
    SFR                RCON                = null;
    InterruptHandler   interruptHandler    = null;

    public InterruptCore(String name) {
        super(name);
    }

    @Override
    public void init(SimulatorDataStore dataStore, SimulatorDataStore.PeriphDesc periphDesc) {
        super.init(dataStore, periphDesc);

        Processor processor = this.dataStore.getProcessor();
        interruptHandler = processor.getInterruptHandler();
        SFRSet    sfrSet = processor.getSFRSet();

        EDGE = getSFR("EDGE");
        ENABLE = getSFR("ENABLE");
        FLAG = getSFR("FLAG");
        PRIORITY = getSFR("PRIORITY");
        // RCON is found by fixed name rather than by key, and init reads its IPEN field directly,
        // so the device must have RCON with IPEN.
        RCON = sfrSet.getSFR("RCON");

        if (EDGE != null) {
            // The field name comes from the peripheral description entry under the same key used
            // to find the register.
            fieldEDGE = this.periphDesc.getSFRWithKey("EDGE").getFieldPattern();
        }
        if (ENABLE != null) {
            fieldENABLE = this.periphDesc.getSFRWithKey("ENABLE").getFieldPattern();
        }
        if (FLAG != null) {
            fieldFLAG = this.periphDesc.getSFRWithKey("FLAG").getFieldPattern();
        }
        if (PRIORITY != null) {
            fieldPRIORITY = this.periphDesc.getSFRWithKey("PRIORITY").getFieldPattern();
        }

        if (fieldEDGE != null) {
            currentEdge = EDGE.getFieldValue(fieldEDGE);
        }
        if (fieldENABLE != null) {
            currentEnable = ENABLE.getFieldValue(fieldENABLE);
        }
        if (fieldPRIORITY != null) {
            currentPriority = PRIORITY.getFieldValue(fieldPRIORITY);
        }

        currentIPEN = RCON.getFieldValue("IPEN");
        if (fieldFLAG != null) {
            FLAGAddress = FLAG.getAddress();
            // Converts the flag field's bit position to a mask; for a flag at bit 5, FLAGMask
            // becomes 0x20, and the bit must lie between 0 and 31.
            FLAGMask = MASK[ (int)getSFRFieldDesc("FLAG",fieldFLAG).getBit() ];
        }

        if (fieldEDGE != null) {
            // Observers are attached only for registers whose field resolved, whereas RCON gets an
            // IPEN observer unconditionally.
            EDGE.addObserver(new EDGEObserver());
        }
        if (fieldENABLE != null) {
            ENABLE.addObserver(new ENABLEObserver());
        }
        if (fieldPRIORITY != null) {
            PRIORITY.addObserver(new PRIORITYObserver());
        }
        RCON.addObserver(new IPENObserver());
    }

    /**
     * Replaces the handler obtained in init and registers the flag under currentSetType, which may
     * still be NONE at this point.
     */
    public void setInterruptHandler(InterruptHandler theHandler) {
        interruptHandler = theHandler;
        interruptHandler.addAddressAndMask(currentSetType,FLAGAddress,FLAGMask);
    }

    /**
     * Does nothing when the type is unchanged or no handler is set; otherwise it removes the old
     * entry, adds a new one unless the type is NONE, and records the new type.
     */
    protected void addToInterruptSet(SetType newType) {
        if (newType != currentSetType && interruptHandler != null) {
            interruptHandler.removeAddressAndMask(currentSetType,FLAGAddress,FLAGMask);
            if (newType != SetType.NONE) {
                interruptHandler.addAddressAndMask(newType,FLAGAddress,FLAGMask);
            }
            currentSetType = newType;
        }
    }

    /**
     * With enable 0 the result is NONE; with IPEN 1 it is HIGH_PRIORITY when priority is 1 and
     * LOW_PRIORITY otherwise; with IPEN 0 it is CORE, for example enable 1 and IPEN 0 gives CORE.
     */
    protected SetType determineSetType() {
        SetType retVal = SetType.NONE;

        if (currentEnable != 0){
            if (currentIPEN == 1) {
                if (currentPriority == 1) {
                    retVal = SetType.HIGH_PRIORITY;
                } else {
                    retVal = SetType.LOW_PRIORITY;
                }
            } else {
                retVal = SetType.CORE;
            }
        }
        return retVal;
    }

    protected class ENABLEObserver implements SFRObserver {
        @Override
        public void update(SFR generator, SFREvent event, SFREventSource source) {
            if (event == SFREvent.SFR_CHANGED) {
                long newEnable = ENABLE.getFieldValue(fieldENABLE);
                // The cache is updated before determineSetType runs, because that method reads the
                // cached fields rather than the registers.
                if (newEnable != currentEnable) {
                    currentEnable = newEnable;
                    SetType newSetType = determineSetType();
                    if (currentSetType != newSetType) {
                        addToInterruptSet(newSetType);
                    }
                }
            }
         }
    }

    protected class PRIORITYObserver implements SFRObserver {
        @Override
        public void update(SFR generator, SFREvent event, SFREventSource source) {
            if (event == SFREvent.SFR_CHANGED) {
                long newPriority = PRIORITY.getFieldValue(fieldPRIORITY);
                if (newPriority != currentPriority) {
                    currentPriority = newPriority;
                    SetType newSetType = determineSetType();
                    if (currentSetType != newSetType) {
                        addToInterruptSet(newSetType);
                    }
                }
            }
         }
    }

    /**
     * Follows the same steps as ENABLEObserver for the EDGE field, keeping currentEdge in step
     * with the register.
     */
    protected class EDGEObserver implements SFRObserver {
        @Override
        public void update(SFR generator, SFREvent event, SFREventSource source) {
            if (event == SFREvent.SFR_CHANGED) {
                long newEdge = EDGE.getFieldValue(fieldEDGE);
                if (newEdge != currentEdge) {
                    currentEdge = newEdge;
                    SetType newSetType = determineSetType();
                    if (currentSetType != newSetType) {
                        addToInterruptSet(newSetType);
                    }
                }
            }
        }
    }

    protected class IPENObserver implements SFRObserver {
        @Override
        public void update(SFR generator, SFREvent event, SFREventSource source) {
            if (event == SFREvent.SFR_CHANGED) {
                // IPEN is reread by its literal field name on any RCON change, and only a change
                // in its value triggers a recompute.
                long newIPEN = RCON.getFieldValue("IPEN");
                if (newIPEN != currentIPEN) {
                    currentIPEN = newIPEN;
                    SetType newSetType = determineSetType();
                    if (currentSetType != newSetType) {
                        addToInterruptSet(newSetType);
                    }
                }
            }
        }
    }
}
