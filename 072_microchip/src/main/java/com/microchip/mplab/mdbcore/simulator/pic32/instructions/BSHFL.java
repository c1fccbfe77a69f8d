/*
 * Running this class through either execute overload throws UnsupportedOperationException;
 * LoadAluOrMDU is the only method that returns normally, reporting true, and no FetchInit, Compute
 * or CheckCondition is overridden.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class BSHFL extends InstructionTypeI
{
    public BSHFL(SimulatorDataStore.InstDesc instDesc)
    {
        super(instDesc);
    }

    @Override
    public void execute(long instWord)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    protected boolean LoadAluOrMDU()
    {
        return true;
    }

    @Override
    public void execute(long instWord, long instWord1)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

}
