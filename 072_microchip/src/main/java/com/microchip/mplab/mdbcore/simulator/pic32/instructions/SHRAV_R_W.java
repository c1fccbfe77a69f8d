package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

/**
 * Rounding arithmetic right shift of a word by a variable amount taken from the low five bits of
 * rs.
 */
public class SHRAV_R_W extends DSP_OP_rs_rt_rd
{
    public SHRAV_R_W(SimulatorDataStore.InstDesc instDesc) {
        super(instDesc);
        SetWriteResultToReg(true);
        instType = Opcode.InstructionType.DSP;
        instructionCyclesNeeded = 1;
    }

    @Override
    protected int Compute(int rs, int rt) {
        int sa = rs & 0x1f;

        // A zero shift must return early, because sa - 1 would be -1 and Java treats that as a
        // shift of 31.
        if (sa == 0) {
            return rt;
        }

        // shift all but the last bit, round on the bit that is shifted out last
        rt = rt >> (sa - 1);
        // Worked example: rt = 5 and sa = 1 gives 5, which is odd, so it becomes 6, and 6 >> 1 =
        // 3.
        if ((rt&1) == 1) {
            rt += 1;
        }
        rt = rt >> 1;

        return rt;
    }
}
