/*
 * Sets up a DO loop whose count is read from a W register rather than from the encoding. The
 * second word gives a signed offset to the loop end, the processor is told the loop start, end and
 * count, and execution continues at pc+2.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.Instruction30xxxx;

public class DOW_lightning extends Instruction30xxxx
{
  public DOW_lightning(SimulatorDataStore DS)
  {
    super(DS);
    Set2Word(true);
  }

  @Override
  public void execute(DisAsm.Instruction instruction)
  {
    long lOffset = 0;
    lOffset = (encoding[1] & 0x0000FFFF);
    // sign-extend the 16-bit offset
    lOffset <<= 48;
    // Shifting left then arithmetically right by 48 copies bit 15 into the upper bits, so 0xFFFE
    // becomes -2, which is doubled to -4 below.
    lOffset >>= 48;
    SetBranchCallOffset(lOffset *2);
    // The low 4 bits of the first word select the W register that holds the count.
    SetWRegLoc((GetWLoc((encoding[0] & 0x0000000F))));
    long nLoopCount = (pr.doGetRamWord(GetPCLoc(),GetWRegLoc()) & 0x0000FFFF);
    // The same pc+2 address is the loop start, the base for the end address, and the branch
    // target.
    long pc = pr.getPC() +2;
    pr.SetDoLoopLightning(pc, pc + GetBranchCallOffset(), nLoopCount);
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
