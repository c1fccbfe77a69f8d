/*
 * Unsigned-by-unsigned multiply as in the 24 variant, plus a destination check. When the decoded
 * destination location is 28 or 30, FixFractionalResult runs on the product before UnLoadMacAluAcc
 * writes it back. Cycles follow.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class MULULS_lightning_33 extends InstructionLightning {

	public MULULS_lightning_33(SimulatorDataStore DS) {
		super(DS);
	}

	@Override
	public void execute(DisAsm.Instruction instruction) {

		DecodeMul(encoding[0]);

		// Indexed modes load via LoadAluRLU with no W source address. Default covers every other
		// mode and generates the address first.
		switch (GetSrcMode()) {
		case AM_INDEXP:
		case AM_INDEXN:
			pr.LoadAluRLU(this);
			break;
		case AM_DIRECT:
		case AM_WREG:
		default:
			pr.GenerateWSrcAddress(this);
			pr.LoadAluRWU(this);
			break;
		}

		pr.GetAluPtr().MultiplyIntUU();

	// if the destination is ACC, the result gets shifted right by 1 bit. fractional/integer mode does not matter
	if (this.GetDestRegLoc() == 28 || this.GetDestRegLoc() == 30) {
			pr.GetAluPtr().FixFractionalResult();
		}
		// The write-back comes after the optional fix, so the ACC destinations receive the
		// adjusted value.
		pr.UnLoadMacAluAcc(this);

		requestCyclesForReadWriteModify(GetDestRegLoc(), getInstructionType());
	}

	@Override
	public InstructionType getInstructionType() {
		return InstructionType.TWO_CYCLE;
	}
}
