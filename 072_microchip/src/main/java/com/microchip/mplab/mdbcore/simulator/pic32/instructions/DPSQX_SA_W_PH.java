/*
 * Simulates a one-cycle DSP instruction by handing the rs, rt and accumulator operands to the
 * processor's DSP unit.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.DSP;

public class DPSQX_SA_W_PH extends DSP_OP_rs_rt_ac
{
    public DPSQX_SA_W_PH(SimulatorDataStore.InstDesc instDesc)
    {
        super(instDesc);
        instType = Opcode.InstructionType.DSP;
        instructionCyclesNeeded = 1;
    }

    @Override
    protected void Compute(int rs, int rt, int ac)
    {
        DSP dsp = m_processor.getDSP();
        // This calls the DPSQX_S_W_PH routine with true as its last argument.
        dsp.DPSQX_S_W_PH(rs, rt, ac, true);
    }
}
