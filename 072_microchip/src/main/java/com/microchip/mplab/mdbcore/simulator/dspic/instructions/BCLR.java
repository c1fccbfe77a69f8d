/*
 * Simulates clearing one bit of a W-addressed operand. Cycles for the read-modify-write on the
 * destination are requested first. The ALU then loads the operand, clears the bits of the decoded
 * mask and unloads the result, and post-increment or post-decrement processing runs last.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class BCLR extends Instruction30xxxx	{

	short m_bitMask;
	/**
	 * A one-element array lets DecodeBitOpBW write the decoded bit number back to the caller.
	 */
	int[] m_bitNo = new int[] { 0 };
	
	public BCLR(SimulatorDataStore datasource)	{
		super(datasource);
	}

	@Override
	public void execute(DisAsm.Instruction instruction) {
		m_bitMask = DecodeBitOpBW(encoding[0], m_bitNo);
        requestCyclesForReadWriteModify(GetDestRegLoc(), this.getInstructionType());
		pr.LoadAluW1Gen(this);  
		pr.GetAluPtr().BitClr(m_bitMask);
		pr.UnLoadAlu(this);
		pr.ProcessPostDecInc(this);
    }
}
