/*
 * Decodes the opcode word, loads operands with the 's' argument to LoadAluRL or LoadAluRW,
 * multiplies with MultiplyIntUS and writes the product out through UnLoadMacAluAcc.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class MULUS_lightning_24 extends Instruction30xxxx {

	public MULUS_lightning_24 (SimulatorDataStore DS) {
		super(DS);
	}
	
	@Override
	public void execute(DisAsm.Instruction instruction) {

		DecodeMul(encoding[0]);

		// Indexed modes read operands without address generation; every other mode must run
		// GenerateWSrcAddress before LoadAluRW.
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
		pr.UnLoadMacAluAcc(this);

	}

}
