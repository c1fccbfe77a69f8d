/*
 * Simulates a DSP instruction by passing the rs, rt and ac arguments from the DSP_OP_rs_rt_ac base
 * class straight to the DSP unit's routine of the same name.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.DSP;

public class MULSAQ_S_W_PH extends DSP_OP_rs_rt_ac {

    public MULSAQ_S_W_PH(SimulatorDataStore.InstDesc instDesc) {
        super(instDesc);
        instType = Opcode.InstructionType.DSP;
        instructionCyclesNeeded = 1;
    }

    @Override
    protected void Compute(int rs, int rt, int ac) {
        DSP m_dsp = m_processor.getDSP();
        m_dsp.MULSAQ_S_W_PH(rs, rt, ac);
    }
}
