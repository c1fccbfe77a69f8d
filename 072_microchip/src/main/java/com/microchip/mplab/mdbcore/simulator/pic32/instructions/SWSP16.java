/*
 * Stores register rt to the word at $sp (register 29) plus an offset that FetchInit has already
 * turned into bytes. Compute writes the word only when the address is a multiple of four;
 * otherwise it reports an odd-word write error.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.PIC32MessageCodes;

public class SWSP16 extends InstructionTypeI
{
	public static long getOP()
	{
		return MIPS16_OperationCode.getITypeOP("01001",
				"011", "01");
	}

	public SWSP16(SimulatorDataStore.InstDesc instDesc)
	{
		super(instDesc);
		SetWriteResultToReg(true);
	}

	@Override
	protected void FetchInit(long instWord)
	{
		long rt = getOperand(InstrutionField.rt);
		long offset = getOperand(InstrutionField.offset);
		SetSrcRSIdx(rt);
		// Shifting left by two turns the word offset into bytes, so offset 5 becomes 20. Compute
		// therefore adds the literal without scaling it again.
		SetbitLiteral( offset << 2);
	}

	@Override
	protected void Compute()
	{
		long newvalue = m_processor.readCoreReg( m_srcRSIdx); // rt
		long sp = m_processor.readCoreReg( 29); // $sp
		long addr;

		long offset = GetLiteral();
		addr =  sp + offset;
		if ((addr & 0x3) == 0)
			m_processor.storeRamWord( addr,  newvalue);
		else
			// address is not word aligned
			m_processor.SetAddressWriteError(PIC32MessageCodes.ECoreError.ODD_WORDACCESS, addr);
		setCompleted(true);
	}
}
