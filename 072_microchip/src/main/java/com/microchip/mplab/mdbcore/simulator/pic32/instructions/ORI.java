/*
 * Supplies the Compute step for an OR with an immediate. The constructor sets decode type
 * bit16_LiteralZE32 before any decoding, and Compute writes the ALU's OR result to the RD register
 * and the trace.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.Alu;

public class ORI extends InstructionTypeI {

	public ORI(SimulatorDataStore.InstDesc i) {
		super(i);
		decodeType = DecodeType.bit16_LiteralZE32;
	}

	@Override
	protected void Compute() {
		Alu alu = m_processor.getAlu();

		alu.Or();

		m_processor.writeCoreReg(m_destRDIdx, alu.GetValue());

		setTraceData(0xFFFF0000L | m_destRDIdx, alu.GetValue());
	}
}
