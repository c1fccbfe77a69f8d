/*
 * Supplies the Compute step of a register-form NOR. The ALU combines the operands it already
 * holds, and the result goes to the RD register and the destination trace.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.Alu;

public class NOR extends InstructionTypeR {

	public NOR(SimulatorDataStore.InstDesc i) {
		super(i);
	}

	@Override
	protected void Compute() {
		Alu alu = m_processor.getAlu();

		alu.Nor();

		m_processor.writeCoreReg(m_destRDIdx, alu.GetValue());

		setTraceData(0xFFFF0000L | m_destRDIdx, alu.GetValue());
	}
}
