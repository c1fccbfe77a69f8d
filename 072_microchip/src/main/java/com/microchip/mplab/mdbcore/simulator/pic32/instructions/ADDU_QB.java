/*
 * Gets this instruction's result from the DSP unit's addu_q7 on the two source words, with the
 * third argument false, and returns it to the DSP_OP_rs_rt_rd base class.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.DSP;

public class ADDU_QB extends DSP_OP_rs_rt_rd
{

    public ADDU_QB(SimulatorDataStore.InstDesc id)
    {
        super(id);
    }

    @Override
    protected int Compute(int rs, int rt)
    {        
        DSP dsp = m_processor.getDSP();
        return dsp.addu_q7(rs, rt, false);
    }   
   
}
