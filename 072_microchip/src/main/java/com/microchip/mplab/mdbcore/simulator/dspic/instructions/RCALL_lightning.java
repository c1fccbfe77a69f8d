/*
 * Performs a relative call using the offset decoded from the opcode: it adds the offset to the PC,
 * checks code guard security, and either resets or pushes the return address and restarts at the
 * target.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class RCALL_lightning extends Instruction30xxxx {

	public RCALL_lightning (SimulatorDataStore DS)  {
		super(DS);
		// Marks this instruction as taking two cycles.
		Set2Cycle(true);
	}
	
	@Override
	public void execute(DisAsm.Instruction instruction) {

		long ulPC;
		long offset;
		boolean CGError = false;

		DecodeControlRel(encoding[0]);
		ulPC = pr.getPC();  // opcode has already been read

		offset = GetBranchCallOffset();

		// The offset is added unscaled here; subtracting it again below recovers the original PC
		// for the return address.
		ulPC += offset;

		// code guard security error check
		if (pr.GetFlashCodeGuard().GetHIGHSecurity(ulPC)  &&
			pr.GetFlashCodeGuard().GetSection(ulPC) > pr.GetFlashCodeGuard().GetSection(GetPCLoc()) ) {
			CGError = true;
		}

		// A reset is forced only when the target is high-security and lies in a higher code guard
		// section than the current instruction.
		if (CGError) {
			pr.IllegalCodeGuardPFCReset();
		} else {
			// push return address
			pr.PushStackWithSFA(ulPC-offset);
			// branch
			pr.RestartAt(ulPC);
		}
		pr.ClearRAW();

	}

}
