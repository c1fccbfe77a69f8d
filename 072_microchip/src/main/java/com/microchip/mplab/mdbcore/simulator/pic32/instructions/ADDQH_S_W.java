/*
 * Gets the result of this instruction from the DSP unit's addh_Q31, called on both source words
 * with its third argument true; the value returns to DSP_OP_rs_rt_rd.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.DSP;

public class ADDQH_S_W extends DSP_OP_rs_rt_rd
{

    public ADDQH_S_W(SimulatorDataStore.InstDesc id)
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
