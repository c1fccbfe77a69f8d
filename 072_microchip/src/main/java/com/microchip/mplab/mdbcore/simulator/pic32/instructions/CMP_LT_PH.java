/*
 * One-cycle DSP instruction that calls DSP.LT_Q15(rs, rt) through the DSP_OP_rs_rt base; Compute
 * returns nothing, so only the call's effect on the DSP remains.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.DSP;

public class CMP_LT_PH extends DSP_OP_rs_rt
{
    public CMP_LT_PH(SimulatorDataStore.InstDesc instDesc)
    {
        super(instDesc);
        instType = Opcode.InstructionType.DSP;
        instructionCyclesNeeded = 1;
    }

    @Override
    protected void Compute(int rs, int rt)
    {
        DSP dsp = m_processor.getDSP();
        dsp.LT_Q15(rs, rt);
    }
}
