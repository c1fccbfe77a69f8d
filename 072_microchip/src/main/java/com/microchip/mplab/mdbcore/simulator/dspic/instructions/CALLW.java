/*
 * Simulates an indirect call whose target is a word read from RAM rather than a literal. That
 * target goes through the same code-guard section check as CALL. On success the current pc is
 * pushed and control jumps to the target.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class CALLW extends Instruction30xxxx
{

  public CALLW(SimulatorDataStore DS)
  {
    super(DS);
    setExtraExecCycleNeeded(true);
  }

  @Override
  public void execute(DisAsm.Instruction instruction)
  {
    Decode1Operand(encoding[0]);
    long pc = pr.getPC();
    // The word read here is used directly as the program target, with nothing added.
    long pclo = pr.doGetRamWord(GetPCLoc(), GetDestRegLoc());
    if (pr.GetFlashCodeGuard().GetHIGHSecurity(pclo) 
        && pr.GetFlashCodeGuard().GetSection(pclo) > pr.GetFlashCodeGuard().GetSection(GetPCLoc()))
    {
      pr.IllegalCodeGuardPFCReset();
    }
    else
    {
      // Unlike CALL, pc is pushed without adding 2.
      pr.PushStack(pc);
      pr.branchWithoutDelay(pclo);
    }
    pr.requestExtraCycles(this.getInstructionType());
  }


  @Override
  public InstructionType getInstructionType()
  {
    return InstructionType.TWO_CYCLE;
  }

}
