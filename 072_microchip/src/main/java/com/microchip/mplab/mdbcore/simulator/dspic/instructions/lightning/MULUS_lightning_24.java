/*
 * Simulates a two-cycle multiply that loads operands with the 's' flag and multiplies with
 * MultiplyIntUS. The product is unloaded without a destination check, then read-write-modify
 * cycles are requested.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class MULUS_lightning_24 extends InstructionLightning {

	public MULUS_lightning_24(SimulatorDataStore DS) {
		super(DS);
	}

	@Override
	public void execute(DisAsm.Instruction instruction) {

		DecodeMul(encoding[0]);

		// Indexed modes call LoadAluRL. Every other mode generates the W source address before
		// LoadAluRW, both with flag 's'.
		switch (GetSrcMode()) {
		case AM_INDEXP:
		case AM_INDEXN:
			pr.LoadAluRL(this, 's');
			break;
		case AM_DIRECT:
		case AM_WREG:
		default:
			pr.GenerateWSrcAddress(this);
			pr.LoadAluRW(this, 's');
			break;
		}

		pr.GetAluPtr().MultiplyIntUS();
		pr.UnLoadMacAluAcc(this);

		// Requests cycles for the decoded destination with TWO_CYCLE.
		requestCyclesForReadWriteModify(GetDestRegLoc(), getInstructionType());
	}

	@Override
	public InstructionType getInstructionType() {
		return InstructionType.TWO_CYCLE;
	}
}
