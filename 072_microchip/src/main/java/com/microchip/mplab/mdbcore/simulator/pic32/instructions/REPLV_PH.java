/*
 * Replicates the low halfword of rt into both halves of the result, for example rt=0xABCD1234
 * gives 0x12341234.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class REPLV_PH extends DSP_OP_rd_rt {

    public REPLV_PH(SimulatorDataStore.InstDesc instDesc) {
        super(instDesc);
        SetWriteResultToReg(true);
        instType = Opcode.InstructionType.DSP;
        instructionCyclesNeeded = 1;
    }

    @Override
    protected int Compute(int rt) {
        // Masking drops rt's upper half and leaves hw non-negative, so shifting it left by 16
        // cannot spread a sign bit.
        int hw = rt & 0x0000FFFF;
        return ((hw<<16) | hw);
    }
}
