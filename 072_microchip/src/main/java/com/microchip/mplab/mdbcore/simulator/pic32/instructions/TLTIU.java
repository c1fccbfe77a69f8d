/*
 * Unsigned trap-if-less-than against an immediate. FetchInit passes false to the literal decoder
 * where the signed traps pass true, and the ALU is loaded unsigned. Compute raises exception code
 * 4 when LTU holds.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class TLTIU extends InstructionTypeI
{
	public TLTIU(SimulatorDataStore.InstDesc instDesc)
	{
		super(instDesc);
		if_bit20to16 = "";
		decodeType = DecodeType.bit16_LiteralZE32;
	}

	@Override
	protected void FetchInit(long instWord)
	{
		IncRefCount();
		InitState();
		DecodeTrap16bitLiteral32SE(instWord, false);
	}

	@Override
	protected boolean LoadAluOrMDU()
	{
		m_processor.LoadAlu_RS_SA_Unsigned(this);
		return true;
	}

	@Override
	protected void Compute()
	{
		if (m_processor.getAlu().LTU())
			m_processor.SetException(4);
	}
}
