/*
 * Simulates a byte store with the same register translation as SB16. The offset goes through
 * Set16bitLiteralSE instead of SetbitLiteral, and the byte is written through storeRamByte.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class SB32 extends StoreMem {
    
    public SB32(SimulatorDataStore.InstDesc instDesc){
        super(instDesc);
        // No address bits are masked, because bytes need no alignment.
        addressMask = 0x00;
    }//constructor
    
    protected void FetchInit(long instWord) {

        long base   = getOperand(InstrutionField.base);
        long rt     = getOperand(InstrutionField.rt);
        long offset = getOperand(InstrutionField.offset);

        rt   = XlatM0_0(rt);
        base = XlatM0_16(base);

        // This offset setter is the one difference from SB16's decode; base and rt are translated
        // exactly as there.
        Set16bitLiteralSE(offset);
        SetSrcRSIdx(base);
        SetDestRDIdx(rt);

    }//fetchInit

    @Override
    protected void storeMem(long address, long value) {
        m_processor.storeRamByte(address, value);
    }//storeMem
    
}//SB32
