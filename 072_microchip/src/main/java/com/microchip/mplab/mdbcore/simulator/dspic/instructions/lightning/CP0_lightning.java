/*
 * Runs the inherited CP0 execution first, then requests cycles from the destination register
 * location and the TWO_CYCLE type, so the cycle request follows that execution.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.CP0;

public class CP0_lightning extends CP0
{

  public CP0_lightning(SimulatorDataStore DS)
  {
    super(DS);
  }

  @Override
  public void execute(DisAsm.Instruction instruction)
  {
    super.execute(instruction);
    requestCyclesForReadWriteModify(GetDestRegLoc(), getInstructionType());
  }

  @Override
  public InstructionType getInstructionType()
  {
    return InstructionType.TWO_CYCLE;
  }    
}
