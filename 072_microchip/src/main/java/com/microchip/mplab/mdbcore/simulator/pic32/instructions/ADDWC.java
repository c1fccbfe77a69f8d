/*
 * Obtains this instruction's result from the DSP unit's addwc_Q31, applied to the two source
 * words, and hands it back to the DSP_OP_rs_rt_rd base class.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.DSP;

public class ADDWC extends DSP_OP_rs_rt_rd
{

    public ADDWC(SimulatorDataStore.InstDesc id)
    {

        super(id);
    }

    @Override
    protected int Compute(int rs, int rt)
    {
        DSP dsp = m_processor.getDSP();
        
        int rd = dsp.addwc_Q31(rs,rt);
        
         return rd;
    }
}
