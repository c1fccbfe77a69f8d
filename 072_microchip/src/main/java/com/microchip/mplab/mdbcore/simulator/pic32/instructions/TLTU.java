/*
 * Unsigned trap-if-less-than on two registers: LoadAluOrMDU loads rs and rt unsigned into the ALU.
 * Compute raises exception code 4 when LTU holds.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class TLTU extends InstructionTypeR
{
	public TLTU(SimulatorDataStore.InstDesc instDesc)
	{
		super(instDesc);
		decodeType = DecodeType.Register2;
		loadType = LoadType.aluUnsigned_2Reg_RS_RT;
	}

	@Override
	protected boolean LoadAluOrMDU()
	{
		m_processor.LoadAlu_RS_RT_Unsigned(this);
		return true;
	}

	@Override
	protected void Compute()
	{
		if (m_processor.getAlu().LTU())
			m_processor.SetException(4);
	}
}
