/*
 * Simulates a two-word absolute call. It decodes the target literal and checks the flash code
 * guard: if the target is in a high-security section numbered above the caller's section, it calls
 * the illegal code-guard reset. Otherwise it pushes the return address and jumps. RAW state is
 * cleared and FOUR_CYCLE extra cycles are requested on both paths.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.Instruction30xxxx;

public class CALL_lightning extends Instruction30xxxx
{
  public CALL_lightning(SimulatorDataStore DS)
  {
    super(DS);
    Set2Word(true);
  }

  @Override
  public void execute(DisAsm.Instruction instruction)
  {
    DecodeControlAbs(encoding);
    long pc = pr.getPC();
    if((pr.GetFlashCodeGuard().GetHIGHSecurity(GetLiteral()) && pr.GetFlashCodeGuard().GetSection(GetLiteral()) >pr.GetFlashCodeGuard().GetSection(GetPCLoc())))
      pr.IllegalCodeGuardPFCReset();
    else
    {
      pr.PushStackWithSFA(pc+2);
      // Bit 23 of the target comes from the current PC location and only the low 23 bits come from
      // the literal.
      pr.branchWithoutDelay((getPCLoc()& 0x00800000) | (GetLiteral() & 0x007FFFFF));
    }
    pr.ClearRAW();
    pr.requestExtraCycles(getInstructionType());
  }

  @Override
  public InstructionType getInstructionType()
  {
    return InstructionType.FOUR_CYCLE;
  }    
}
