/*
 * Completes in a single execute call without touching registers, and reports the PC step last
 * passed to setPCIncrement.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class NOP extends InstructionMIPS32
{
	/**
	 * Stays 0 until setPCIncrement is called, so getPCIncrement returns 0 by default.
	 */
	long pcPCIncrement;

	public NOP(SimulatorDataStore.InstDesc i)
	{
		super(i);
	}

        @Override
	public void execute(long ThisOpCode)
	{
		executionCompleted = true;
	}

	public void setPCIncrement(long value) {
		pcPCIncrement = value;
	}

	@Override
	public long getPCIncrement() { return pcPCIncrement; }
	
	@Override
	protected boolean LoadAluOrMDU() {
		return true;
	}
}
