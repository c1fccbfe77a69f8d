/*
 * Sign-extends a register through the ALU: decodes with the B flag forced on, sign-extends, then
 * clears the flag and sets a 16-bit size mask before unloading the result.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class SE extends Instruction30xxxx {

	public SE(SimulatorDataStore DS) {
		super(DS);
	}

	@Override
	public void execute(DisAsm.Instruction i) {
		Decode2Operand(0x4000|encoding[0]);  // OR in B flag
		pr.LoadAluW1Gen(this);
		pr.GetAluPtr().SignExtend();
		ClearBFlag();
		pr.GetAluPtr().SetSizeMasks(0xffff);
		pr.UnLoadAlu(this);
	}

}
