/*
 * Treats TLB Read as a no-op that only marks execution complete. setPCIncrement stores a value
 * that the overriding getPCIncrement returns in place of the inherited increment.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class TLBR extends InstructionMIPS32
{
	long pcPCIncrement;
	public TLBR(SimulatorDataStore.InstDesc instDesc)
	{
		super(instDesc);
	}

	@Override
	public void execute( long instWord)
	{
		// TLB Read.
		executionCompleted = true;
	}

	public void setPCIncrement(long value)
	{
		pcPCIncrement = value;
	}
	@Override
	public long getPCIncrement()
	{
		return pcPCIncrement;
	}
	@Override
	protected boolean LoadAluOrMDU()
	{
		return true;
	}

}
