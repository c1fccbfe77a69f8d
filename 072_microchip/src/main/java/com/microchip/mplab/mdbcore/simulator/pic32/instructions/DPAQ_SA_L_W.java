package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.DSP;

/**
 * One-cycle DSP instruction that hands rs, rt and the accumulator index to DSP.DPAQ_SA_L_W through
 * the DSP_OP_rs_rt_ac base; Compute returns nothing, so the result stays in the DSP.
 */
public class DPAQ_SA_L_W extends DSP_OP_rs_rt_ac
{
    public DPAQ_SA_L_W(SimulatorDataStore.InstDesc instDesc)
    {
        super(instDesc);
        instType = Opcode.InstructionType.DSP;
        instructionCyclesNeeded = 1;
    }

    @Override
    protected void Compute(int rs, int rt, int ac)
    {
        DSP dsp = m_processor.getDSP();
        dsp.DPAQ_SA_L_W(rs, rt, ac);
    }
}
