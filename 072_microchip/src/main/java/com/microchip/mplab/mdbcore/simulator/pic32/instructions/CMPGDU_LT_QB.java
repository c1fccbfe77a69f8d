/*
 * One-cycle DSP instruction whose Compute returns DSP.LT_Q7(rs, rt, true) to the DSP_OP_rs_rt_rd
 * base; CMPGU_LT_QB makes the same call with false.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.DSP;

public class CMPGDU_LT_QB extends DSP_OP_rs_rt_rd
{
    public CMPGDU_LT_QB(SimulatorDataStore.InstDesc instDesc)
    {
        super(instDesc);
        instType = Opcode.InstructionType.DSP;
        instructionCyclesNeeded = 1;
    }

    @Override
    protected int Compute(int rs, int rt)
    {
        DSP dsp = m_processor.getDSP();
        // The returned value is handed back to the base class rather than written here.
        return dsp.LT_Q7(rs, rt, true);
    }
}
