/*
 * Decodes the opcode word, loads operands with LoadAluRLU or LoadAluRWU, multiplies with
 * MultiplyIntUU, runs FixFractionalResult on the product and writes it out via UnLoadMacAluAcc.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class MULULS_lightning_33 extends Instruction30xxxx {

	public MULULS_lightning_33 (SimulatorDataStore DS) {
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
		// Must follow MultiplyIntUU and precede UnLoadMacAluAcc, so the accumulator receives the
		// value FixFractionalResult leaves in the ALU.
		pr.GetAluPtr().FixFractionalResult();
		pr.UnLoadMacAluAcc(this);

	}

}
