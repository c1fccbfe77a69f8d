/*
 * Compares and branches on inequality. It runs ExcOrNS like CPWBEQ but with the opposite test: the
 * branch is taken when the ALU result is non-zero.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.Instruction30xxxx;

public class CPWBNE_lightning extends Instruction30xxxx
{

  public CPWBNE_lightning(SimulatorDataStore DS)
  {
    super(DS);
  }

  @Override
  public void execute(DisAsm.Instruction instruction)
  {
    DecodeCmpShortBranch(encoding[0]);
    pr.LoadAluRW(this);
    pr.GetAluPtr().ExcOrNS();
    if (!pr.GetAluPtr().IsALUZero())
    {
      long pc = pr.getPC();
      pr.branchWithoutDelay(pc + GetBranchCallOffset());

      // Only a taken branch requests the FIVE_CYCLE extra cycles; when the result is zero, the
      // instruction falls through with no extra request here.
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
