/*
 * Simulates SYNC as a no-op: execute only marks the instruction completed, and LoadAluOrMDU
 * returns true without loading any operands.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class SYNC extends InstructionMIPS32
{
	public SYNC(SimulatorDataStore.InstDesc instDesc)
	{
		super(instDesc);
	}

	@Override
	protected boolean LoadAluOrMDU()
	{
		return true;
	}

	@Override
	public void execute(long instWord)
	{
		setCompleted(true);
	}

	@Override
	public void execute(long instWord1, long instWord2)
	{
		throw new UnsupportedOperationException("Not supported yet.");
	}
}
