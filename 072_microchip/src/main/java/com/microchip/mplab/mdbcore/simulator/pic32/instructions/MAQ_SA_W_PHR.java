/*
 * Simulates a one-cycle DSP instruction that adds a value, computed by the DSP unit from rs and
 * rt, to accumulator ac, then saturates the sum and writes it back.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.DSP;

public class MAQ_SA_W_PHR extends DSP_OP_rs_rt_ac {

    public MAQ_SA_W_PHR(SimulatorDataStore.InstDesc instDesc) {
        super(instDesc);
        instType = Opcode.InstructionType.DSP;
        instructionCyclesNeeded = 1;
    }
    @Override
    protected void Compute(int rs, int rt, int ac) {
        DSP dsp = m_processor.getDSP();
        long dp_s_rw = dsp.DP_S_RW_Q15(rs, rt, (16 + ac));
        long acV = dsp.getACValue(ac);
        acV += dp_s_rw;
        // Clamps after adding, so only the saturated sum reaches the accumulator.
        acV = dsp.saturate_Q31(acV, 16 + ac);
        dsp.setACValue(ac, acV);
    }
}
