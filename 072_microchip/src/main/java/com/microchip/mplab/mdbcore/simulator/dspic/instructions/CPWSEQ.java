/*
 * Compare-and-skip. The two registers are combined by ExcOrNS, and a zero ALU result skips the
 * next instruction word by branching to pc + 2 with extra cycles. On the other path the
 * extra-cycle flag is cleared explicitly, so a skip from an earlier execution does not carry over.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class CPWSEQ extends Instruction30xxxx
{

  public CPWSEQ(SimulatorDataStore DS)
  {
    super(DS);
  }

  @Override
  public void execute(DisAsm.Instruction instruction)
  {
    DecodeCmpSkip(encoding[0]);
    pr.LoadAluRW(this);
    pr.GetAluPtr().ExcOrNS();
    if (pr.GetAluPtr().IsALUZero())
    {
      long pc = pr.getPC();
      // The skip is modelled as a plain branch from the current pc to two past it.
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
