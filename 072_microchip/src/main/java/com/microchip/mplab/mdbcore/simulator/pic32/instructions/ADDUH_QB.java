/*
 * Computes this quad-byte instruction by passing both source words to the DSP unit's adduh_q7 with
 * its third argument false, and returns the result to the DSP_OP_rs_rt_rd base class.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.DSP;

public class ADDUH_QB extends DSP_OP_rs_rt_rd
{

    public ADDUH_QB(SimulatorDataStore.InstDesc id)
    {
        super(id);
    }

    @Override
    protected int Compute(int rs, int rt)
    {
        DSP dsp = m_processor.getDSP();

        return dsp.adduh_q7(rs, rt, false);
    }

}
