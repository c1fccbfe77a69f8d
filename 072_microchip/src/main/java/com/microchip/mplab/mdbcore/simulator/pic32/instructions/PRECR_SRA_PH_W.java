/*
 * Packs the low halfwords of rs and rt into one word, rt's half above rs's half, after shifting
 * each half right by the sa amount.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class PRECR_SRA_PH_W extends DSP_OP_rs_rt_sa {

    public PRECR_SRA_PH_W(SimulatorDataStore.InstDesc instDesc) {
        super(instDesc);
        instType = Opcode.InstructionType.DSP;
        instructionCyclesNeeded = 1;
    }

    protected int Compute(int rs, int rt, int sa) {
        // Masking first leaves both values non-negative, so the signed shift that follows brings
        // in zeros: rs=0x0000F000 with sa=4 gives tempa=0x0F00.
        int tempa = rs & 0x0000FFFF;
        int tempb = rt & 0x0000FFFF;
        if (sa != 0) {
            tempa >>= sa;
            tempb >>=sa;
            
        }
        // Both halves are at most 0xFFFF, so they occupy separate halves of the result.
        rt = ((tempb<<16) | tempa);
        return rt;
    }
}
