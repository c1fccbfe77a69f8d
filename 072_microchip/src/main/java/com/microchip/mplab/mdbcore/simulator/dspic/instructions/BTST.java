/*
 * Tests one bit of the loaded operand and reports it in a status flag; the operand is not written
 * back.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class BTST extends Instruction30xxxx
{
	protected short m_bitMask;
	protected int [] m_bitNo = {0};
	protected boolean m_bZ;

	public BTST(SimulatorDataStore ds) {
		super(ds);
	}

	public void execute(DisAsm.Instruction instruction) {

		m_bitMask = DecodeBitOpRO(encoding[0], m_bitNo);
		// Encoding bit 11 set: Z takes the complement of the bit; clear: C takes the bit itself.
		m_bZ = (encoding[0] & 0x00000800) != 0;

		pr.LoadAluWGenW(this);
		// An odd location means the upper byte, so mask 0x0004 becomes 0x0400.
		if (((GetWRegLoc() & 1) != 0))
			m_bitMask <<= 8;

		if (!pr.GetAluPtr().BitTst(m_bitMask)) {
			if (m_bZ)
				pr.GetStatusPtr().SetZero();
			else
				pr.GetStatusPtr().ClearCarry();
		}
		else  {
			if (m_bZ)
				pr.GetStatusPtr().ClearZero();
			else
				pr.GetStatusPtr().SetCarry();
		}

	}
}
