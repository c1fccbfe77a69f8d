/*
 * Simulates a one-cycle DSP instruction: the shared base class decodes rs, rt and the accumulator
 * index and reads both registers, then Compute passes everything on to the DSP unit.
 */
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
        // This class calls DSP.DPSQ_SA_L_W, the routine for the saturating 32-bit fractional
        // dot-product-subtract.
        DSP dsp = m_processor.getDSP();
        // Both values arrive as 32-bit ints already read from the core registers, and the DSP unit
        // updates accumulator ac in place, so this class keeps no state.
        dsp.DPSQ_SA_L_W(rs, rt, ac);
    }
}
