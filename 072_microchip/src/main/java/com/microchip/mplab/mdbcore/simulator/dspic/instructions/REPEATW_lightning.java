/*
 * Starts a repeat whose count is read from the W register named by the opcode's low four bits.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class REPEATW_lightning extends Instruction30xxxx {

	protected long m_count;
	public REPEATW_lightning (SimulatorDataStore DS) {
		super(DS);
	}

	@Override
	public void execute(DisAsm.Instruction instruction) {

		SetWRegLoc(GetWLoc(encoding[0]&0xF));
		// Only the low 16 bits are kept, giving counts 0 to 65535.
		m_count = pr.doGetRamWord(GetPCLoc(), GetWRegLoc())&0xFFFF;

		pr.SetRepeat(m_count);
		pr.ClearRAW();

	}

}
