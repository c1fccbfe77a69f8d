/*
 * DSP instruction that adds the signed 64-bit product of rs and rt to accumulator ac, taking one
 * cycle.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.DSP;

public class MADD_DSP extends DSP_OP_rs_rt_ac {
    public MADD_DSP(SimulatorDataStore.InstDesc instDesc){
        super(instDesc);

        instType = Opcode.InstructionType.DSP;
        instructionCyclesNeeded = 1;
    }

    @Override
    protected void Compute(int rs, int rt, int ac){
        // Add the result of signed multiplication of rs and rt to the ac
        DSP dsp = m_processor.getDSP();
        // The cast widens rs before multiplying; without it the int product would wrap, e.g. 65536
        // * 65536 would give 0 instead of 4294967296.
        long result = (long) rs*rt;
        long acValue = dsp.getACValue(ac);
        acValue = (acValue + result);
        dsp.setACValue(ac, acValue);
    }
}
