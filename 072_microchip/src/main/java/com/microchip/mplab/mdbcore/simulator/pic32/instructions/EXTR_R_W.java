/*
 * Same path as the rounding-and-saturating extract without saturation: accumulator ac is shifted
 * right by shift, rounded as Q31 and written to RD.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.DSP;

public class EXTR_R_W extends DSP_OP_rt_ac_shift
{

    public EXTR_R_W(SimulatorDataStore.InstDesc instDesc)
    {
        super(instDesc);
        instType = Opcode.InstructionType.DSP;
        instructionCyclesNeeded = 1;
    }

    @Override
    protected void Compute(int shift, int rt, int ac)
    {
        DSP dsp = m_processor.getDSP();
        long acValue = dsp.getACValue(ac);
        // The shift is arithmetic, so a negative accumulator stays negative.
        acValue = acValue >> shift;
        acValue = dsp.round_Q31(acValue);
        m_processor.writeCoreReg(m_destRDIdx, acValue);
    }
}
