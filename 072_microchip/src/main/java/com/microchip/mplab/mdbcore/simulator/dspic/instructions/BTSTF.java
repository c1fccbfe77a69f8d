/*
 * Tests one bit of a file register by AND-ing the decoded mask into the loaded value, setting Z
 * when the result is zero and clearing it otherwise.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class BTSTF extends Instruction30xxxx
{
	protected short m_bitMask;
	protected int [] m_bitNo = {0};

	public BTSTF(SimulatorDataStore ds) {
		super(ds);
	}

	public void execute(DisAsm.Instruction instruction) {

		m_bitMask = DecodeFileBitOps(encoding[0]);

		pr.LoadALUR(this);
		pr.GetAluPtr().BitAnd(m_bitMask);

		if (pr.GetAluPtr().IsALUZero()) {
			pr.GetStatusPtr().SetZero();
		}
		else  {
			pr.GetStatusPtr().ClearZero();
		}
		pr.ClearRAW();

	}
}
