/*
 * Performs a relative call through a register: it reads a 16-bit word from the W register named by
 * the opcode's low four bits, sign-extends it, doubles it and adds it to the PC. A code guard
 * check then either forces a reset or pushes the return address and restarts at the target.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class RCALLW_lightning extends BRAW_lightning {

	public RCALLW_lightning (SimulatorDataStore DS) {
		super(DS);
	}

	@Override
	public void execute(DisAsm.Instruction instruction) {
		long ulPC;
		long offset;

		SetDestRegLoc(GetWLoc(encoding[0]&0xF));
		ulPC = pr.getPC();  // opcode has already been read

		offset = pr.doGetRamWord(GetPCLoc(), GetDestRegLoc());
		// Example: a register value of 0xFFFE becomes -2, so the target is the PC minus 4.
		if ((offset & 0x8000) != 0) offset |= 0xFFFFFFFFFFFF0000L;  // sign extend 16->64

		ulPC += offset*2;
		
		boolean CGError = false;

		// code guard security error check
		if (pr.GetFlashCodeGuard().GetHIGHSecurity(ulPC)  &&
			pr.GetFlashCodeGuard().GetSection(ulPC) > pr.GetFlashCodeGuard().GetSection(GetPCLoc()) ) {
			CGError = true;
		}

		// On success the pushed return address is ulPC - offset*2, the PC as read before the
		// offset was added; the restart address keeps bit 23 of the current location and only the
		// low 23 bits of the target.
		if (CGError) {
			pr.IllegalCodeGuardPFCReset();
		} else {
			// push return address
			pr.PushStackWithSFA(ulPC - offset*2);
			// branch
			pr.RestartAt((getPCLoc() & 0x800000)|(ulPC & 0x7FFFFF));
		}
		// Runs on both paths, after the reset as well as after the branch.
		pr.ClearRAW();

	}

}
