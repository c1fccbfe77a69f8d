/*
 * Accumulator ac, shifted right arithmetically by shift, is written to the RD register index with
 * no rounding or saturation; the whole long goes to writeCoreReg.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.DSP;

public class EXTR_W extends DSP_OP_rt_ac_shift
{

    public EXTR_W(SimulatorDataStore.InstDesc instDesc)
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
        // Example: accumulator 0x100000000 shifted by 4 gives 0x10000000.
        acValue = acValue >> shift;
        m_processor.writeCoreReg(m_destRDIdx, acValue);
    }
}
