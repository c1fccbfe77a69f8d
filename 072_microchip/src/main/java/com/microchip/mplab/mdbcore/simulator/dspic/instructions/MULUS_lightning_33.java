/*
 * Decodes the opcode word, loads operands with the 's' argument, multiplies with MultiplyIntUS,
 * runs FixFractionalResult on the product and writes it out via UnLoadMacAluAcc.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class MULUS_lightning_33 extends Instruction30xxxx {

	public MULUS_lightning_33 (SimulatorDataStore DS) {
		super(DS);
	}
	
	@Override
	public void execute(DisAsm.Instruction instruction) {

		DecodeMul(encoding[0]);

		switch (GetSrcMode()) {
		case AM_INDEXP:
		case AM_INDEXN:
			pr.LoadAluRL(this,'s');
			break;
		default:
			pr.GenerateWSrcAddress(this);
			pr.LoadAluRW(this,'s');
			break;
		}

		pr.GetAluPtr().MultiplyIntUS();
		// Placed between multiply and unload, so the written accumulator value is whatever
		// FixFractionalResult leaves in the ALU.
		pr.GetAluPtr().FixFractionalResult();
		pr.UnLoadMacAluAcc(this);

	}

}
