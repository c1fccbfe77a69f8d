/*
 * Simulates a one-cycle DSP instruction by handing the rs, rt and accumulator operands to the
 * processor's DSP unit.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.DSP;

public class DPAQX_S_W_PH extends DSP_OP_rs_rt_ac
{
    public DPAQX_S_W_PH(SimulatorDataStore.InstDesc instDesc)
    {
        super(instDesc);
        instType = Opcode.InstructionType.DSP;
        instructionCyclesNeeded = 1;
    }

    @Override
    protected void Compute(int rs, int rt, int ac)
    {
        DSP dsp = m_processor.getDSP();
        // The DSP routine receives false as its last argument.
        dsp.DPAQX_S_W_PH(rs, rt, ac, false);
    }
}
