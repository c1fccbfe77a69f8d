/*
 * Base class for multi-register stores. Compute forms and checks the address the same way StoreMem
 * does, then storeMemM writes each register from the subclass's getReglist to consecutive words.
 * getReglist32 and getReglist16 map an encoded index to a row of one of the two fixed register
 * tables.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.PIC32MessageCodes;

public abstract class StoreMemM extends InstructionTypeR
{
	long addressMask;
	int reglist_index; 
	
	public StoreMemM(SimulatorDataStore.InstDesc instDesc)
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
			// No register is stored when the address is 0 or fails the mask; each of those cases
			// reports an error instead.
			storeMemM(addr);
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
		setCompleted(true);
	}

	/**
	 * Valid indexes are 2..19, mapped to reglist32[index-1]; anything else returns null, including
	 * 20..23, which would reach past the 19 rows.
	 */
	int[] getReglist32(int index)
	{
		int[] reglist = null;
		if (index>1 && index<24 && index-1 < reglist32.length)
			reglist = reglist32[index-1];
		return reglist;
	}
	/**
	 * Only indexes 1 to 3 return a list, taken as reglist16[index]; for example, 2 gives
	 * {16,17,18,31}. Any other index returns null.
	 */
	int[] getReglist16(int index)
	{
		int[] reglist = null;
		if (index>0 && index <4)
			reglist = reglist16[index];
		return reglist;
	}
	// register lists: s0.. plus $ra (31)
	int[] reglist16[] = 
		{
				{16,31},
				{16,17,31},
				{16,17,18,31},
				{16,17,18,19,31},
		};
	
	// register lists: s0..s7, fp (30) and/or $ra (31)
	int[] reglist32[] = 
		{
				{16},
				{16,17},
				{16,17,18},
				{16,17,18,19},
				{16,17,18,19,20},
				{16,17,18,19,20,21},
				{16,17,18,19,20,21,22},
				{16,17,18,19,20,21,22,23},
				{16,17,18,19,20,21,22,23,30},
				{31},
				{16,31},
				{16,17,31},
				{16,17,18,31},
				{16,17,18,19,31},
				{16,17,18,19,20,31},
				{16,17,18,19,20,21,31},
				{16,17,18,19,20,21,22,31},
				{16,17,18,19,20,21,22,23,31},
				{16,17,18,19,20,21,22,23,30,31},
		};
	
	/**
	 * Registers are written in list order to address, address+4, and so on. For example,
	 * {16,17,31} at 0x200 writes 0x200, 0x204 and 0x208.
	 */
	protected void storeMemM(long address)
	{
		// getReglist must not return null, because its length is read right away.
		int reglist[] = getReglist();
		for(int index =0;index < reglist.length;index++)
		{
			int regnumber = reglist[index];
			long regvalue = m_processor.readCoreReg(regnumber);
			m_processor.storeRamWord(address+4*index, regvalue);
		}
	}

	protected abstract int[] getReglist();

}
