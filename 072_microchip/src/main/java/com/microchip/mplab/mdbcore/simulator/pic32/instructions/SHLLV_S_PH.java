package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.DSP;

/**
 * Saturating halfword left shift, with the shift taken from rs.
 */
public class SHLLV_S_PH extends DSP_OP_rs_rt_rd {
    
    public SHLLV_S_PH(SimulatorDataStore.InstDesc instDesc){
        super(instDesc);
        SetWriteResultToReg(true);
        instType = Opcode.InstructionType.DSP;
        instructionCyclesNeeded = 1;
    }
    
    /**
     * 
     * Implements DSP PH:
     * 
     *  t0 = rs & 0xF;
     *  efi0 = shll16( i2w(rt) & MASK(0x0000ffff), t0);
     * 
     */
    @Override
    protected int Compute(int rs, int rt) {
        // The shift amount is limited to 0-15 by masking rs with 0xF.
        int sa = rs & 0xF; 
        DSP dsp = m_processor.getDSP(); 

        return dsp.SHLL_S_PH(rt, sa);
    }
}//SHLLV_S_PH
