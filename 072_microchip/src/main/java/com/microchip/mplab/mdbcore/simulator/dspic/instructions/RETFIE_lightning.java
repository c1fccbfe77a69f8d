/*
 * Returns from an interrupt by popping one stacked value that carries the return address plus
 * saved state. Bits 24 to 31 restore the low STATUS byte, bit 23 sets or clears CORCON bit 3, and
 * bit 0 sets or clears CORCON bit 2. The target is then code-guard checked, execution restarts
 * with a prefetched opcode, and interrupts are polled.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.dspic.CAluStatus;

public class RETFIE_lightning extends Instruction30xxxx {

	public RETFIE_lightning (SimulatorDataStore DS) {
		super(DS);
	}
	
	@Override
	public void execute(DisAsm.Instruction instruction) {

		long ulBranchTarget;
		long status;
		long corcon;
		long ulOpcode;
		DisAsm.Instruction pOp;


		pr.GetBRAPC();
		status = pr.GetSTATUS();
		corcon = pr.GetCORCON();

		ulBranchTarget = pr.PopStack();

		// adjust status with return status
		status &= ~0xFF;
		// Example: popping 0x12801235 gives a low status byte of 0x12; bit 23 sets CORCON bit 3
		// and bit 0 sets bit 2.
		status |= (ulBranchTarget>>24)&0xFF;   // low status byte stored above the return address


		// The RA bit is cleared only when RCOUNT is zero; otherwise it keeps its value.
		if ((pr.GetRCOUNT() == 0)) {
			status &= ~CAluStatus.RAmask;
		}

		//adjust interrupt priority, etc
		if ((ulBranchTarget & 0x800000) != 0) corcon |=   8;
		else corcon &= ~8;

		if ((ulBranchTarget & 1) != 0) corcon |=   4;
		else corcon &= ~4;
		
		pr.SetCORCON(corcon);
		pr.SetSTATUS(status);
		
		// code guard security error check
		boolean CGError=false;

		// Drops bit 0 and bit 23, then takes bit 23 from the current location; 0x12801235 becomes
		// 0x001234 on the current page.
		ulBranchTarget &= 0x7FFFFE;
		ulBranchTarget |= (getPCLoc() & 0x800000);

		// The opcode at the target is fetched and looked up first, because RestartWith takes both.
		ulOpcode = pr.GetProm(ulBranchTarget);
		pOp = pr.lookupInstruction(ulOpcode,0);
		
		if (pr.GetFlashCodeGuard().GetHIGHSecurity(ulBranchTarget)  &&
			pr.GetFlashCodeGuard().GetSection(ulBranchTarget) > pr.GetFlashCodeGuard().GetSection(GetPCLoc()) ) {
			CGError = true;
		}

		if (CGError) {
			pr.IllegalCodeGuardPFCReset();
		} else {
			pr.RestartWith(ulBranchTarget, ulOpcode, pOp);
		}

		pr.ClearRAW();
		pr.Delay();
		pr.Delay();
		
		// Polling happens after STATUS and CORCON are written, so the check sees the restored
		// values.
		pr.GetInterrupt().PollExceptionsAndIRQs();

	}

}
