/*
 * Simulates a cache instruction as a no-op: execute counts the reference and fires the write stage
 * at once, and the ALU/MDU load stage succeeds without loading anything.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class CACHE extends InstructionMIPS32
{
    public CACHE(SimulatorDataStore.InstDesc instDesc)
    {
        super(instDesc);
    }

    @Override
    public void execute(long instWord)
    {
        IncRefCount();
        //fire the write signal to complete this execution.
        Write();
    }

    @Override
    protected boolean LoadAluOrMDU()
    {
        // Nothing needs loading, so this stage reports success unconditionally.
        boolean ret = true;

        return ret;
    }

    @Override
    public void execute(long instWord1, long instWord2)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
