/*
 * Abstract base that keeps a jump instruction's decoded operands: source and destination register
 * indexes, a hint, a jump offset and a write value, stored by the setters during decoding and read
 * back by the getters during execution. Subclasses supply Align and DecodeJumpReg32.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

/**
 * Specific implementation of instructions for the Jump-like opcodes.
 * 
 *
 */
abstract class JumpOpcode extends Opcode {
	private long m_srcRSIdx;
	private long m_destRDIdx;

	private long m_hint;
	long m_lJumpOffset;
	private long m_WriteValue;
	
	void SetDestRDIdx(long d)
	{
		m_destRDIdx = d;
	}
	
	protected void SetSrcRSIdx(long s)
	{
		m_srcRSIdx = s;
	}
	
	protected void Set16SrcRSIdx(long s)
	{
		// Maps register numbers 0 and 1 to 16 and 17; a value such as 5 stays 5.
		m_srcRSIdx = (s < 2 ) ? (16 + s) : s;
	}
	
	protected void SetHint( long h )
	{
		m_hint =  h;
	}
	
	protected void SetJumpOffset(long lOffset)
	{
		m_lJumpOffset = lOffset;
	}
	
	protected void SetWriteReturn(long lv)
	{
		m_WriteValue = lv;
	}
	
	protected long GetWriteValue()
	{
		return(m_WriteValue);
	}
	
	public JumpOpcode(SimulatorDataStore.InstDesc instDesc) {
		super(instDesc);
	}
		
	long GetJumpOffset()
	{
		return(m_lJumpOffset);
	}
	
	long GetSrcRSIdx()
	{
		return(m_srcRSIdx);
	}

	long GetDestRDIdx()
	{
		return(m_destRDIdx);
	}

	long GetHint()
	{
		return(m_hint);
	}
	
	abstract void Align();
	abstract void DecodeJumpReg32(long instWord);
}
