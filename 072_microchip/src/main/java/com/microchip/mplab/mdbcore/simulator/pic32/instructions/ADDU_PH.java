/*
 * Passes both source words to the DSP unit's addu_Q15 with its third argument false and returns
 * the packed halfword result to the DSP_OP_rs_rt_rd base class.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.DSP;

public class ADDU_PH extends DSP_OP_rs_rt_rd
{

    public ADDU_PH(SimulatorDataStore.InstDesc id)
    {
        super(id);
    }

    @Override
    protected int Compute(int rs, int rt)
    {
        DSP dsp = m_processor.getDSP();
        
        return dsp.addu_Q15(rs,rt,false);
    }
   
}
