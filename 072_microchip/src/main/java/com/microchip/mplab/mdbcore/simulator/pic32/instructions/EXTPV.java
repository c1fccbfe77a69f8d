/*
 * Variable-size EXTP: size is the low 5 bits of rs (0 to 31), the DSP unit's extp extracts from
 * accumulator ac, and the result goes to rt with pos left alone.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.DSP;

public class EXTPV extends DSP_OP_rs_rt_ac
{

    public EXTPV(SimulatorDataStore.InstDesc instDesc)
    {
        super(instDesc);
        SetWriteResultToReg(true);
        instType = Opcode.InstructionType.DSP;
        instructionCyclesNeeded = 1;
    }

    @Override
    protected void Compute(int rs, int rt, int ac)
    {
        DSP dsp = m_processor.getDSP();
        int size = rs & 0x001F;
        long rtValue = dsp.extp(ac, size);
        m_processor.writeCoreReg(rt, rtValue);
    }
}
