/*
 * Decodes the opcode word, loads operands with the unsigned loaders, multiplies with
 * MultiplyIntUU, runs FixFractionalResult and writes the result via UnLoadMacAluAcc.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class MULU_lightning_33 extends Instruction30xxxx {

	public MULU_lightning_33 (SimulatorDataStore DS) {
		super(DS);
	}
	
	@Override
	public void execute(DisAsm.Instruction instruction) {

		DecodeMul(encoding[0]);

		switch (GetSrcMode()) {
		case AM_INDEXP:
		case AM_INDEXN:
			pr.LoadAluRLU(this);
			break;
		default:
			pr.GenerateWSrcAddress(this);
			pr.LoadAluRWU(this);
			break;
		}

		pr.GetAluPtr().MultiplyIntUU();
		// Runs after the multiply and before the unload, so the accumulator gets the value
		// FixFractionalResult leaves in the ALU.
		pr.GetAluPtr().FixFractionalResult();
		pr.UnLoadMacAluAcc(this);

	}

}
