/*
 * Simulates a one-operand DSP instruction on the DSP_OP_rd_rt base class: Compute hands the rt
 * value to the DSP unit's PRECEU_PH_QBL routine and returns the result untouched.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.DSP;

public class PRECEU_PH_QBL  extends DSP_OP_rd_rt {

    public PRECEU_PH_QBL(SimulatorDataStore.InstDesc instDesc) {
        super(instDesc);
        instType = Opcode.InstructionType.DSP;
        instructionCyclesNeeded = 1;
    }

    @Override
    protected int Compute(int rt) {
        DSP m_dsp = m_processor.getDSP();
        return m_dsp.PRECEU_PH_QBL(rt);
    }
}
