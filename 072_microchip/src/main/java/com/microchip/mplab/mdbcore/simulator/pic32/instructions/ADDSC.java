/*
 * Produces this instruction's result through the DSP unit's addsc_Q31, which receives both source
 * words; the returned value goes back to the DSP_OP_rs_rt_rd base class.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.DSP;

public class ADDSC extends DSP_OP_rs_rt_rd
{

    public ADDSC(SimulatorDataStore.InstDesc id)
    {
        super(id);
    }

    @Override
    protected int Compute(int rs, int rt)
    {
        DSP dsp = m_processor.getDSP();

        return dsp.addsc_Q31(rs, rt);
    }

}
