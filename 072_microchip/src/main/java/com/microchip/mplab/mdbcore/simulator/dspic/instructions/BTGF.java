/*
 * Toggles one bit of a file register by XOR-ing the decoded mask into the loaded value, writing it
 * back and recording the destination as a direct effective address.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class BTGF extends Instruction30xxxx
{
	protected short m_bitMask;

	public BTGF(SimulatorDataStore ds) {
		super(ds);
	}

	public void execute(DisAsm.Instruction instruction) {

		m_bitMask = DecodeFileBitOps(encoding[0]);

		requestCyclesForReadWriteModify(GetDestRegLoc(), getInstructionType());
		pr.LoadALUR(this);
		pr.GetAluPtr().BitXor(m_bitMask);
		pr.UnLoadAlu(this);

		pr.SetDstEADirect(GetDestRegLoc());
	}
}
