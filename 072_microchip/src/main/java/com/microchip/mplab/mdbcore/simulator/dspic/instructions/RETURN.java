/*
 * Returns from a call: pops the return address and branches to it unless the code guard forbids
 * that target.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class RETURN extends Instruction30xxxx {

	public RETURN(SimulatorDataStore DS){
		super(DS);
	}

	@Override
	public void execute(DisAsm.Instruction instruction) {
		long tmpPC;

		//extract data from shadow
		pr.GetBRAPC();

		tmpPC=pr.PopStack();
		// A high-security target in a section above the current one causes a code-guard reset
		// instead of the branch, and the popped address is discarded.
		if (pr.GetFlashCodeGuard().GetHIGHSecurity(tmpPC) && pr.GetFlashCodeGuard().GetSection(tmpPC) > pr.GetFlashCodeGuard().GetSection(GetPCLoc()))
		{
		  pr.IllegalCodeGuardPFCReset();
		}
		else
		  pr.branchWithoutDelay(tmpPC);    // For next instruction PC
		pr.ClearRAW();

		// The extra cycles follow the three-cycle type reported below.
		pr.requestExtraCycles(getInstructionType());

	}

	@Override
	public InstructionType getInstructionType() {
		return InstructionType.THREE_CYCLE;
	}

}
