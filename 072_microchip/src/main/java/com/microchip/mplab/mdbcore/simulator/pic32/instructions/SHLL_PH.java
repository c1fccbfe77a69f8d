package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

/**
 * SHLL.PH shift left logical on paired halfwords
 */
public class SHLL_PH extends DSP_OP_rd_rt_sa {
    
    public SHLL_PH(SimulatorDataStore.InstDesc instDesc){
        super(instDesc);
        SetWriteResultToReg(true);
        instType = Opcode.InstructionType.DSP;
        instructionCyclesNeeded = 1;
    } 
    
    /**
     * Each halfword shifts independently with zero fill. Bits pushed out of either half are lost,
     * so 0x8001 << 1 gives 0x0002 in that half.
     */
    protected int Compute(int rt,int sa){
        
        // set rhw (or left half word)
        int rhw = rt; //rt is a 32 bit integer
        // The upper halfword keeps its position, so shifting it naturally drops bits past bit 31.
        rhw  &=   0xFFFF0000; //at the moment, left hand result are truncated
        // set lhw (or right half word)
        int lhw = rt;  //rt is a 32 bit integer
        lhw  &=    0x0000FFFF; //right hand results are truncated
          
        //rt is a 32 bit integer
        // values are filled with 0's via bit shift
        rhw <<= sa; 
        lhw <<= sa;
        // This clears bits the lower half shifted past bit 15 so they don't land in the upper
        // half.
        lhw  &=    0x0000FFFF; // keep shifted bits out of the left half word
        
        int rd = rhw;
        rd   |=   lhw;
        
        return rd;
    }   
    
}//SHLL_PH
