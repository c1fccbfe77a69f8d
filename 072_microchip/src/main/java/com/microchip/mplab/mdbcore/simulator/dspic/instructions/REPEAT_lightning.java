/*
 * Starts a repeat whose count comes straight from the opcode as a literal.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class REPEAT_lightning extends Instruction30xxxx {

	long m_count;
	public REPEAT_lightning (SimulatorDataStore DS) {
		super(DS);
	}
	
	@Override
	public void execute(DisAsm.Instruction instruction) {

		// The low 15 bits hold the count, so it ranges from 0 to 0x7FFF (32767).
		m_count = encoding[0]&0x7FFF;

		pr.SetRepeat(m_count);
		pr.ClearRAW();

	}

}
