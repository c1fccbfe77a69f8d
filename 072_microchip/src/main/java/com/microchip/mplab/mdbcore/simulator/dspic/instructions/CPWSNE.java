/*
 * Compare-and-skip that skips when the ExcOrNS result is non-zero, which is the opposite of the
 * equal variant's condition. Skipping branches to pc + 2 and requests extra cycles. Otherwise the
 * extra-cycle flag is reset for this execution.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class CPWSNE extends Instruction30xxxx
{

  public CPWSNE(SimulatorDataStore DS)
  {
    super(DS);
  }

  @Override
  public void execute(DisAsm.Instruction instruction)
  {
    DecodeCmpSkip(encoding[0]);
    pr.LoadAluRW(this);
    pr.GetAluPtr().ExcOrNS();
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
