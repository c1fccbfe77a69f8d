/*
 * Simulates this three-register DSP instruction by passing both source words to the DSP unit's
 * add_Q15_R with its third argument false, and returns the packed result to the DSP_OP_rs_rt_rd
 * base class.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.DSP;

public class ADDQH_PH extends DSP_OP_rs_rt_rd
{

    public ADDQH_PH(SimulatorDataStore.InstDesc id)
    {
        super(id);
    }

    @Override
    protected int Compute(int rs, int rt)
    {

        DSP dsp = m_processor.getDSP();

        return dsp.add_Q15_R(rs, rt, false);
    }
   
}
