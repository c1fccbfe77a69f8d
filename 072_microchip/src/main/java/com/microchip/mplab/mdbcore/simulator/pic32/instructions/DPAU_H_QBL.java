package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.DSP;

public class DPAU_H_QBL extends DSP_OP_rs_rt_ac
{
    public DPAU_H_QBL(SimulatorDataStore.InstDesc instDesc)
    {
        super(instDesc);
        instType = Opcode.InstructionType.DSP;
        instructionCyclesNeeded = 1;
    }

    @Override
    protected void Compute(int rs, int rt, int ac)
    {
        // Adds the unsigned dot product of the left two bytes of rs and rt to accumulator ac and writes it back, so the
        // accumulator keeps its previous value plus this product.
        DSP dsp = m_processor.getDSP();
        long dp_s_rw = ((long) ((rs >>> 24) & 0xFF) * ((rt >>> 24) & 0xFF))
                + ((long) ((rs >>> 16) & 0xFF) * ((rt >>> 16) & 0xFF));

        long acV = dsp.getACValue(ac);
        // Plain long addition with no saturation, so a sum past the 64-bit range wraps.
        acV += dp_s_rw;
        dsp.setACValue(ac, acV);

    }

}
