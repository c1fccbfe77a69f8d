package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

/**
 * 16-bit halfword store. Unlike SB16 and SH32, the register fields are used as raw indices with no
 * translation.
 */
public class SH16 extends StoreMem{
    public SH16(SimulatorDataStore.InstDesc instDesc){
        super(instDesc);
        addressMask = 0x01;
    }
    
    protected void FetchInit(long instWord){
        long base   = getOperand(InstrutionField.base);
        long rt     = getOperand(InstrutionField.rt);
        long offset = getOperand(InstrutionField.offset);
        
        SetSrcRSIdx(base);
        SetDestRDIdx(rt);
        SetbitLiteral(offset);
    }
    
    @Override
    protected void storeMem(long address, long value){
        m_processor.storeRamHalfWord(address, value);
    }//storeMem
    
}//SH16
