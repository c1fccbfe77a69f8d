/*
 * Passes the two source words to the DSP unit's addh_Q31 with its third argument true and gives
 * the resulting word back to the DSP_OP_rs_rt_rd base class.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.DSP;

public class ADDQ_S_W extends DSP_OP_rs_rt_rd
{

    public ADDQ_S_W(SimulatorDataStore.InstDesc id)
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
