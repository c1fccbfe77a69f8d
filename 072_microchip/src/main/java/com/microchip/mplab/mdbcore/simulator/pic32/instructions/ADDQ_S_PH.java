/*
 * Computes this instruction through the DSP unit's add_Q15_R on both source words, passing true as
 * the third argument where ADDQ_PH passes false.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.DSP;

public class ADDQ_S_PH extends DSP_OP_rs_rt_rd
{

    public ADDQ_S_PH(SimulatorDataStore.InstDesc id)
    {
        super(id);
        
    }

    @Override
    protected int Compute(int rs, int rt)
    {
        DSP dsp = m_processor.getDSP();

        return dsp.add_Q15_R(rs, rt, true);
    }


}
