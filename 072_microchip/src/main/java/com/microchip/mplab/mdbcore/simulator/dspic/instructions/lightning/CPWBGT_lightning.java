/*
 * Compares and branches on a greater-than result. It decodes the operands and a short branch
 * offset, loads the ALU, and runs Greater(true).
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.Instruction30xxxx;

public class CPWBGT_lightning extends Instruction30xxxx
{

  public CPWBGT_lightning(SimulatorDataStore DS)
  {
    super(DS);
  }

  @Override
  public void execute(DisAsm.Instruction instruction)
  {
    DecodeCmpShortBranch(encoding[0]);

    pr.LoadAluRW(this);
    pr.GetAluPtr().Greater(true);
    // The branch is taken when the ALU result is non-zero. Only then are the target set to PC plus
    // the offset and the FIVE_CYCLE extra cycles requested; a fall-through adds none here.
    if (!pr.GetAluPtr().IsALUZero())
    {
      long pc = pr.getPC();
      pr.branchWithoutDelay(pc + GetBranchCallOffset());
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
