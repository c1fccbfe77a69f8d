/*
 * Decodes the operand with DecodeSetClr, generates the data address, sets the ALU with Set,
 * unloads, then processes post-increment or post-decrement addressing.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class SETM extends Instruction30xxxx {

	public SETM(SimulatorDataStore DS) {
		super(DS);
	}

	@Override
	public void execute(DisAsm.Instruction i) {
		DecodeSetClr(encoding[0]);
		pr.GenerateWDataAddress(this);
		pr.GetAluPtr().Set();
		pr.UnLoadAlu(this);
		pr.ProcessPostDecInc(this);
	}

}
