/*
 * Simulates a one-cycle DSP-class instruction that hands the rs and rt values to the DSP unit's
 * PRECR_QB_PH method and returns that method's word as the result.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.DSP;

public class PRECR_QB_PH extends DSP_OP_rs_rt_rd {

    public PRECR_QB_PH(SimulatorDataStore.InstDesc instDesc) {
        super(instDesc);
        instType = Opcode.InstructionType.DSP;
        instructionCyclesNeeded = 1;
    }

    protected int Compute(int rs, int rt) {
        DSP dsp = m_processor.getDSP();
        // All bit manipulation happens inside the DSP unit; this class only selects the DSP
        // instruction type and the one-cycle cost.
        return dsp.PRECR_QB_PH(rs, rt);
    }
}
