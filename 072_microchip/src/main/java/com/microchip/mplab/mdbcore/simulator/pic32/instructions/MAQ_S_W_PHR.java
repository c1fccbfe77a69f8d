/*
 * DSP instruction that adds the result of DSP.DP_S_RW_Q15(rs, rt) to accumulator ac in one cycle;
 * the sum is stored unsaturated.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.DSP;

public class MAQ_S_W_PHR extends DSP_OP_rs_rt_ac {
    public MAQ_S_W_PHR(SimulatorDataStore.InstDesc instDesc){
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
        // No saturation is applied, so a large accumulator plus product wraps within the 64-bit
        // long.
        acV = acV + dp_s_rw;
        dsp.setACValue(ac, acV);
    }
}
