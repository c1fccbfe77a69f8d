package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.DSP;

/**
 * One-cycle DSP instruction that hands rs, rt and the accumulator index to DSP.DP_Q15 with its
 * flag false, through the DSP_OP_rs_rt_ac base; Compute returns nothing, so the result stays in
 * the DSP.
 */
public class DPAQ_S_W_PH extends DSP_OP_rs_rt_ac
{
    public DPAQ_S_W_PH(SimulatorDataStore.InstDesc instDesc)
    {
        super(instDesc);
        instType = Opcode.InstructionType.DSP;
        instructionCyclesNeeded = 1;
    }

    @Override
    protected void Compute(int rs, int rt, int ac)
    {
        DSP dsp = m_processor.getDSP();
        dsp.DP_Q15(rs, rt, ac, false);
    }
}
