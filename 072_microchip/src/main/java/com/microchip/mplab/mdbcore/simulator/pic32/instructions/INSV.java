/*
 * Inserts bits of rs into rt where DSPControl says: pos from bits 0 to 5 and size from bits 7 to
 * 12 set the field, and the result is written back to the RT register.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.DSP;

public class INSV extends DSP_OP_rs_rt
{

    public INSV(SimulatorDataStore.InstDesc instDesc)
    {
        super(instDesc);
        instType = Opcode.InstructionType.DSP;
        instructionCyclesNeeded = 1;
    }

    @Override
    protected void Compute(int rs, int rt)
    {
        DSP dsp = m_processor.getDSP();
        int pos = dsp.getDSPControlbits(0x003F, 0);
        int size = dsp.getDSPControlbits(0x1F80, 7);
        // Example: pos 8 and size 8 give lsb 8, so the field covers bits 8 to 15.
        int lsb = pos;

        // The top bit is pos + size - 1, so size 0 gives a top bit below lsb.
        rt = dsp.Insert(rt, rs, lsb, pos + size - 1);

        m_processor.writeCoreReg(m_srcRTIdx, rt);
    }
}
