package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

/**
 * Rounding arithmetic right shift of a word by the immediate amount sa.
 */
public class SHRA_R_W extends DSP_OP_rd_rt_sa
{
    public SHRA_R_W(SimulatorDataStore.InstDesc instDesc) {
        super(instDesc);
        SetWriteResultToReg(true);
        instType = Opcode.InstructionType.DSP;
        instructionCyclesNeeded = 1;
    }

    @Override
    protected int Compute(int rt, int sa) {

        // A zero shift must return early, because sa - 1 would be -1 and Java treats that as a
        // shift of 31.
        if (sa == 0) {
            return rt;
        }

        // shift all but the last bit, round on the bit that is shifted out last
        rt = rt >> (sa - 1);
        // Worked example: rt = -3 and sa = 1 gives -3, which is odd, so it becomes -2, and -2 >> 1
        // = -1.
        if ((rt&1) == 1) {
            rt += 1;
        }
        rt = rt >> 1;

        return rt;
    }
}
