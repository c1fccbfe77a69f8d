/*
 * Decodes the opcode word, loads operands through the signed loaders LoadAluRLS or LoadAluRWS,
 * multiplies with MultiplyIntSS and writes the product out through UnLoadMacAluAcc.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class MULS_lightning_24 extends Instruction30xxxx {

	public MULS_lightning_24(SimulatorDataStore DS)
	{
		super(DS);
	}
	
	@Override
	public void execute(DisAsm.Instruction instruction) {

		DecodeMul(encoding[0]);

		// Indexed modes skip address generation; all other modes need GenerateWSrcAddress to run
		// before LoadAluRWS reads the operand.
		switch (GetSrcMode()) {
		case AM_INDEXP:
		case AM_INDEXN:
			pr.LoadAluRLS(this);
			break;
		default:
			pr.GenerateWSrcAddress(this);
			pr.LoadAluRWS(this);
			break;
		}

		pr.GetAluPtr().MultiplyIntSS();
		pr.UnLoadMacAluAcc(this);

	}

}
