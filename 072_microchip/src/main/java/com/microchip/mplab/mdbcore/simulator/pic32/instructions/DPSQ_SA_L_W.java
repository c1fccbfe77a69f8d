package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.DSP;

public class DPSQ_SA_L_W extends DSP_OP_rs_rt_ac
{
    public DPSQ_SA_L_W(SimulatorDataStore.InstDesc instDesc)
    {
        super(instDesc);
        instType = Opcode.InstructionType.DSP;
        instructionCyclesNeeded = 1;
    }

    @Override
    protected void Compute(int rs, int rt, int ac)
    {
        // This class calls DSP.DPSQ_S_W_PH, the same routine DPSQ_S_W_PH uses, so both give
        // identical results.
        DSP dsp = m_processor.getDSP();
        dsp.DPSQ_S_W_PH(rs, rt, ac);
    }
}
