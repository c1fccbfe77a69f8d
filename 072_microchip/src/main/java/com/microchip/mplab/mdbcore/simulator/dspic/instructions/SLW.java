/*
 * Shifts left by a literal or register amount with BShiftLeft and writes the result back with
 * UnLoadAluW.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class SLW extends Instruction30xxxx {

	public SLW(SimulatorDataStore DS) {
		super(DS);
	}

	@Override
	public void execute(DisAsm.Instruction i) {

		DecodeShift(encoding[0]);
		switch (GetSrcMode()) {
			case AM_LITERAL:
				// A literal source is switched to direct mode before LoadAluRLU reads it.
				SetSrcMode(AMODE.AM_DIRECT);
				pr.LoadAluRLU(this);
				break;

			default:
				pr.LoadAluRWU(this);
				break;
		}
		pr.GetAluPtr().BShiftLeft();
		pr.UnLoadAluW(this);
	}

}
