/*
 * Clears CORCON bit 2 (value 4), then runs the inherited ULNK execution, so that bit is already
 * zero when the parent's logic executes.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class ULNK_lightning extends ULNK {

	public ULNK_lightning (SimulatorDataStore DS) {
		super(DS);
	}
	
	@Override
	public void execute(DisAsm.Instruction instruction) {

		long corcon = pr.GetCORCON();
		corcon &= ~4;
		pr.SetCORCON(corcon);
		
		super.execute(instruction);

	}

}
