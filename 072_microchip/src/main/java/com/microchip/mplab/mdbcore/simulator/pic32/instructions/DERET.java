/*
 * Simulates DERET as an immediate no-op: execute only marks the instruction completed, and the
 * ALU/MDU load stage always succeeds.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class DERET extends InstructionMIPS32
{
    public DERET(SimulatorDataStore.InstDesc instDesc)
    {
        super(instDesc);
    }

    @Override
    public void execute(long instWord)
    {
        executionCompleted = true;
    }

    @Override
    protected boolean LoadAluOrMDU()
    {
        return true;
    }
}
