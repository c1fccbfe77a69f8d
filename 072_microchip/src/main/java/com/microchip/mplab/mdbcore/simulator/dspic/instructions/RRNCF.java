/*
 * Rotates a file register right with RotateRightNC: decodes the file operand, loads it into the
 * ALU, rotates, unloads and records the direct destination address.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class RRNCF extends Instruction30xxxx {

	public RRNCF(SimulatorDataStore DS) {
		super(DS);
	}

	@Override
	public void execute(DisAsm.Instruction i) {
		DecodeFileOps(encoding[0]);
		pr.LoadALUR(this);
		pr.GetAluPtr().RotateRightNC();
		pr.UnLoadAlu(this);
		pr.SetDstEADirect(GetDestRegLoc());
	}

}
