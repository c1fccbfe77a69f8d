/*
 * Simulates a store-word-right. Compute adds the literal to a base register and reads the aligned
 * RAM word at that address. It then overwrites the word's upper bytes with the register's low
 * bytes, picked by the address's low two bits, stores the word back and records a trace entry.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class SWR extends InstructionTypeI
{
	public SWR(SimulatorDataStore.InstDesc instDesc)
	{
		super(instDesc);
		// These two assignments tell the inherited decoding which instruction fields to read as
		// the offset and as the base.
		if_bit0to16 = InstrutionField.offset;
		if_bit21to25 = InstrutionField.base;
	}

	@Override
	protected void Compute()
	{
		long baseAddress = m_processor.readCoreReg(GetSrcRSIdx());
		long addr = baseAddress +  GetLiteral();
		long regValue = m_processor.readCoreReg(GetDestRDIdx());
		int offset = (int)(addr & 0x3);
		long wordAddr = addr & 0xfffffffcL;
		long priorVal = m_processor.loadRamWord(wordAddr);
		long newVal = priorVal;
		// Example: address 0x1003 gives offset 3 and wordAddr 0x1000. The prior word keeps its low
		// three bytes, and the register's low byte becomes the top byte.
		switch(offset)
		{
			case 0: newVal = regValue & 0xffffffff;break;
			case 1: newVal = (priorVal & 0xff) | ((regValue & 0xffffff ) << 8);break;
			case 2: newVal = (priorVal & 0xffff) | ((regValue & 0xffff ) << 16);break;
			case 3: newVal = (priorVal & 0xffffff) | ((regValue & 0xff ) << 24);break;
		}
		
		m_processor.storeRamWord(wordAddr,newVal);
		
		
		setTraceData(addr,regValue);
	}

	@Override
	public void execute(long instWord1, long instWord2)
	{
		throw new UnsupportedOperationException("Not supported yet.");
	}
}
