package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.DSP;

/**
 * Shifts an accumulator right and saturates it to a Q15 halfword, without rounding.
 */
public class EXTR_S_H extends DSP_OP_rt_ac_shift
{

    public EXTR_S_H(SimulatorDataStore.InstDesc instDesc)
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
        acValue = acValue >> shift;
        // The value is clamped to int range before the cast, so saturation sees values beyond
        // the low word as out of range.
        acValue = dsp.saturate_Q15((int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, acValue)));
        m_processor.writeCoreReg(m_destRDIdx, acValue);
    }
}
