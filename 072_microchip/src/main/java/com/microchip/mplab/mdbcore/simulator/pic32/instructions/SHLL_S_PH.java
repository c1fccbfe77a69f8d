package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.DSP;

/**
 * SHLL.S.PH shift left logical with saturation on paired halfwords
 */
public class SHLL_S_PH extends DSP_OP_rd_rt_sa {
    
    /**
     * Halfword left shift with saturation, computing each half separately and packing them into
     * rd.
     */
    public SHLL_S_PH(SimulatorDataStore.InstDesc instDesc){
        super(instDesc);
        SetWriteResultToReg(true);
        instType = Opcode.InstructionType.DSP;
        instructionCyclesNeeded = 1;
    }
        
    /**
     * 
     * Implements DSP PH:
     * 
     *  rt = i2w(rt);
     *  efi0 = (SignExtended)rt;
     *  EXTRV_WbrErri( efi0 << sa ); 
     *  
     *  			and
     *  ...
     *  uint32 rt_lower_half = (uint32)(rt & MASK(0x0000ffff));
     *  ...
     *                      
     *  efi0 = (SignExtended)rt_higher_half;
     *  EXTRV_WbrErri( efi0 << sa ); 
     *
     */
     protected int Compute(int rt,int sa){

        DSP dsp = m_processor.getDSP(); 
                
        // split into two half words
        // set rhw (or left half word)
        int rhw = rt; //rt is a 32 bit integer
        rhw  &=   0xFFFF0000; //at the moment, left hand result are truncated
        // A signed shift brings the upper half down to bits 15..0. Negative halves stay
        // sign-extended.
        rhw = rhw >> 16;
     
        // get right half word
        int lhw = rt; //rt is a 32 bit integer
        // The lower half is taken with sign extension, so 0x8000 is seen as -32768 here.
        lhw  =   (short) lhw; //right hand results are truncated
        
        //rt is a 32 bit integer
        // values are filled with 0's via bit shift
        rhw <<= sa; 
        lhw <<= sa;
        
    	//check to see if left half word causes overflow
        rhw = dsp.saturate_Q15(rhw);
        
        //check to see if right half word causes overflow
        lhw = dsp.saturate_Q15(lhw);
        
        // The saturated upper half is moved to bits 31..16 and the lower half is masked to
        // 16 bits before the OR, so the halves do not overlap.
        int rd = rhw << 16;
        rd   |= (lhw & 0x0000FFFF);
        
        return rd;
    }      
    
}//SHLL_S_PH
