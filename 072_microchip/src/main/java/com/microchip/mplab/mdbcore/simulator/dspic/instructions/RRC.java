/*
 * Rotates a register right through the ALU, using either the W variants or the plain variants of
 * decode, load, rotate and unload, then processes post-increment or post-decrement addressing.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class RRC extends Instruction30xxxx {

	public RRC(SimulatorDataStore DS) {
		super(DS);
	}

	@Override
	public void execute(DisAsm.Instruction i) {

		int B = i.operands.get("B");
		// A B operand of 0 takes the W variants.
		if (B == 0) {
			Decode2OperandW(encoding[0]);
			pr.LoadAluW1GenW(this);
			pr.GetAluPtr().RotateRightCW();
			pr.UnLoadAluW(this);

		} else {
			Decode2Operand(encoding[0]);
			pr.LoadAluW1Gen(this);
			pr.GetAluPtr().RotateRightC();
			pr.UnLoadAlu(this);
		}

		pr.ProcessPostDecInc(this);
	}

}
