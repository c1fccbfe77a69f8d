package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.PIC32MessageCodes;

public class SWSP extends InstructionTypeI
{
	public static long getOP()
	{
		return MIPS16_OperationCode.getITypeOP("01001", "011",
				"01");
	}

	public SWSP(SimulatorDataStore.InstDesc instDesc)
	{
		super(instDesc);
		SetWriteResultToReg(true);
	}

	@Override
	protected void FetchInit(long instWord)
	{
		// Without microMIPS the MIPS16 rx field is mapped through Xlat to a core register; the
		// microMIPS path takes rt from bits 5..9 directly.
		if (!m_processor.micromips_supported())
		{
			long rx = getOperand(InstrutionField.rx);
			long offset = getOperand(InstrutionField.offset);
			SetSrcRSIdx(Xlat(rx));
			Set16bitLiteralSE(offset);
		}
		else// micromips
		{
			long rt = (instWord & 0x03e0) >> 5;
			long offset = (instWord & 0x001f);
			SetSrcRSIdx(rt);
			// The microMIPS 5-bit offset is kept in words here and scaled to bytes in Compute.
			SetbitLiteral(offset);
		}
	}

	@Override
	protected void Compute()
	{
		long newvalue = m_processor.readCoreReg(m_srcRSIdx); // rt
		long sp = m_processor.readCoreReg( 29); // $sp
		long addr;

		long offset;
		// The literal is scaled from words to bytes for 2-byte instructions, so a microMIPS
		// offset left unscaled in FetchInit is scaled here when the increment is 2.
		if (getPCIncrement() == 2)
			offset = GetLiteral() << 2;
		else
			offset = GetLiteral();
		addr = sp + offset;
		// Misaligned stack addresses raise a write error instead of storing.
		if ((addr & 0x3) == 0)
			m_processor.storeRamWord( addr, newvalue);
		else
			// address is not word aligned
			m_processor.SetAddressWriteError(PIC32MessageCodes.ECoreError.ODD_WORDACCESS, addr);
		setCompleted(true);
	}
}
