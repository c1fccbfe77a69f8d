/*
 * Signed trap-if-greater-or-equal on two registers: the constructor picks signed two-register ALU
 * loading. Compute raises exception code 4 when the ALU's GE test holds.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class TGE extends InstructionTypeR
{
	public TGE(SimulatorDataStore.InstDesc instDesc)
	{
		super(instDesc);
		decodeType = DecodeType.Register2;
		loadType = LoadType.aluSigned_2Reg_RS_RT;

	}

	@Override
	protected void Compute()
	{
		if (m_processor.getAlu().GE())
			m_processor.SetException(4);
	}
}
