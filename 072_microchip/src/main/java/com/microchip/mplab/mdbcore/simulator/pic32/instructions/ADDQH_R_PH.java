/*
 * Binds this instruction's descriptor to the DSP_OP_rs_rt_rd base class, which declares the
 * two-operand Compute hook that this class overrides.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class ADDQH_R_PH extends DSP_OP_rs_rt_rd
{

    public ADDQH_R_PH(SimulatorDataStore.InstDesc id)
    {
        super(id);
    }

    @Override
    protected int Compute(int rs, int rt)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }
  

    
}
