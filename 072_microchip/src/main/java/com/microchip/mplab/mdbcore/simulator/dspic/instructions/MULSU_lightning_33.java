/*
 * Decodes the opcode word, loads both ALU operands according to source mode, multiplies with
 * MultiplyIntSU, passes the product through FixFractionalResult and writes the result via
 * UnLoadMacAluAcc.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class MULSU_lightning_33 extends Instruction30xxxx {

	public MULSU_lightning_33 (SimulatorDataStore DS) {
		super(DS);
	}

	@Override
	public void execute(DisAsm.Instruction instruction) {

		DecodeMul(encoding[0]);

		switch (GetSrcMode()) {
		case AM_INDEXP:
		case AM_INDEXN:
			pr.LoadAluRL(this,'u');
			break;
		default:
			pr.GenerateWSrcAddress(this);
			pr.LoadAluRW(this,'u');
			break;
		}

		pr.GetAluPtr().MultiplyIntSU();
		// This must sit between the multiply and the unload, so the accumulator receives the value
		// FixFractionalResult leaves in the ALU.
		pr.GetAluPtr().FixFractionalResult();
		pr.UnLoadMacAluAcc(this);


	}

}
