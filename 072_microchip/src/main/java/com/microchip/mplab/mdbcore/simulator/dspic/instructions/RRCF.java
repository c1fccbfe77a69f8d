/*
 * Rotates a file register right with RotateRightC: decodes the file operand, loads it into the
 * ALU, rotates, unloads and records the direct destination address.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class RRCF extends Instruction30xxxx {

	public RRCF(SimulatorDataStore DS) {
		super(DS);
	}

	@Override
	public void execute(DisAsm.Instruction i) {
		DecodeFileOps(encoding[0]);
		pr.LoadALUR(this);
		pr.GetAluPtr().RotateRightC();
		pr.UnLoadAlu(this);
		pr.SetDstEADirect(GetDestRegLoc());
	}

}
