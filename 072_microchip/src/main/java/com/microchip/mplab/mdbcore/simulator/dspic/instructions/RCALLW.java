/*
 * Performs a relative call through a W register, pushing the current PC and branching to that PC
 * plus twice the register's signed word.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class RCALLW extends Instruction30xxxx {

    public RCALLW(SimulatorDataStore DS) {
        super(DS);
        setExtraExecCycleNeeded(true);
    }

	@Override
    public void execute(DisAsm.Instruction instruction) {
		Decode1Operand(encoding[0]);
		  long tmpPC = pr.getPC();	// Return address pushed on the stack
		  long tmpPC1;
		  
		  short sWData = (short)pr.doGetRamWord(GetPCLoc(), GetDestRegLoc());
		  
		  // The short cast keeps the sign, so 0xFFFE becomes -2 and the target is PC-4.
		  tmpPC1 = tmpPC + 2*(sWData);
		  
          // A high-security target in a section above the caller's causes a code-guard reset
          // instead of the call.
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
        
        pr.requestExtraCycles(getInstructionType());

    }
	
	@Override
	public InstructionType getInstructionType() {
		return InstructionType.TWO_CYCLE;
	}


}
