/*
 * Stores a double word: copies two consecutive words from a source W register to the address
 * formed from a destination W register and its addressing mode. It then requests extra cycles as a
 * two-cycle instruction and processes post-increment or post-decrement addressing.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class STDW extends Instruction30xxxx {

	public STDW(SimulatorDataStore DS) {
		super(DS);
	}

	@Override
	public void execute(DisAsm.Instruction i) {
		// Bits 7 to 10 of the encoding select the destination W, bits 0 to 3 the source W, and
		// bits 11 to 13 the addressing mode.
		long destRegLoc = GetWLoc(((encoding[0] >> 7)) & 0xf);
		SetDestRegLoc(destRegLoc);
		SetWRegLoc(GetWLoc(encoding[0] & 0xf));
		AMODE dstMode = AMODE.fromId(((encoding[0]>>11)) & 0x7);

		// a double word moves the pointer by 4 bytes
		int modify;
		switch (dstMode) {
			case AM_PREINC:
			case AM_PREDEC:
			case AM_POSTINC:
			case AM_POSTDEC:
				modify = 4;
				break;
			default:
				modify = 0;
		}

		SetDestMode(dstMode);
		SetDestModify((short) modify);

		pr.GenerateWDstAddress(this);
		pr.AddDstEADirect(GetDestRegLoc()+2);

		pr.doSetRamWord(GetPCLoc(), GetDestRegLoc(), pr.doGetRamWord(GetPCLoc(), GetWRegLoc()));
		pr.doSetRamWord(GetPCLoc(), GetDestRegLoc()+2, pr.doGetRamWord(GetPCLoc(), GetWRegLoc()+2));
		pr.requestExtraCycles(getInstructionType());
		pr.ProcessPostDecInc(this);
	}

	@Override
	public InstructionType getInstructionType() {
		return InstructionType.TWO_CYCLE;
	}

}
