/*
 * Base class for register-to-memory stores. Compute adds the literal to a base register and checks
 * the result against addressMask. If the check passes, it hands the address and register value to
 * the subclass's storeMem and records trace data for both the register and the address.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.PIC32MessageCodes;

public abstract class StoreMem extends InstructionTypeR
{
	/**
	 * Bits that must be clear in the address. With a mask of 0x3, address 0x1002 fails the check
	 * and takes the odd-word error path.
	 */
	long addressMask;

	public StoreMem(SimulatorDataStore.InstDesc instDesc)
	{
		super(instDesc);
	}
	
	@Override
	protected boolean LoadAluOrMDU()
	{
		return true;
	}

	@Override
	protected void Compute()
	{
		long baseAddress = m_processor.readCoreReg(GetSrcRSIdx());
		long addr = baseAddress + GetLiteral();
		// check address here.
		if ((addr & addressMask) == 0 && addr != 0)
		{
			long regValue = m_processor.readCoreReg(GetDestRDIdx());
			storeMem(addr, regValue);
			// magic number here for what register was modified.
			setTraceData(0xffff0000L | GetDestRDIdx(), regValue,-1,-1);
			setTraceData(addr, regValue);
		}
		else  if (addr == 0)
		{
			// null address
			m_processor.SetAddressReadError(PIC32MessageCodes.ECoreError.ERR_UNIMPLEMENTED_PERIPHACCESS,addr);
		}
		else
		{
			m_processor.SetAddressWriteError(PIC32MessageCodes.ECoreError.ODD_WORDACCESS,addr);
		}
		// The instruction is marked completed on every path, including both error paths.
		setCompleted(true);
	}


	abstract protected void storeMem(long address, long data);
	
	
}
