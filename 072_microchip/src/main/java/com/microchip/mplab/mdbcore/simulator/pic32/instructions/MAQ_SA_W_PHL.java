package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.DSP;

/**
 * Saturating variant of the Q15 multiply-accumulate.
 */
public class MAQ_SA_W_PHL extends DSP_OP_rs_rt_ac {
    public MAQ_SA_W_PHL(SimulatorDataStore.InstDesc instDesc){
        super(instDesc);

        instType = Opcode.InstructionType.DSP;
        instructionCyclesNeeded = 1;
    }

    @Override
    protected void Compute(int rs, int rt, int ac){
        // Multiply halfword rs by Q1.15 halfword rt
        // Add the Q1.31 result to the accumulator
        // Saturate the accumulator to Q31
        DSP dsp = m_processor.getDSP();

        // The product comes from DP_S_RW_Q15 and is added to the full 64-bit accumulator value.
        long dp_s_rw = dsp.DP_S_RW_Q15(rs, rt);
        long acV = dsp.getACValue(ac);
        acV =  acV + dp_s_rw;
        // Saturation happens after the add, so an intermediate sum beyond Q31 is clamped rather
        // than wrapped.
        acV = dsp.saturate_Q31(acV);
        dsp.setACValue(ac, acV);
    }
}
