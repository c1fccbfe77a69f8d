/*
 * Stops simulation: the single-word execute increments the reference count, halts the processor,
 * runs Write and marks the instruction completed, while the two-word execute throws
 * UnsupportedOperationException.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class BREAK extends InstructionMIPS32
{
    public BREAK(SimulatorDataStore.InstDesc instDesc)
    {
        super(instDesc);
    }

    @Override
    public void execute(long instWord)
    {
        IncRefCount();
        m_processor.SetHalted(true);
        Write();
        setCompleted(true);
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
