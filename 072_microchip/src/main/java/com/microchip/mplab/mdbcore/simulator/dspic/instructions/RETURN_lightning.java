/*
 * Returns from a call by popping the return address. It copies the address's bit 0 into CORCON bit
 * 2 and restarts at the even address on the current page.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class RETURN_lightning extends Instruction30xxxx {

	public RETURN_lightning (SimulatorDataStore DS) {
		super(DS);
		Set2Cycle(true);
	}
	
	@Override
	public void execute(DisAsm.Instruction instruction) {

		long ulBranchTarget;
		long corcon;

		pr.GetBRAPC();

		ulBranchTarget = pr.PopStack();

		corcon = pr.GetCORCON();

		// Bit 0 of the popped value is a flag, not address; 1<<2 is value 4.
		if ((ulBranchTarget & 1) != 0) corcon |= 1<<2;
		else corcon &= ~(1<<2);
		
		pr.SetCORCON(corcon);

		// Example: popping 0x801235 on page 0 yields target 0x001234.
		ulBranchTarget &= 0x7FFFFE;
		ulBranchTarget |= getPCLoc() & 0x800000;  // restore page
		pr.RestartAt(ulBranchTarget);
		pr.ClearRAW();
		pr.Delay();

	}
}
