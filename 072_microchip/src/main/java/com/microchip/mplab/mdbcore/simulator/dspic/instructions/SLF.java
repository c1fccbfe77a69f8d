/*
 * Shifts a file register left by one: decodes it, requests read-modify-write cycles for the
 * destination before loading, then shifts, unloads and records the direct destination address.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class SLF extends Instruction30xxxx {

	public SLF(SimulatorDataStore DS) {
		super(DS);
	}

	@Override
	public void execute(DisAsm.Instruction i) {
		DecodeFileOps(encoding[0]);
		requestCyclesForReadWriteModify(GetDestRegLoc(), getInstructionType());
		pr.LoadALUR(this);
		pr.GetAluPtr().ShiftLeftOne();
		pr.UnLoadAlu(this);
		pr.SetDstEADirect(GetDestRegLoc());
	}

}
