/*
 * Simulates a one-cycle DSP-class instruction whose result word is produced entirely by the
 * processor's DSP unit, through its PRECRQU_S_QB_PH method, from the rs and rt values that the
 * DSP_OP_rs_rt_rd base passes to Compute.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.DSP;

public class PRECRQU_S_QB_PH extends DSP_OP_rs_rt_rd {

    public PRECRQU_S_QB_PH(SimulatorDataStore.InstDesc instDesc) {
        super(instDesc);
        instType = Opcode.InstructionType.DSP;
        instructionCyclesNeeded = 1;
    }

    protected int Compute(int rs, int rt) {
        // The DSP unit is fetched from the processor on each call rather than cached, so Compute
        // always uses whatever DSP object the processor currently holds.
        DSP dsp = m_processor.getDSP();
        return dsp.PRECRQU_S_QB_PH(rs, rt);
    }
}
