/*
 * One-cycle DSP instruction that writes its result to a register; the DSP helper's SHRA_PH
 * computes that result from rt and a shift amount read from rs.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.DSP;

public class SHRAV_PH extends DSP_OP_rs_rt_rd
{
    public SHRAV_PH(SimulatorDataStore.InstDesc instDesc) {
        super(instDesc);
        SetWriteResultToReg(true);
        instType = Opcode.InstructionType.DSP;
        instructionCyclesNeeded = 1;
    }

    @Override
    protected int Compute(int rs, int rt) {
        // Keeps bits 0-3 only, so sa runs 0 to 15; rs = 0x23 gives sa = 3.
        int sa = rs & 0xf;
        DSP dsp = m_processor.getDSP();
        int rd = dsp.SHRA_PH(rt, sa);

        return rd;
    }
}
