package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.DSP;

/**
 * Shifts each halfword of rt left by the low bits of rs.
 */
public class SHLLV_PH extends DSP_OP_rs_rt_rd {
    
    public SHLLV_PH(SimulatorDataStore.InstDesc instDesc){
        super(instDesc);
        SetWriteResultToReg(true);
        instType = Opcode.InstructionType.DSP;
        instructionCyclesNeeded = 1;
    }     
    
    /**
     * Implements DSP PH:
     * 
     *  t0 = rs & 0xF;
     *  efi0 = shll16( i2w(rt) , t0);
     *  
     */
    @Override
    protected int Compute(int rs, int rt) {

        // Only rs bits 3..0 are used, so rs=17 shifts by 1.
        int sa = rs & 0xF; 
        DSP dsp = m_processor.getDSP();        

        return dsp.SHLL_PH(rt, sa);
    }    
}//SHLLV_PH
