/*
 * Signed trap-if-greater-or-equal against an immediate. FetchInit decodes the 16-bit literal with
 * sign extension requested, and LoadAluOrMDU loads the ALU signed. Compute raises exception code 4
 * when GE holds.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class TGEI extends InstructionTypeI
{
	public TGEI(SimulatorDataStore.InstDesc instDesc)
	{
		super(instDesc);
		if_bit20to16 = "";
	}

	@Override
	protected void FetchInit(long instWord)
	{
		IncRefCount();
		InitState();
		DecodeTrap16bitLiteral32SE(instWord, true);
	}

	@Override
	protected boolean LoadAluOrMDU()
	{
		m_processor.LoadAlu_RS_SA_Signed(this);
		return true;
	}

	@Override
	protected void Compute()
	{
		if (m_processor.getAlu().GE())
			m_processor.SetException(4);
	}
}
