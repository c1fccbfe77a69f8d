package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.DSP;

/**
 * Shifts each byte of rt left by an amount taken from rs.
 */
public class SHLLV_QB extends DSP_OP_rs_rt_rd {
    
     public SHLLV_QB(SimulatorDataStore.InstDesc instDesc){
        super(instDesc);
        SetWriteResultToReg(true);
        instType = Opcode.InstructionType.DSP;
        instructionCyclesNeeded = 1;
    }
    
    @Override
    protected int Compute(int rs,int rt) {

        // Only the low three bits of rs count, so the shift is 0-7.
        int sa = rs & 0x7; 
        DSP dsp = m_processor.getDSP();  

        return dsp.SHLL_QB(rt, sa);
    }    
    
}//SHLLV_QB
