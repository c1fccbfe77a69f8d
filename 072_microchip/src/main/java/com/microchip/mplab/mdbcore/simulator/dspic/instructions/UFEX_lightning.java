/*
 * Executing this instruction only calls IOPUWReset; no operand is decoded and no other state is
 * touched here.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class UFEX_lightning extends Instruction30xxxx {

	public UFEX_lightning (SimulatorDataStore DS) {
		super(DS);
	}
	
	@Override
	public void execute(DisAsm.Instruction instruction) {

		pr.IOPUWReset();
	}

}
