/*
 * One-cycle DSP instruction that calls DSP.EQ_Q7(rs, rt, true) through the DSP_OP_rs_rt base;
 * unlike the CMPGU variants, Compute returns nothing, so only the call's effect on the DSP
 * remains.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.DSP;

public class CMPU_EQ_QB extends DSP_OP_rs_rt
{
    public CMPU_EQ_QB(SimulatorDataStore.InstDesc instDesc)
    {
        super(instDesc);
        instType = Opcode.InstructionType.DSP;
        instructionCyclesNeeded = 1;
    }

    @Override
    protected void Compute(int rs, int rt)
    {
        DSP dsp = m_processor.getDSP();
        dsp.EQ_Q7(rs, rt, true);
    }
}
