/*
 * Computes this DSP instruction's result by passing the two source words to the DSP unit's
 * addh_Q31 with its third argument true, and returns the value to the base class.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.DSP;

public class ADDQH_R_W extends DSP_OP_rs_rt_rd
{

    public ADDQH_R_W(SimulatorDataStore.InstDesc id)
    {
        super(id);
    }

    @Override
    protected int Compute(int rs, int rt)
    {
        DSP dsp = m_processor.getDSP();

        return dsp.addh_Q31(rs, rt, true);
    }

}
