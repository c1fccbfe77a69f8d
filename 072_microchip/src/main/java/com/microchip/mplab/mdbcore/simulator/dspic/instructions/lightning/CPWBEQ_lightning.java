/*
 * Compares and branches on equality. It decodes the operands and a short branch offset, runs
 * ExcOrNS in the ALU, and branches to PC plus the offset when the ALU result is zero.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class CPWBEQ_lightning extends InstructionLightning
{

  public CPWBEQ_lightning(SimulatorDataStore DS)
  {
    super(DS);
  }

  @Override
  public void execute(DisAsm.Instruction instruction)
  {
    DecodeCmpShortBranch(encoding[0]);
    pr.LoadAluRW(this);
    pr.GetAluPtr().ExcOrNS();
    if (pr.GetAluPtr().IsALUZero())
    {
      long pc = pr.getPC();
      pr.branchWithoutDelay(pc + GetBranchCallOffset());
      // FIVE_CYCLE extra cycles are requested only on a taken branch; a compare that falls through
      // adds none here.
      pr.requestExtraCycles(getInstructionType());
    }
    pr.ClearRAW();
  }    
  
  @Override
  public InstructionType getInstructionType()
  {
    return InstructionType.FIVE_CYCLE;
  }    
}
