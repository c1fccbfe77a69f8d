/*
 * Simulates a one-cycle DSP instruction: the base class decodes rs, rt and the accumulator index,
 * reads both registers, and Compute passes them unchanged to the DSP unit's DPAU_R routine.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.DSP;

public class DPAU_H_QBR extends DSP_OP_rs_rt_ac
{
    public DPAU_H_QBR(SimulatorDataStore.InstDesc instDesc)
    {
        super(instDesc);
        instType = Opcode.InstructionType.DSP;
        instructionCyclesNeeded = 1;
    }

    @Override
    protected void Compute(int rs, int rt, int ac)
    {
        DSP dsp = m_processor.getDSP();
        // The accumulator is read and written inside the DSP unit, so this class keeps no state.
        dsp.DPAU_R(rs, rt, ac);
    }

}
