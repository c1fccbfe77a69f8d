/*
 * Reads accumulator ac, shifts it right by shift, rounds and then saturates it as Q31, and writes
 * the result to the RD register index.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.DSP;

public class EXTR_RS_W extends DSP_OP_rt_ac_shift
{

    public EXTR_RS_W(SimulatorDataStore.InstDesc instDesc)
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
        // The shift on a long keeps the sign, and rounding comes before saturation so a rounded-up
        // value can still be clamped.
        acValue = acValue >> shift;
        acValue = dsp.round_Q31(acValue);
        acValue = dsp.saturate_Q31(acValue);
        m_processor.writeCoreReg(m_destRDIdx, acValue);
    }
}
