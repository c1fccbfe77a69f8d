/*
 * Performs a relative call: the current PC is pushed as the return address, and the decoded offset
 * added to it gives the target.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class RCALL extends Instruction30xxxx {


	public RCALL(SimulatorDataStore DS) {
	  super(DS);
	  setExtraExecCycleNeeded(true);
	}

	@Override
    public void execute(DisAsm.Instruction instruction) {
		  DecodeControlRel(encoding[0]);
		  long tmpPC = pr.getPC();	// Return address pushed on the stack
		  long tmpPC1;
		  
		  tmpPC1=tmpPC+GetBranchCallOffset();

          // If the target lies in a high-security section numbered above the caller's, a
          // code-guard reset happens instead and nothing is pushed.
          if (pr.GetFlashCodeGuard().GetHIGHSecurity(tmpPC1) && pr.GetFlashCodeGuard().GetSection(tmpPC1) > pr.GetFlashCodeGuard().GetSection(GetPCLoc()))
          {
            pr.IllegalCodeGuardPFCReset();
          }
          else
          {
            pr.PushStack(tmpPC);
            pr.branchWithoutDelay(tmpPC1);
          }
          pr.ClearRAW();
        
        // The extra cycles follow the two-cycle type reported below.
        pr.requestExtraCycles(getInstructionType());
	}
	  
	@Override
	public InstructionType getInstructionType() {
		return InstructionType.TWO_CYCLE;
	}

}
