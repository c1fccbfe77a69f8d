/*
 * Runs the rounding accumulator extract. Compute reads accumulator ac and shifts it right
 * arithmetically by rs bits 5..0, rounding half up. It writes the result unchanged to the rt core
 * register. With a zero shift, the raw accumulator value is written.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.DSP;

/**
 * EXTRV_R.W
 * SYNTAX: EXTRV_R.W  rt,ac,rs
 * Description: shift the accumulator right by rs(5..0), round
 * and write the result to rt.
 */
public class EXTRV_R_W extends DSP_OP_rs_rt_ac {
    public EXTRV_R_W(SimulatorDataStore.InstDesc instDesc) {
        super(instDesc);
        instType = Opcode.InstructionType.DSP;
        instructionCyclesNeeded = 1;
    }

    @Override
    protected void Compute(int rsValue, int rt, int ac) {

        DSP dsp = m_processor.getDSP();
        long acValue = dsp.getACValue(ac);
        int shift = rsValue & 0x3f;
        if (shift == 0) {
            m_processor.writeCoreReg(m_srcRTIdx, acValue);
            dsp.saturate_Q31(acValue, 23);
        } else {
            // Bit 0 of tempValue is the last bit the full shift drops, so adding it rounds half
            // up. For 7 by 2, tempValue is 3, finalResult is 1, and the result is 2.
            long tempValue = acValue >> (shift - 1);
            long finalResult = tempValue >> 1;
            dsp.saturate_Q31(finalResult, 23);
            if ((tempValue & 0x01L) == 0x01L) {
                finalResult = finalResult + 0x01L;
            }
            dsp.saturate_Q31(finalResult, 23);
            m_processor.writeCoreReg(m_srcRTIdx, finalResult);
        }
    }

}
