/*
 * Rotates a file register left: decodes the file operand, loads it into the ALU, calls
 * RotateLeft(false), unloads the result and records the direct destination address.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class RLNCF extends Instruction30xxxx {

	public RLNCF(SimulatorDataStore DS) {
		super(DS);
	}

	@Override
	public void execute(DisAsm.Instruction i) {
		DecodeFileOps(encoding[0]);
		pr.LoadALUR(this);
		pr.GetAluPtr().RotateLeft(false);
		pr.UnLoadAlu(this);
		pr.SetDstEADirect(GetDestRegLoc());
	}

}
