/*
 * Simulates a halfword store that decodes like SB32: both register fields are translated through
 * the XlatM0 helpers, the offset goes through Set16bitLiteralSE, and data is written with
 * storeRamHalfWord.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class SH32 extends StoreMem{
    
    public SH32(SimulatorDataStore.InstDesc instDesc){
        super(instDesc);
        // Only bit 0 is masked, the alignment a 16-bit access needs, the same as SH.
        addressMask = 0x01;
    } //constructor
    
    protected void FetchInit(long instWord){
        long base   = getOperand(InstrutionField.base);
        long rt     = getOperand(InstrutionField.rt);
        long offset = getOperand(InstrutionField.offset);
        
       // Encoded fields become register indices only after translation, and base and rt use
       // different helpers.
       base = XlatM0_16(base);
       rt   = XlatM0_0(rt);
       
       SetSrcRSIdx(base);
       SetDestRDIdx(rt);
       Set16bitLiteralSE(offset);
    }
    
    @Override
    protected void storeMem(long address, long value){
        m_processor.storeRamHalfWord(address, value);
    } // storeMem 
    
}//SH32
