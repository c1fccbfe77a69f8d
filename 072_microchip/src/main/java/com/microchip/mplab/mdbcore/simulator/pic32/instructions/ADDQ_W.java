/*
 * Adds the two source words in 32-bit int arithmetic, which wraps on overflow, writes the sum to
 * the destination register and also returns it to the base class.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class ADDQ_W extends DSP_OP_rs_rt_rd
{

    public ADDQ_W(SimulatorDataStore.InstDesc id)
    {
        super(id);
    }

    @Override
    protected int Compute(int rs, int rt)
    {

        int rd = rs + rt;
        m_processor.writeCoreReg(m_destRDIdx, rd);

        return rd;

    }

}
