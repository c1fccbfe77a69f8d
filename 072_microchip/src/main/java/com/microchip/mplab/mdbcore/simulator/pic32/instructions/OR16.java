/*
 * Simulates a two-register OR in which rt is both a source and the destination, so the result of
 * rt OR rs overwrites rt.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.Alu;

public class OR16 extends InstructionTypeR {

	public OR16(SimulatorDataStore.InstDesc i) {
		super(i);
	}

	@Override
	protected void FetchInit(long ThisOPCode) {
		// Both fields go through XlatM0_16 before use. The destination index is then set to rt,
		// and the source indexes to rt and rs.
		long rs = getOperand(InstrutionField.rs);
		long rt = getOperand(InstrutionField.rt);

		rs = XlatM0_16(rs);
		rt = XlatM0_16(rt);

		SetDestRDIdx(rt);
		SetSrcRTIdx(rt);
		SetSrcRSIdx(rs);
	}

	@Override
	protected void Compute() {
		Alu alu = m_processor.getAlu();

		alu.Or();

		m_processor.writeCoreReg(m_destRDIdx, alu.GetValue());

		setTraceData(0xFFFF0000L | m_destRDIdx, alu.GetValue());
	}
}
