/*
 * Builds on the PRECR_SRA_PH_W packing: it takes the low halfwords of rs and rt, shifts each right
 * by sa, passes each through the DSP unit's round_Q31, and then packs rt's value high and rs's
 * value low.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.DSP;

public class PRECR_SRA_R_PH_W extends DSP_OP_rs_rt_sa {

    public PRECR_SRA_R_PH_W(SimulatorDataStore.InstDesc instDesc) {
        super(instDesc);
        instType = Opcode.InstructionType.DSP;
        instructionCyclesNeeded = 1;
    }

    protected int Compute(int rs, int rt, int sa) {
        DSP dsp = m_processor.getDSP();
        // Because of the mask, each half starts non-negative, and the signed shift below fills
        // with zeros.
        int tempa = rs & 0x0000FFFF;
        int tempb = rt & 0x0000FFFF;
        if (sa != 0) {
            tempa >>= sa;
            tempb >>=sa;

        }
        // Rounding happens after the shift, so round_Q31 sees the already shifted 16-bit value
        // rather than the full register.
        tempa = dsp.round_Q31(tempa);
        tempb = dsp.round_Q31(tempb);
        // The OR assumes round_Q31 leaves tempa inside the low 16 bits; any higher bits would
        // merge into rt's half.
        rt = ((tempb<<16) | tempa);
        return rt;
    }
}
