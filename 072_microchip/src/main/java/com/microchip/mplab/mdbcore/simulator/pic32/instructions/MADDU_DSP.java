/*
 * DSP instruction that adds the unsigned product of rs and rt to accumulator ac, taking one cycle.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.DSP;

public class MADDU_DSP extends DSP_OP_rs_rt_ac {
    public MADDU_DSP(SimulatorDataStore.InstDesc instDesc){
        super(instDesc);

        instType = Opcode.InstructionType.DSP;
        instructionCyclesNeeded = 1;
    }

    @Override
    protected void Compute(int rs, int rt, int ac){
        // Add the result of unsigned multiplication of rs and rt to the ac
        DSP dsp = m_processor.getDSP();
        // Masking zero-extends each int, so rs = -1 is used as 4294967295; the product's 64 bits
        // are exact, though above 2^63 the long reads as negative.
        long temp1 = rs & 0xFFFFFFFFL;
        long temp2 = rt & 0xFFFFFFFFL;
        long result = temp1*temp2;
        long acValue = dsp.getACValue(ac);
        // The sum wraps silently on 64-bit overflow; there is no saturation here.
        acValue = (acValue + result);
        dsp.setACValue(ac, acValue);
    }
}
