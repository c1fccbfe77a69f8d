/*
 * Hands the two source words to the DSP unit's addh_Q31 with its third argument false and returns
 * that result to the DSP_OP_rs_rt_rd base class.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.DSP;

public class ADDQH_W extends DSP_OP_rs_rt_rd
{

    public ADDQH_W(SimulatorDataStore.InstDesc id)
    {
        super(id);
    }

    @Override
    protected int Compute(int rs, int rt)
    {
        DSP dsp = m_processor.getDSP();

        return dsp.addh_Q31(rs, rt, false);
    }

}
