/*
 * Simulates a one-operand DSP instruction: the DSP_OP_rd_rt base class passes the rt value to
 * Compute, which returns the DSP unit's PRECEQ_W_PHL result unchanged.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.DSP;

public class PRECEQ_W_PHL extends DSP_OP_rd_rt {

    public PRECEQ_W_PHL(SimulatorDataStore.InstDesc instDesc) {
        super(instDesc);
        instType = Opcode.InstructionType.DSP;
        instructionCyclesNeeded = 1;
    }

    @Override
    protected int Compute(int rt) {
        DSP m_dsp = m_processor.getDSP();
        return m_dsp.PRECEQ_W_PHL(rt);
    }
}
