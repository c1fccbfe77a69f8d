/*
 * Simulates a two-cycle unsigned-by-unsigned multiply. It decodes encoding[0], loads both operands
 * unsigned by addressing mode, and multiplies with MultiplyIntUU. It unloads the product unchanged
 * and requests cycles.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class MULULS_lightning_24 extends InstructionLightning {

	public MULULS_lightning_24(SimulatorDataStore DS) {
		super(DS);
	}

	@Override
	public void execute(DisAsm.Instruction instruction) {
		DecodeMul(encoding[0]);

		// Indexed modes use LoadAluRLU. All others generate the W source address, then call
		// LoadAluRWU.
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
		pr.UnLoadMacAluAcc(this);

		// The destination from DecodeMul drives the read-write-modify cycle count.
		requestCyclesForReadWriteModify(GetDestRegLoc(), getInstructionType());
	}

	@Override
	public InstructionType getInstructionType() {
		return InstructionType.TWO_CYCLE;
	}
}
