/*
 * Keeps one interrupt source's flag bit registered with the processor's interrupt handler, in the
 * set that matches its enable bit. init resolves the ENABLE and FLAG registers to their single
 * fields, reads the starting enable value and derives the flag's address and bit mask. An observer
 * on ENABLE rereads the field on each change. determineSetType maps the value to a set, and
 * addToInterruptSet moves the address and mask from the old set to the new one. Subclasses change
 * only determineSetType.
 */
package com.microchip.mplab.mdbcore.simulator.baseline.peripherals;

import com.microchip.mplab.mdbcore.simulator.InterruptHandler;
import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.Processor;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SFRSet;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

import java.util.List;

public class InterruptCore extends PeripheralDefault {

    // single-bit mask for each bit position
    final long MASK[] = {0x01L, 0x02L, 0x04L, 0x08L, 0x10L, 0x20L, 0x40L, 0x80L, 0x100L, 0x200L, 0x400L, 0x800L, 0x1000L, 0x2000L, 0x4000L, 0x8000L, 0x10000L, 0x20000L, 0x40000L, 0x80000L, 0x100000L, 0x200000L, 0x400000L, 0x800000L, 0x1000000L, 0x2000000L, 0x4000000L, 0x8000000L, 0x10000000L, 0x20000000L, 0x40000000L, 0x80000000L};
    /**
     * Last value read from the enable field; each change is compared with it, so writing the same
     * value again does nothing.
     */
    long currentEnable = 0;
    /**
     * Set in which the flag's address and mask are now registered; starts at NONE.
     */
    InterruptHandler.SetType currentSetType = InterruptHandler.SetType.NONE;
    SFR ENABLE = null;
    String fieldENABLE = null;
    String fieldFLAG = null;
    SFR FLAG = null;
    /**
     * Address and single-bit mask that identify the flag to the handler; both stay 0 if no single
     * FLAG field was found.
     */
    long FLAGAddress = 0;
    long FLAGMask = 0;
    SFR INTCON = null;
    InterruptHandler interruptHandler = null;

    public InterruptCore(String name) {
        super(name);
    }

    @Override
    public void init(SimulatorDataStore DS, SimulatorDataStore.PeriphDesc PD) {
        // The base fields are set directly here instead of through super.init.
        dataStore = DS;
        periphDesc = PD;
        name = PD.getPeriphID();
        Processor processor = dataStore.getProcessor();
        interruptHandler = processor.getInterruptHandler();
        SFRSet sfrSet = processor.getSFRSet();
        ENABLE = getSFR("ENABLE");
        FLAG = getSFR("FLAG");
        INTCON = sfrSet.getSFR("INTCON");
        if (ENABLE != null) {
            fieldENABLE = getField("ENABLE");
        }
        if (FLAG != null) {
            fieldFLAG = getField("FLAG");
        }
        if (fieldENABLE != null) {
            currentEnable = ENABLE.getFieldValue(fieldENABLE);
        }
        if (fieldFLAG != null) {
            FLAGAddress = FLAG.getAddress();
            // The mask comes from the field's bit position: a flag at bit 5 gives MASK[5], which
            // is 0x20.
            FLAGMask = MASK[(int) getSFRFieldDesc("FLAG", fieldFLAG).getBit()];
        }
        // The enable register is observed only when exactly one enable field was found.
        if (fieldENABLE != null) {
            ENABLE.addObserver(new ENABLEObserver());
        }
    }

    /**
     * returns the name of the only field in the sfr or null. There should be
     * one field ENABLE and one field FLAG for interrupt peripherals
     */
    private String getField(String sfr) {
        SimulatorDataStore.PeriphSFRDesc sfrDesc = periphDesc.getSFRWithKey(sfr);
        if (sfrDesc != null) {
            String fieldPattern = sfrDesc.getFieldPattern();
            List<SimulatorDataStore.SFRFieldDesc> fieldList = dataStore.getSFRFieldsMatchingPattern(sfrDesc.getPattern(), fieldPattern);
            // Zero or several matching fields give null, and the caller then skips that register.
            if (fieldList.size() == 1) {
                return fieldList.get(0).getName();
            }
        }
        return null;
    }

    /**
     * Registers the flag's address and mask under whatever set type is current.
     */
    public void setInterruptHandler(InterruptHandler theHandler) {
        interruptHandler = theHandler;
        interruptHandler.addAddressAndMask(currentSetType, FLAGAddress, FLAGMask);
    }

    /**
     * Moves the flag from the current set to newType, skipping the add when newType is NONE. When
     * there is no handler or the type is unchanged, nothing happens and currentSetType keeps its
     * old value.
     */
    protected void addToInterruptSet(InterruptHandler.SetType newType) {
        if (newType != currentSetType && interruptHandler != null) {
            interruptHandler.removeAddressAndMask(currentSetType, FLAGAddress, FLAGMask);
            if (newType != InterruptHandler.SetType.NONE) {
                interruptHandler.addAddressAndMask(newType, FLAGAddress, FLAGMask);
            }
            currentSetType = newType;
        }
    }

    /**
     * A nonzero enable puts the flag in the CORE set; zero gives NONE.
     */
    protected InterruptHandler.SetType determineSetType() {
        InterruptHandler.SetType retVal = InterruptHandler.SetType.NONE;

        if (currentEnable != 0) {
            retVal = InterruptHandler.SetType.CORE;
        }
        return retVal;
    }

    /**
     * Acts only on SFR_CHANGED events, and only when the enable field differs from the cached
     * value.
     */
    protected class ENABLEObserver implements SFR.SFRObserver {

        @Override
        public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
            if (event == SFR.SFRObserver.SFREvent.SFR_CHANGED) {
                long newEnable = ENABLE.getFieldValue(fieldENABLE);
                if (newEnable != currentEnable) {
                    currentEnable = newEnable;
                    InterruptHandler.SetType newSetType = determineSetType();
                    if (currentSetType != newSetType) {
                        addToInterruptSet(newSetType);
                    }
                }
            }
        }
    }
}
