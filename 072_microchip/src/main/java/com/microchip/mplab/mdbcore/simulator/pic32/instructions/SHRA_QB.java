/*
 * One-cycle DSP instruction that writes its result to a register; Compute hands rt and sa, as the
 * base class supplies them, straight to the DSP helper's SHRA_QB.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.DSP;

public class SHRA_QB extends DSP_OP_rd_rt_sa
{
    public SHRA_QB(SimulatorDataStore.InstDesc instDesc) {
        super(instDesc);
        SetWriteResultToReg(true);
        instType = Opcode.InstructionType.DSP;
        instructionCyclesNeeded = 1;
    }

    @Override
    protected int Compute(int rt, int sa) {
        DSP dsp = m_processor.getDSP();

        int rd;
        // sa is passed on unmasked, unlike SHRAV_QB, which keeps only three bits of rs.
        rd = dsp.SHRA_QB(rt, sa);

        return rd;
    }
}
