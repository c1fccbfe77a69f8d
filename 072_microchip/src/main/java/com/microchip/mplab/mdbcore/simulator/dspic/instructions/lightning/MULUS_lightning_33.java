/*
 * Multiply with 's'-flagged operand loading and MultiplyIntUS. When the destination location is 28
 * or 30, the product goes through FixFractionalResult before unloading. The flow is otherwise
 * identical to the 24 variant: decode, load by addressing mode, multiply, unload, request cycles.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class MULUS_lightning_33 extends InstructionLightning {

	public MULUS_lightning_33(SimulatorDataStore DS) {
		super(DS);
	}

	@Override
	public void execute(DisAsm.Instruction instruction) {

		DecodeMul(encoding[0]);

		// AM_INDEXP and AM_INDEXN use LoadAluRL directly. Default, which also catches unlisted
		// modes, generates the W source address and calls LoadAluRW.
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

    	// if the destination is ACC, the result gets shifted right by 1 bit. fractional/integer mode does not matter
    	if (this.GetDestRegLoc() == 28 || this.GetDestRegLoc() == 30) {
			pr.GetAluPtr().FixFractionalResult();
		}
		// Unloads after the optional fix so the ACC-bound value is already adjusted.
		pr.UnLoadMacAluAcc(this);

		requestCyclesForReadWriteModify(GetDestRegLoc(), getInstructionType());
	}

	@Override
	public InstructionType getInstructionType() {
		return InstructionType.TWO_CYCLE;
	}
}
