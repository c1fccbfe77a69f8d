/*
 * Simulates an absolute call whose target is the decoded literal. A target in a higher
 * high-security section causes a code-guard reset. Otherwise the return address is pushed and
 * control jumps. Extra cycles and the RAW clear apply on both paths.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class CALL extends Instruction30xxxx
{
	
  public CALL(SimulatorDataStore DS)
  {
    super(DS);
    // This is a two-word instruction, which is why the constructor also marks the extra execution
    // cycle as always needed.
    Set2Word(true);
    setExtraExecCycleNeeded(true);
  }
	
  @Override
  public void execute(DisAsm.Instruction instruction)
  {
    DecodeControlAbs(encoding);
    long pc = pr.getPC();
    if (pr.GetFlashCodeGuard().GetHIGHSecurity(GetLiteral()) 
        && pr.GetFlashCodeGuard().GetSection(GetLiteral()) > pr.GetFlashCodeGuard().GetSection(GetPCLoc()))
    {
      pr.IllegalCodeGuardPFCReset();
    }
    else
    {
      // The pushed return address is pc + 2, one word past the current pc.
      pr.PushStack(pc + 2);
      pr.branchWithoutDelay(GetLiteral());
    }
    pr.ClearRAW();
    pr.requestExtraCycles(this.getInstructionType());
  }
	

  @Override
  public InstructionType getInstructionType()
  {
    return InstructionType.TWO_CYCLE;
  }

}
