/*
 * Runs the plain accumulator extract. Compute reads accumulator ac, shifts it right arithmetically
 * by rs bits 5..0, and writes that value to the rt core register. The arithmetic shift keeps the
 * sign, so -8 by 2 gives -2.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.DSP;

/**
 * EXTRV.W
 * Description: shift the accumulator right by rs(5..0) and write the result to rt.
 */
public class EXTRV_W extends DSP_OP_rs_rt_ac {

    public EXTRV_W(SimulatorDataStore.InstDesc instDesc) {
        super(instDesc);
        instType = Opcode.InstructionType.DSP;
        instructionCyclesNeeded = 1;
    }

    @Override
    protected void Compute(int rsValue, int rt, int ac) {

        DSP dsp = m_processor.getDSP();
        long acValue = dsp.getACValue(ac);
        // The mask limits the shift to 0..63. Zero needs its own branch because shift - 1 would
        // otherwise be -1, which Java treats as a shift by 63.
        int shift = rsValue & 0x3f;
        if (shift == 0) {
            m_processor.writeCoreReg(m_srcRTIdx, acValue);
            dsp.saturate_Q31(acValue, 23);
        } else {
            // Splitting the shift into shift - 1 plus one more step gives the same value as a
            // single shift by the full amount.
            long tempValue = acValue >> (shift - 1);
            long finalResult = tempValue >> 1;
            m_processor.writeCoreReg(m_srcRTIdx, finalResult);
            if ((tempValue & 0x01L) == 0x01L) {
                finalResult = finalResult + 0x01L;
            }
            dsp.saturate_Q31(finalResult, 23);
        }
    }

}
