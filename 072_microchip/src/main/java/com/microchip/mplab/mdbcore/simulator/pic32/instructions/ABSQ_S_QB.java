/*
 * Quad-byte form. abs passes the whole 32-bit rt word to the processor DSP unit's abs_Q7 and
 * returns that result unchanged.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.DSP;

public class ABSQ_S_QB extends ABSQ_S
{

    public ABSQ_S_QB(SimulatorDataStore.InstDesc instDesc)
    {
        super(instDesc);
    }

    @Override
    protected int abs(int rt)
    {
        DSP dsp = m_processor.getDSP();
        return dsp.abs_Q7(rt);
    }
}
