/*
 * Simulates a byte store. StoreMem supplies the address calculation, and this class sets the
 * decode step and the byte-wide memory write.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class SB extends StoreMem {
    
    public SB(SimulatorDataStore.InstDesc instDesc){
        super(instDesc);
        // A mask of zero means no low address bits are checked, since a byte store can use any
        // address.
        addressMask = 0x00;
    }
    
    protected void FetchInit(long instWord){
	FetchInit_BASE_RT_OFFSET_Rxy(0);
    }
    
    @Override
    protected void storeMem(long address, long value){
        m_processor.storeRamByte(address, value); // no need for address mask
    } // storeMem
}
