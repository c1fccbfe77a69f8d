/*
 * Shifts a register left by one through the ALU using two-operand decoding, writes the result back
 * and processes post-increment or post-decrement addressing.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class SL extends Instruction30xxxx {

	public SL(SimulatorDataStore DS) {
		super(DS);
	}

	@Override
	public void execute(DisAsm.Instruction i) {
		Decode2Operand(encoding[0]);
		pr.LoadAluW1Gen(this);
		pr.GetAluPtr().ShiftLeftOne();
		pr.UnLoadAlu(this);
		pr.ProcessPostDecInc(this);
	}
}
