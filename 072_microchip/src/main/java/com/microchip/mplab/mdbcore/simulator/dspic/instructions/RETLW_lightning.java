/*
 * Returns from a call and leaves a literal in a register. It pops the return address, copies its
 * bit 0 into CORCON bit 2, loads the decoded literal into the ALU, restarts at the even target on
 * the current page and then writes the ALU result out.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class RETLW_lightning extends Instruction30xxxx {

	public RETLW_lightning (SimulatorDataStore DS) {
		super(DS);
		Set2Cycle(true);
	}
	
	@Override
	public void execute(DisAsm.Instruction instruction) {

		long ulBranchTarget;
		long corcon;

		DecodeLiteral(encoding[0]);

		pr.GetBRAPC();
		ulBranchTarget = pr.PopStack();
		corcon = pr.GetCORCON();

		if ((ulBranchTarget & 1) != 0) corcon |=   4;
		else corcon &= ~4;
		pr.SetCORCON(corcon);

		pr.LoadALUL1(this);

		// Clears bit 0 and bit 23 so the target is even, then restores bit 23 from the current
		// location.
		ulBranchTarget &= 0x7FFFFE;
		ulBranchTarget |= getPCLoc() & 0x800000;  // restore page

		pr.RestartAt(ulBranchTarget);
		// The literal already loaded by LoadALUL1 is written out after the restart.
		pr.UnLoadAlu(this);
		pr.Delay();

	}

}
