/*
 * Supplies decode and compute for a register-form OR. FetchInit_RS_RT_RD_Rxyx chooses the
 * registers, and Compute has the ALU OR the operands it holds, writing the value to RD and to the
 * destination trace.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.Alu;

public class OR extends InstructionTypeR {

	public OR(SimulatorDataStore.InstDesc i) {
		super(i);
	}

	@Override
	protected void FetchInit(long ThisOPCode) {
		FetchInit_RS_RT_RD_Rxyx();
	}

	@Override
	protected void Compute() {
		Alu alu = m_processor.getAlu();

		alu.Or();

		m_processor.writeCoreReg(m_destRDIdx, alu.GetValue());

		setTraceData(0xFFFF0000L | m_destRDIdx, alu.GetValue());
	}
}
