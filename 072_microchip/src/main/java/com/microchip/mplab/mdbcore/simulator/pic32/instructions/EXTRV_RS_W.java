/*
 * Runs the saturating, rounding accumulator extract. Compute reads accumulator ac and shifts it
 * right arithmetically by rs bits 5..0, rounding half up. It passes the result through
 * saturate_Q31 with control bit 23 and writes the returned value to the rt core register.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.DSP;

/**
 * EXTRV_RS.W
 * SYNTAX: EXTRV_RS.W rt,ac,rs
 * Description: shift the accumulator right by rs(5..0), round, saturate
 * and write the result to rt.
 */
public class EXTRV_RS_W extends DSP_OP_rs_rt_ac {
    public EXTRV_RS_W(SimulatorDataStore.InstDesc instDesc) {
        super(instDesc);
        instType = Opcode.InstructionType.DSP;
        instructionCyclesNeeded = 1;
    }

    @Override
    protected void Compute(int rsValue, int rt, int ac) {

        DSP dsp = m_processor.getDSP();
        long acValue = dsp.getACValue(ac);
        // Only bits 5..0 count, so the shift is 0..63. A zero shift takes its own branch because
        // shift - 1 would be -1, and Java treats a long shift by -1 as a shift by 63.
        int shift = rsValue & 0x3f;
        if (shift == 0) {
            long saturatedValue = dsp.saturate_Q31(acValue, 23);
            m_processor.writeCoreReg(m_srcRTIdx, saturatedValue);
        } else {
            // Shifting one bit short keeps the last bit shifted out. For -5 by 1, tempValue is -5,
            // finalResult is -3, and the set low bit gives -2.
            long tempValue = acValue >> (shift - 1);
            long finalResult = tempValue >> 1;
            dsp.saturate_Q31(finalResult, 23);
            if ((tempValue & 0x01L) == 0x01L) {
                finalResult = finalResult + 0x01L;
            }
            long saturatedValue = dsp.saturate_Q31(finalResult, 23);
            m_processor.writeCoreReg(m_srcRTIdx, saturatedValue);
        }
    }
}
