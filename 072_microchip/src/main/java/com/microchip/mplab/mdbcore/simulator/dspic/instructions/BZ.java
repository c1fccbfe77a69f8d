/*
 * Simulates a conditional relative branch that is taken only when the zero status flag is set. A
 * taken branch aimed at a high-security section above the current one triggers a code-guard reset
 * instead. A taken branch costs an extra cycle, and the RAW state is cleared on every path.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class BZ extends Instruction30xxxx
{
	
  public BZ(SimulatorDataStore DS)
  {
    super(DS);
  }
  

  @Override
  public void execute(DisAsm.Instruction instruction)
  {
    DecodeControlRel(encoding[0]);
    if (pr.GetStatusPtr().IsZero())
    {
      long pc = pr.GetBRAPC();
      // The offset comes from the DecodeControlRel call above, so that decode must run before this
      // sum is formed.
      long targetPC = pc + GetBranchCallOffset();
      if (pr.GetFlashCodeGuard().GetHIGHSecurity(targetPC)
          && pr.GetFlashCodeGuard().GetSection(targetPC) > pr.GetFlashCodeGuard().GetSection(GetPCLoc()))
      {
        pr.IllegalCodeGuardPFCReset();
      }
      else
      {
        pr.branchWithoutDelay(targetPC);
        pr.requestExtraCycles(this.getInstructionType());
        setExtraExecCycleNeeded(true);
      }
    }
    else{
      // The flag is rewritten on each execution, so a taken branch from an earlier run never
      // charges a cycle here.
      setExtraExecCycleNeeded(false);
    }
    pr.ClearRAW();
  }


  @Override
  public InstructionType getInstructionType()
  {
    return InstructionType.TWO_CYCLE;
  }
  

}
