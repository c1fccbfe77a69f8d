/*
 * Simulates a one-cycle DSP instruction by passing the rs and rt values and the accumulator index,
 * decoded and read by the base class, to DSP.DPSQ_S_W_PH.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.DSP;

public class DPSQ_S_W_PH extends DSP_OP_rs_rt_ac
{
    public DPSQ_S_W_PH(SimulatorDataStore.InstDesc instDesc)
    {
        super(instDesc);
        instType = Opcode.InstructionType.DSP;
        instructionCyclesNeeded = 1;
    }

    @Override
    protected void Compute(int rs, int rt, int ac)
    {
        DSP dsp = m_processor.getDSP();
        // The DSP unit reads and writes the accumulator; this method returns nothing.
        dsp.DPSQ_S_W_PH(rs, rt, ac);
    }
}
