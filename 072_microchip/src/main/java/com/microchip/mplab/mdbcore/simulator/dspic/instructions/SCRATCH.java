/*
 * Pushes the shadow registers, then calls ClearRAW; no operands are decoded.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class SCRATCH extends Instruction30xxxx {

	public SCRATCH(SimulatorDataStore DS) {
		super(DS);
	}

	@Override
	public void execute(DisAsm.Instruction i) {
		pr.PushShadows();
		pr.ClearRAW();
	}

}
