/*
 * Simulates a one-cycle DSP instruction by passing the rs and rt values and the accumulator index,
 * decoded and read by the base class, to the DSP unit's DPSX_W routine.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.DSP;

public class DPSX_W_PH  extends DSP_OP_rs_rt_ac
{
    public DPSX_W_PH(SimulatorDataStore.InstDesc instDesc)
    {
        super(instDesc);
        instType = Opcode.InstructionType.DSP;
        instructionCyclesNeeded = 1;
    }

    @Override
    protected void Compute(int rs, int rt, int ac)
    {
        DSP dsp = m_processor.getDSP();
        // All arithmetic and the accumulator write happen inside the DSP unit.
        dsp.DPSX_W(rs, rt, ac);
    }
}
