/*
 * DSP instruction that adds DSP.DP_S_RW_Q15(rs, rt) to accumulator ac in one cycle and stores the
 * sum without the saturate_Q31 step.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.DSP;

public class MAQ_S_W_PHL extends DSP_OP_rs_rt_ac {
    public MAQ_S_W_PHL(SimulatorDataStore.InstDesc instDesc){
        super(instDesc);

        instType = Opcode.InstructionType.DSP;
        instructionCyclesNeeded = 1;
    }

    @Override
    protected void Compute(int rs, int rt, int ac){
        // Multiply word rs by Q1.15 halfword rt
        // Add the Q1.31 result to the accumulator
        DSP dsp = m_processor.getDSP();
        long dp_s_rw = dsp.DP_S_RW_Q15(rs, rt);
        long acV = dsp.getACValue(ac);
        // The long sum is written back as is, so it wraps on 64-bit overflow instead of clamping
        // to Q31.
        acV = acV + dp_s_rw;
        dsp.setACValue(ac, acV);
    }
}
