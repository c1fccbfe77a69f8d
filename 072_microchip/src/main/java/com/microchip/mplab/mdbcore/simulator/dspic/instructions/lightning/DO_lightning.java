/*
 * Sets up a DO loop with a literal count. The count is the low 15 bits of the first word, and the
 * sign-extended, doubled offset from the second word marks the loop end relative to pc+2.
 * Execution then branches to pc+2.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.Instruction30xxxx;

public class DO_lightning extends Instruction30xxxx
{

  /**
   * Holds the count decoded on the most recent execute call.
   */
  protected long m_nLoopCount;

  public DO_lightning(SimulatorDataStore DS)
  {
    super(DS);
    Set2Word(true);
  }
  
  @Override
  public void execute(DisAsm.Instruction instruction) 
  {
    long lOffset = (encoding[1] & 0x0000FFFF);
    // For example, 0x8001 becomes -32767 after extension and is doubled to -65534.
    if ((lOffset & 0x00008000) != 0) // need to extend sign
      lOffset |= 0xFFFFFFFFFFFF0000L;
    SetBranchCallOffset(lOffset * 2);
    m_nLoopCount = encoding[0] & 0x00007FFF;
    long pc = pr.getPC() + 2;
    pr.SetDoLoopLightning(pc, pc + GetBranchCallOffset(), m_nLoopCount);
    pr.branchWithoutDelay(pc);
    pr.ClearRAW();
    pr.requestExtraCycles(getInstructionType());
  }

  @Override
  public InstructionType getInstructionType()
  {
    return InstructionType.TWO_CYCLE;
  }  
}
