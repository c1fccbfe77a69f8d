/*
 * Treats TLB Probe as a no-op that only marks execution complete. setPCIncrement just records its
 * argument in pcPCIncrement.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class TLBP extends InstructionMIPS32
{
	long pcPCIncrement;
	public TLBP(SimulatorDataStore.InstDesc instDesc)
	{
		super(instDesc);
	}

	@Override
	public void execute( long instWord)
	{
		// TLB Probe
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
