/*
 * Keeps one interrupt source's flag bit registered in the interrupt handler's set that matches
 * whether the source is enabled. init finds the ENABLE and FLAG registers and their fields,
 * records the flag's address and bit mask, and attaches an observer to the enable register. Each
 * change of the enable value is mapped by determineSetType to a set type, and addToInterruptSet
 * moves the flag's address and mask from the old set to the new one. Subclasses override
 * determineSetType to choose a different set.
 */
package com.microchip.mplab.mdbcore.simulator.pic16.peripherals;

import com.microchip.mplab.mdbcore.simulator.InterruptHandler;
import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.Processor;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SFRSet;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

import java.util.List;

/**
 * Can serve as base class for an interrupt peripheral. A generic interrupt can use
 * its address and mask settings to determine whether it is enabled and where its
 * 'get there' flag is points to.
 *
 */

public class InterruptCore extends PeripheralDefault
{
    /**
     * Single-bit masks indexed by bit number, so bit 3 gives 0x08; the last entry needs the L
     * suffix because 0x80000000 does not fit in a positive int.
     */
    final long[] MASK = { 0x01, 0x02, 0x04, 0x08, 0x10, 0x20, 0x40, 0x80,
        0x100, 0x200, 0x400, 0x800, 0x1000, 0x2000, 0x4000, 0x8000,
        0x010000, 0x020000, 0x040000, 0x080000, 0x100000, 0x200000, 0x400000, 0x800000,
        0x1000000, 0x2000000, 0x4000000, 0x8000000, 0x10000000, 0x20000000, 0x40000000, 0x80000000L };
    
    /**
     * Last enable-field value seen; zero means disabled.
     */
    long currentEnable = 0;
    InterruptHandler.SetType currentSetType = InterruptHandler.SetType.NONE;
    SFR ENABLE = null;
    String fieldENABLE = null;
    String fieldFLAG = null;
    SFR FLAG = null;
    long FLAGAddress = 0;
    long FLAGMask = 0;
    SFR INTCON = null;
    InterruptHandler interruptHandler = null;
    

    public InterruptCore(String name)
    {
        super(name);
    } // ctor
    
    @Override
    public void init(SimulatorDataStore DS, SimulatorDataStore.PeriphDesc PD) 
    {
        // getField reads periphDesc and dataStore, so these inherited fields are set here before
        // any lookup.
        dataStore = DS;
        periphDesc = PD;
        name = PD.getPeriphID();
        
        Processor processor = dataStore.getProcessor();
        interruptHandler = processor.getInterruptHandler();
        SFRSet sfrSet = processor.getSFRSet();
        
        ENABLE = getSFR("ENABLE");
        FLAG = getSFR("FLAG");
        INTCON = sfrSet.getSFR("INTCON");
        
        // A null field name leaves the enable value at 0 and attaches no observer, so the source
        // stays in the NONE set.
        if (ENABLE != null) fieldENABLE = getField("ENABLE");
        if (FLAG != null) fieldFLAG = getField("FLAG");

        if (fieldENABLE != null) {
            currentEnable = ENABLE.getFieldValue(fieldENABLE);
        }

        if (fieldFLAG != null) {
            FLAGAddress = FLAG.getAddress();
            // The field's bit position selects its mask; a bit position above 31 would fall
            // outside the table.
            FLAGMask = MASK[(int)getSFRFieldDesc("FLAG", fieldFLAG).getBit()];
        }
        
        // track changes of the enable field
        if (fieldENABLE != null) {
            ENABLE.addObserver(new ENABLEObserver());
        }
    } // init
    

    private String getField(String sfr)
    {
        String retVal = null;
        SimulatorDataStore.PeriphSFRDesc sfrDesc = periphDesc.getSFRWithKey(sfr);
        if (sfrDesc != null) {
            String fieldPattern = sfrDesc.getFieldPattern();
            List<SimulatorDataStore.SFRFieldDesc> fieldList = dataStore.getSFRFieldsMatchingPattern(sfrDesc.getPattern(), fieldPattern);
            // Zero or several matching fields both yield null, so only an unambiguous match is
            // used.
            if (fieldList.size() == 1) {
                retVal = fieldList.get(0).getName();
            }
        }
        return retVal;
    }

    public void setInterruptHandler(InterruptHandler theHandler)
    {
        interruptHandler = theHandler;
    // this peripheral starts in the None interrupt set.
        interruptHandler.addAddressAndMask(currentSetType, FLAGAddress, FLAGMask);
    } // setInterruptHandler
    
    protected void addToInterruptSet(InterruptHandler.SetType newType)
    {
        // Returns at once when nothing would change or before a handler is known, so
        // removeAddressAndMask is never called without a handler.
        if (newType != currentSetType && interruptHandler != null) {
            // not in new set - remove and add to correct set
            interruptHandler.removeAddressAndMask(currentSetType, FLAGAddress, FLAGMask);
            if (newType != InterruptHandler.SetType.NONE) { // none is never entered into the list
                interruptHandler.addAddressAndMask(newType, FLAGAddress, FLAGMask);                
            }
            currentSetType = newType; 
        } 
        
    } // addToInterruptSet
    
    protected InterruptHandler.SetType determineSetType()
    {
        InterruptHandler.SetType retVal = InterruptHandler.SetType.NONE; 
        // Any nonzero enable value counts as enabled.
        if (currentEnable != 0) {
            retVal = InterruptHandler.SetType.CORE;
        }
        return retVal;
    }   
    
    // -----------------------------------------------------------------------------------
    // SFR Observer
    protected class ENABLEObserver implements SFR.SFRObserver
    {
        @Override
        public void update(SFR generator, SFREvent event, SFREventSource source)
        {
            if (event == SFR.SFRObserver.SFREvent.SFR_CHANGED) {
                long newEnable = ENABLE.getFieldValue(fieldENABLE);
                // The observer runs on every change to the register, so this check skips changes
                // to other fields of the same register. For example, enable going 0 to 1 yields
                // CORE, and the mask is removed from NONE and added to CORE.
                if (newEnable != currentEnable) {
                    currentEnable = newEnable;
                    InterruptHandler.SetType newSetType = determineSetType();
                    if (currentSetType != newSetType) {
                        // it switched to new status
                        addToInterruptSet(newSetType);
                    }
                }// newEnable
            }
        }

    } // inner class ENABLEobserver
    

} // class InterruptCore
