/*
 * Tests one bit of a file register, setting Z when the bit was clear and clearing Z when it was
 * set, then sets the bit and writes the value back.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class BTSTSF extends Instruction30xxxx
{

	protected short m_bitMask;
	protected int [] m_bitNo = {0};

	public BTSTSF(SimulatorDataStore ds) {
		super(ds);
	}

	public void execute(DisAsm.Instruction instruction) {

		m_bitMask = DecodeFileBitOps(encoding[0]);

		pr.LoadALUR(this);

		if (pr.GetAluPtr().BitTst(m_bitMask))
			pr.GetStatusPtr().ClearZero();  // Negative logic
		else
			pr.GetStatusPtr().SetZero();

		// Flags were taken before this OR, so they reflect the old bit.
		pr.GetAluPtr().BitIor(m_bitMask);
		pr.UnLoadAlu(this);
		pr.SetDstEADirect(GetDestRegLoc());
	}
}
