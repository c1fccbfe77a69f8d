package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.DSP;

public class DPAQ_SA_L_W extends DSP_OP_rs_rt_ac
{
    public DPAQ_SA_L_W(SimulatorDataStore.InstDesc instDesc)
    {
        super(instDesc);
        instType = Opcode.InstructionType.DSP;
        instructionCyclesNeeded = 1;
    }

    @Override
    protected void Compute(int rs, int rt, int ac)
    {
        // ac += the Q31 by Q31 fractional product doubled to Q63; -1 times -1 and a result past
        // the 64-bit range saturate and set the accumulator's overflow flag.
        DSP dsp = m_processor.getDSP();
        long acV = dsp.getACValue(ac);
        long dotp = ((long) rs * rt) << 1;
        if (rs == Integer.MIN_VALUE && rt == Integer.MIN_VALUE) {
            dotp = Long.MAX_VALUE;
            dsp.setDSPControlbit(DSP.BS_outflag + ac, 1);
        }
        long value = acV + dotp;
        if (((acV ^ value) & (dotp ^ value)) < 0) {
            value = (acV < 0) ? Long.MIN_VALUE : Long.MAX_VALUE;
            dsp.setDSPControlbit(DSP.BS_outflag + ac, 1);
        }
        dsp.setACValue(ac, value);
    }
}
