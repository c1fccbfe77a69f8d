/*
 * One-cycle DSP instruction on rs, rt and an accumulator index, run through the DSP_OP_rs_rt_ac
 * base; its Compute only fetches the DSP unit.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class DPAQX_SA_W_PH extends DSP_OP_rs_rt_ac
{
    public DPAQX_SA_W_PH(SimulatorDataStore.InstDesc instDesc)
    {
        super(instDesc);
        instType = Opcode.InstructionType.DSP;
        instructionCyclesNeeded = 1;
    }

    @Override
    protected void Compute(int rs, int rt, int ac)
    {
        m_processor.getDSP();
    }
}
