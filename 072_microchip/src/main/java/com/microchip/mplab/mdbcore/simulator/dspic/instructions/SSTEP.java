/*
 * Runs IOPUWReset on the processor and nothing else; no operands are decoded.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class SSTEP extends Instruction30xxxx {

	public SSTEP(SimulatorDataStore DS) {
		super(DS);
	}

	@Override
	public void execute(DisAsm.Instruction i) {
		pr.IOPUWReset();
	}

}
