/*
 * Packs the upper halfwords of two registers into one word, with rt's upper half kept in the high
 * half and rs's upper half moved into the low half.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class PRECRQ_PH_W extends DSP_OP_rs_rt_rd {

    public PRECRQ_PH_W(SimulatorDataStore.InstDesc instDesc) {
        super(instDesc);
        instType = Opcode.InstructionType.DSP;
        instructionCyclesNeeded = 1;
    }

    protected int Compute(int rs, int rt) {
        // For rt=0xAAAA1111 and rs=0xBBBB2222 the result is 0xAAAABBBB; the unsigned shift keeps
        // rs's sign bit from spreading into the high half.
        return ((rt&~0x0000FFFF) | ((rs&~0x0000FFFF)>>>16));
    }
}
