/*
 * Treats TLB Write Random as a no-op that only marks execution complete. setPCIncrement just
 * records its argument in pcPCIncrement.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class TLBWR extends InstructionMIPS32
{
	long pcPCIncrement;
	public TLBWR(SimulatorDataStore.InstDesc instDesc)
	{
		super(instDesc);
	}

	@Override
	public void execute( long instWord)
	{
		// TLB Write Random
		executionCompleted = true;
	}
	public void setPCIncrement(long value)
	{
		pcPCIncrement = value;
	}

	@Override
	protected boolean LoadAluOrMDU()
	{
		return true;
	}
}
