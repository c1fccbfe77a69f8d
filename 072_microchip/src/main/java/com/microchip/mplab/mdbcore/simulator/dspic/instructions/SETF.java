/*
 * Sets a file register through the ALU with Set, logs the ALU value as trace source data, unloads
 * it and records the direct destination address.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class SETF extends Instruction30xxxx {

	public SETF(SimulatorDataStore DS) {
		super(DS);
	}

	@Override
	public void execute(DisAsm.Instruction i) {
		DecodeFileOps(encoding[0]);
		pr.GetAluPtr().Set();
		pr.GetTraceEntry().dmSrcData = pr.GetAlu();
		pr.UnLoadAlu(this);
		pr.SetDstEADirect(GetDestRegLoc());
	}
}
