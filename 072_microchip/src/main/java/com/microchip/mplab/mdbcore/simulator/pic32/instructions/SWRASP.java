/*
 * Stores $ra (register 31) to the word at $sp (register 29) plus a sign-extended offset. If that
 * address is not a multiple of four, it reports an odd-word write error instead.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.PIC32MessageCodes;

public class SWRASP extends InstructionTypeI
{
	public static long getOP()
	{
		return MIPS16_OperationCode.getITypeOP("01001",
				"011", "01");
	}

	public SWRASP(SimulatorDataStore.InstDesc instDesc)
	{
		super(instDesc);
	}

	@Override
	protected void FetchInit(long instWord)
	{
		long offset = getOperand(InstrutionField.offset);
		Set16bitLiteralSE(offset);
	}

	@Override
	protected void Compute()
	{
		long newvalue = m_processor.readCoreReg(31); // $ra
		long sp = m_processor.readCoreReg(29); // $sp
		long addr;

		// For a 2-byte encoding the literal counts words and is scaled to bytes here. For example,
		// literal 3 with $sp 0x100 gives address 0x10C.
		if (getPCIncrement() == 2)
			addr = (sp + (GetLiteral() << 2));
		else
			addr = (sp + GetLiteral());

		if ((addr & 0x3) == 0)
			m_processor.storeRamWord(addr, newvalue);
		else
			// address is not word aligned
			m_processor.SetAddressWriteError(PIC32MessageCodes.ECoreError.ODD_WORDACCESS, addr);
		setCompleted(true);
	}
}
