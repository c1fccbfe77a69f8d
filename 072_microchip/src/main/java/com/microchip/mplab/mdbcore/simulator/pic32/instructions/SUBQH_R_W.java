package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

/**
 * ********************************************
 * <li>SUBQH_R_W Subtract Q31 elements, round &amp; no saturation.
 * <li>Description: rd = (rs - rt) / 2
 * <li>The operands, rs and rt, are interpreted as Q31 numbers.
 * <li>Subtract them, dividing the result by 2. The 32 bits of the result are
 * placed in register rd. Rounding is employed.
 *******************************************
 */
public class SUBQH_R_W extends DSP_OP_rs_rt_rd {

    public SUBQH_R_W(SimulatorDataStore.InstDesc idesc) {
        super(idesc);
        SetWriteResultToReg(true);
        instType = Opcode.InstructionType.DSP;
        instructionCyclesNeeded = 1;
    }

    @Override
    protected int Compute(int rs, int rt) {
        int rd;

        // The subtraction is done in 64 bits so it cannot wrap, for example 0x7fffffff - 0x80000000
        // keeps its true positive value before halving.
        long diff = (long) rs - (long) rt;
        // Round by adding one half LSB before the shift drops the low bit.
        rd = (int) ((diff + 1) >> 1);
        return rd;
    }
}
