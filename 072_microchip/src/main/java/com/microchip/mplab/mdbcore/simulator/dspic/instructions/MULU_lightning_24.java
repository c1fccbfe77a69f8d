/*
 * Decodes the opcode word, loads operands through LoadAluRLU or LoadAluRWU depending on source
 * mode, multiplies with MultiplyIntUU and writes the product out through UnLoadMacAluAcc.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class MULU_lightning_24 extends Instruction30xxxx {

	public MULU_lightning_24 (SimulatorDataStore DS) {
		super(DS);
	}
	
	@Override
	public void execute(DisAsm.Instruction instruction) {

		DecodeMul(encoding[0]);

		// Indexed modes skip GenerateWSrcAddress; for any other mode the address must exist before
		// LoadAluRWU reads it.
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
		pr.UnLoadMacAluAcc(this);

	}

}
