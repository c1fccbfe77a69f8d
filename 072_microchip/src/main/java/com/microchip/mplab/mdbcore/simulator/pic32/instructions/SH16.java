package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

/**
 * 16-bit halfword store. As in SB16 and SH32, the 3-bit register fields are translated to register
 * numbers.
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
        
        SetSrcRSIdx(XlatM0_16(base));
        SetDestRDIdx(XlatM0_0(rt));
        SetbitLiteral(offset);
    }
    
    @Override
    protected void storeMem(long address, long value){
        m_processor.storeRamHalfWord(address, value);
    }//storeMem
    
}//SH16
