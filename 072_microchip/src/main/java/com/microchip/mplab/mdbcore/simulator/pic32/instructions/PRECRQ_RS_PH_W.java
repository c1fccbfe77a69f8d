/*
 * Packs two 32-bit values into one word of two halfwords, rs in the low half and rt in the high
 * half. Before packing, each value is rounded and then saturated by the processor's DSP unit, and
 * only its top 16 bits are kept.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.DSP;

public class PRECRQ_RS_PH_W extends DSP_OP_rs_rt_rd {

    public PRECRQ_RS_PH_W(SimulatorDataStore.InstDesc instDesc) {
        super(instDesc);
        instType = Opcode.InstructionType.DSP;
        instructionCyclesNeeded = 1;
    }

    @Override
    protected int Compute(int rs, int rt) {
        // Both operands go through the same helper; only their final positions differ.
        int tempa = trunc16Sat16Round(rs);
        int tempb = trunc16Sat16Round(rt);
        // Each helper result lies in 0..0xFFFF, so shifting tempb up by 16 and ORing in tempa
        // never lets the two halves overlap.
        return (tempb << 16) | tempa;
    }

    /**
     * Rounding runs before saturation, and saturation runs before truncation, so the bits that are
     * kept come from the adjusted value.
     */
    int trunc16Sat16Round(int v) {
        DSP dsp = m_processor.getDSP();
        int ret = dsp.round_Q31(v);
        ret = dsp.saturate_Q31(ret);
        // If the DSP helpers pass 0x12345678 through unchanged, masking leaves 0x12340000 and the
        // unsigned shift yields 0x1234, with no sign extension even when bit 31 is set.
        ret &= ~0x0000FFFF;
        ret >>>= 16;
        return ret;
    }
}
