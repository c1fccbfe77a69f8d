/*
 * Simulates a halfword store. StoreMem supplies the address calculation, and this class sets the
 * decode step and the 16-bit memory write.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class SH extends StoreMem {

    public SH(SimulatorDataStore.InstDesc instDesc){
        super(instDesc);
        // The mask 0x01 selects the lowest address bit. An odd address such as 0x1001 gives a
        // nonzero masked value, while 0x1000 gives zero.
        addressMask = 0x01;
    }
    
    protected void FetchInit(long instWord){
	FetchInit_BASE_RT_OFFSET_Rxy(1);
    }
    
    @Override
    protected void storeMem(long address, long value){
        m_processor.storeRamHalfWord(address, value);     
    } // storeMem    
    
}
