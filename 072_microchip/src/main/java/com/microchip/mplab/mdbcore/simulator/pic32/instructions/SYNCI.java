/*
 * Simulates SYNCI without touching memory or registers: execute only marks the instruction
 * completed, and LoadAluOrMDU returns true without loading anything.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class SYNCI extends InstructionMIPS32
{
	public SYNCI(SimulatorDataStore.InstDesc instDesc)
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
