/*
 * Runs EXTP through the shared rt/ac/size DSP form: Compute hands accumulator ac and size to the
 * DSP unit's extp and writes the returned value to core register rt, leaving DSPControl pos
 * untouched.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.DSP;

public class EXTP extends DSP_OP_rt_ac_size
{

    public EXTP(SimulatorDataStore.InstDesc instDesc)
    {
        super(instDesc);
        instType = Opcode.InstructionType.DSP;
        instructionCyclesNeeded = 1;
    }

    @Override
    protected void Compute(int size, int rt, int ac)
    {
        DSP dsp = m_processor.getDSP();
        long rtValue = dsp.extp(ac, size);
        m_processor.writeCoreReg(rt, rtValue);
    }
}
