/*
 * Rotates a register right with RotateRightNC using two-operand decoding, writes the ALU result
 * back, then processes post-increment or post-decrement addressing.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class RRNC extends Instruction30xxxx {

	public RRNC(SimulatorDataStore DS) {
		super(DS);
	}

	@Override
	public void execute(DisAsm.Instruction i) {
		Decode2Operand(encoding[0]);
		pr.LoadAluW1Gen(this);
		pr.GetAluPtr().RotateRightNC();
		pr.UnLoadAlu(this);
		pr.ProcessPostDecInc(this);
	}

}
