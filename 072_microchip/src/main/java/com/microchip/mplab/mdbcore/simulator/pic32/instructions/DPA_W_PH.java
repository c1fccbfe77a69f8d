/*
 * Simulates a one-cycle DSP instruction: the base class supplies the rs and rt values and the
 * accumulator index, and Compute passes them to the DSP unit's DP_Q15 routine.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.DSP;

public class DPA_W_PH  extends DSP_OP_rs_rt_ac
{
    public DPA_W_PH(SimulatorDataStore.InstDesc instDesc)
    {
        super(instDesc);
        instType = Opcode.InstructionType.DSP;
        instructionCyclesNeeded = 1;
    }

    @Override
    protected void Compute(int rs, int rt, int ac)
    {
        DSP dsp = m_processor.getDSP();
        // The fourth argument is false here; the DSP unit updates the accumulator itself.
        dsp.DP_Q15(rs, rt, ac, false);
    }
}
