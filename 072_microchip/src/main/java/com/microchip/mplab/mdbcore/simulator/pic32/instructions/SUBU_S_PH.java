package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

/*******************************************
 * Usage: subu_s.ph  rd, rs, rt
 * <p/> SUBU_S_PH Subtract vector halfword values, with saturation
 * <p/> subu_s_ph Description: rd = [sat_u16(urs15 -  urt15) ... sat_u16(urs31
 * - urt31)]
 * Subtract the upper and lower halfwords of operands rs and rt. Place the
 * results in register rd, with saturation.
 * *****************************************
 */

public class SUBU_S_PH extends DSP_OP_rs_rt_rd {

    public SUBU_S_PH(SimulatorDataStore.InstDesc idesc) {
        super(idesc);
        SetWriteResultToReg(true);
        instType = Opcode.InstructionType.DSP;
        instructionCyclesNeeded = 1;
    }

    @Override
    protected int Compute(int rs, int rt) {
        int rd;

        // Unsigned halfword subtraction, saturated to 0..65535
        int lo = Math.max(0, (rs & 0xFFFF) - (rt & 0xFFFF));
        int hi = Math.max(0, ((rs >>> 16) & 0xFFFF) - ((rt >>> 16) & 0xFFFF));
        rd = (hi << 16) | lo;
        return rd;
    }
}
