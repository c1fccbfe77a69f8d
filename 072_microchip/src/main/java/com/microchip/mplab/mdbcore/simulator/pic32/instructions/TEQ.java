/*
 * Trap-if-equal on two registers: the constructor selects unsigned two-register ALU loading.
 * Compute raises exception code 4 when the ALU reports its operands equal.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class TEQ extends InstructionTypeR
{
	public TEQ(SimulatorDataStore.InstDesc instDesc)
	{
		super(instDesc);
		decodeType = DecodeType.Register2;
		loadType = LoadType.aluUnsigned_2Reg_RS_RT;
	}

	@Override
	protected void Compute()
	{
		// trap exception
		if (m_processor.getAlu().Equal())
			m_processor.SetException(4);
	}
}
