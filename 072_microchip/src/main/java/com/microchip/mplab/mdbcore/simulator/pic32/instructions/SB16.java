/*
 * Simulates a compact byte store. The base and rt register fields are translated through the
 * XlatM0 helpers before they are used as register indices, and the byte is written through
 * storeRamByte.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class SB16 extends StoreMem {
    
    public SB16(SimulatorDataStore.InstDesc instDesc){
        super(instDesc);
        // A byte store has no alignment need, so no address bits are masked.
        addressMask = 0x00;
    }//constructor
    
    protected void FetchInit(long instWord){

        long base   = getOperand(InstrutionField.base);
        long rt     = getOperand(InstrutionField.rt);
        long offset = getOperand(InstrutionField.offset);
        
        // The raw encoded fields are not register numbers until they pass through these
        // translation helpers. rt and base use different helpers.
        rt   = XlatM0_0(rt);
        base = XlatM0_16(base); 
                
        SetbitLiteral(offset);
        // The base index goes into the source slot and the rt index into the destination slot,
        // where StoreMem takes them.
        SetSrcRSIdx(base);
        SetDestRDIdx(rt);
        
    }//fetchInit
    
    @Override
    protected void storeMem(long address, long value){
        m_processor.storeRamByte(address, value);     
    }//storeMem
    
}//SB16
