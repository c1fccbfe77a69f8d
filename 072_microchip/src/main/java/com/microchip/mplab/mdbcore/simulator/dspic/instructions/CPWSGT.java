/*
 * Compare-and-skip on the Greater(true) test. When the ALU result is non-zero, the next
 * instruction word is skipped by branching to pc + 2 with the two-cycle extra cost. A zero result
 * leaves the flow unchanged and clears the extra-cycle flag for this run.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class CPWSGT extends Instruction30xxxx
{

  public CPWSGT(SimulatorDataStore DS)
  {
    super(DS);
  }

  @Override
  public void execute(DisAsm.Instruction instruction)
  {
    DecodeCmpSkip(encoding[0]);
    pr.LoadAluRW(this);
    pr.GetAluPtr().Greater(true);
    if (!pr.GetAluPtr().IsALUZero())
    {
      long pc = pr.getPC();
      pr.branchWithoutDelay(pc + 2);
      pr.requestExtraCycles(getInstructionType());
      setExtraExecCycleNeeded(true);
    }else{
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
