/*
 * One-cycle DSP instruction that writes its result to a register; the DSP helper's SHRA_R_QB
 * computes that result from rt and a shift amount read from rs.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.DSP;

public class SHRAV_R_QB extends DSP_OP_rs_rt_rd
{
    public SHRAV_R_QB(SimulatorDataStore.InstDesc instDesc) {
        super(instDesc);
        SetWriteResultToReg(true);
        instType = Opcode.InstructionType.DSP;
        instructionCyclesNeeded = 1;
    }

    @Override
    protected int Compute(int rs, int rt) {
        // Keeps bits 0-2 only, so sa runs 0 to 7; rs = 0x1F gives sa = 7.
        int sa = rs & 7;
        DSP dsp = m_processor.getDSP();
        int rd = dsp.SHRA_R_QB(rt, sa);

        return rd;
    }
}
