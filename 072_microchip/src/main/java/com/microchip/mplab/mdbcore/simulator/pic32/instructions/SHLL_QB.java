/*
 * Simulates a left shift of four bytes by an immediate amount. The work is delegated to the DSP
 * unit's SHLL_QB helper, the same helper SHLLV_QB calls with a register-supplied amount.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.DSP;

/**
 * SHLL.QB shift left logical on four 8-bit bytes
 */
public class SHLL_QB extends DSP_OP_rd_rt_sa {
    
    public SHLL_QB(SimulatorDataStore.InstDesc instDesc){
        super(instDesc);
        SetWriteResultToReg(true);
        instType = Opcode.InstructionType.DSP;
        instructionCyclesNeeded = 1;
    }     
    
    /**
     * sa arrives from the DSP_OP_rd_rt_sa decode and is passed to the helper unmasked.
     */
    protected int Compute(int rt,int sa){
        DSP dsp = m_processor.getDSP();         
        return dsp.SHLL_QB(rt, sa);
    }
    
}//SHLL_QB
