/*
 * Simulates SYSCALL: the one-word execute raises processor exception code 8 and marks the
 * instruction completed. LoadAluOrMDU loads no operands before returning true.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class SYSCALL extends InstructionMIPS32
{
	public SYSCALL(SimulatorDataStore.InstDesc instDesc)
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
		// system call exception
		m_processor.SetException(8);
		setCompleted(true);
	}

	@Override
	public void execute(long instWord1, long instWord2)
	{
		throw new UnsupportedOperationException("Not supported yet.");
	}
}
