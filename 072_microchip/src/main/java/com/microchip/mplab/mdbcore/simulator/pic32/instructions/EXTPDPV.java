/*
 * Variable-size form of EXTPDP: size comes from register rs instead of the encoding, then
 * extraction, pos decrement and the write to rt follow the same order.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.DSP;

public class EXTPDPV extends DSP_OP_rs_rt_ac
{

    public EXTPDPV(SimulatorDataStore.InstDesc instDesc)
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
        // Only the low 5 bits count, so size is 0 to 31; rs 0x25 gives size 5.
        int size = rs & 0x001F;
        long rtValue = dsp.extp(ac, size);
        int pos = dsp.getDSPControlbits(0x003F, 0);
        int newpos = pos - size;
        dsp.setDSPControlbits(0x003F, newpos);
        m_processor.writeCoreReg(rt, rtValue);
    }
}
