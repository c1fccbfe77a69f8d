/*
 * Simulates a 16-bit three-register subtract: FetchInit maps the rs, rt and rd fields through
 * XlatM0_16 into register indices, which Compute later reads, so FetchInit must run first.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.Alu;

public class SUBU16 extends InstructionTypeR{
	public SUBU16(SimulatorDataStore.InstDesc instDesc) {
		super(instDesc);
		this.decodeType = DecodeType.Register3;
	}
	@Override
	protected void FetchInit(long instWord) {
		long rs = this.getOperand(InstrutionField.rs);
		long rt = this.getOperand(InstrutionField.rt);
		long rd = this.getOperand(InstrutionField.rd);
		// The translated values, not the raw encoded fields, become the stored source and
		// destination indices.
		rs= XlatM0_16(rs);
		rt= XlatM0_16(rt);
		rd= XlatM0_16(rd);
		SetDestRDIdx(rd);
		SetSrcRTIdx(rt);
		SetSrcRSIdx(rs);
	}	
	@Override
	protected void Compute() {
		Alu alu = m_processor.getAlu();
		setTraceData(GetSrcRSIdx()|0xffff0000L, alu.getAlu(), GetSrcRTIdx()|0xffff0000L, alu.getOp2());
		// The subtraction uses SubNoOV, and its result is written to the destination register and
		// then traced.
		alu.SubNoOV();
		m_processor.writeCoreReg(m_destRDIdx, alu.GetValue());			
		setTraceData(m_destRDIdx|0xffff0000L, alu.GetValue());			
	}	
}
