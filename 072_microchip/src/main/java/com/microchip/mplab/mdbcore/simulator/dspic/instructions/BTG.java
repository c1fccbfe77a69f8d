package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

/**
 * Toggles one bit in a W register or at an indirect address, then applies any post increment or
 * decrement.
 */
public class BTG extends Instruction30xxxx
{
	protected short m_bitMask;
	protected int [] m_bitNo = {0};

	public BTG(SimulatorDataStore ds) {
		super(ds);
	}

	public void execute(DisAsm.Instruction instruction) {

		m_bitMask = DecodeBitOpBW(encoding[0], m_bitNo);

		requestCyclesForReadWriteModify(GetDestRegLoc(), getInstructionType());
		pr.LoadAluW1Gen(this);
		pr.GetAluPtr().BitXor(m_bitMask);
		pr.UnLoadAlu(this);
		pr.ProcessPostDecInc(this);

	}
}
