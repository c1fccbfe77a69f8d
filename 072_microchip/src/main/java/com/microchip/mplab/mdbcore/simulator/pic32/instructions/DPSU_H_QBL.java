/*
 * Simulates a one-cycle DSP instruction: the base class supplies the rs and rt values and the
 * accumulator index, and Compute passes them to the DSP unit's DPSU_L routine.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.DSP;

public class DPSU_H_QBL extends DSP_OP_rs_rt_ac
{
    public DPSU_H_QBL(SimulatorDataStore.InstDesc instDesc)
    {
        super(instDesc);
        instType = Opcode.InstructionType.DSP;
        instructionCyclesNeeded = 1;
    }

    @Override
    protected void Compute(int rs, int rt, int ac)
    {
        DSP dsp = m_processor.getDSP();
        // The accumulator is updated in place by the DSP unit.
        dsp.DPSU_L(rs, rt, ac);
    }
}
