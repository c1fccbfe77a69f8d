/*
 * Runs the multiply handled by this class: decodes the opcode word, loads both ALU operands,
 * multiplies with MultiplyIntSU and writes the product out through UnLoadMacAluAcc.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class MULSU_lightning_24 extends Instruction30xxxx {

	public MULSU_lightning_24 (SimulatorDataStore DS) {
		super(DS);
	}
	
	@Override
	public void execute(DisAsm.Instruction instruction) {

		DecodeMul(encoding[0]);

		// The indexed modes load operands through LoadAluRL directly; every other mode must build
		// the W source address before LoadAluRW reads it.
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
		pr.UnLoadMacAluAcc(this);

	}

}
