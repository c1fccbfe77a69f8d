/*
 * Simulates a one-cycle DSP instruction by giving the rs and rt values and the accumulator index,
 * which the base class decoded and read, to DSP.DPAX_W_PH.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.DSP;

public class DPAX_W_PH extends DSP_OP_rs_rt_ac
{
    public DPAX_W_PH(SimulatorDataStore.InstDesc instDesc)
    {
        super(instDesc);
        instType = Opcode.InstructionType.DSP;
        instructionCyclesNeeded = 1;
    }

    @Override
    protected void Compute(int rs, int rt, int ac)
    {
        DSP dsp = m_processor.getDSP();
        // The DSP unit updates the accumulator in place; nothing is returned here.
        dsp.DPAX_W_PH(rs, rt, ac);
    }
}
