/*
 * Like EXTP, but after extracting it lowers the DSPControl pos field by size.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.DSP;

public class EXTPDP extends DSP_OP_rt_ac_size
{

    public EXTPDP(SimulatorDataStore.InstDesc instDesc)
    {
        super(instDesc);
        instType = Opcode.InstructionType.DSP;
        instructionCyclesNeeded = 1;
    }

    @Override
    protected void Compute(int size, int rt, int ac)
    {
        DSP dsp = m_processor.getDSP();
        long rtValue = dsp.extp(ac, size);
        // Extraction happens before pos is read and lowered, so extp sees the old pos; example:
        // pos 20 and size 7 give newpos 13, stored under mask 0x003F.
        int pos = dsp.getDSPControlbits(0x003F, 0);
        int newpos = pos - size;
        dsp.setDSPControlbits(0x003F, newpos);
        m_processor.writeCoreReg(rt, rtValue);
    }
}
