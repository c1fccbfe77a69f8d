/*
 * Runs the inherited CPF0 execution first, then requests cycles from the destination register
 * location and the TWO_CYCLE type, so the cycle request follows that execution.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.CPF0;

public class CPF0_lightning extends CPF0
{
  public CPF0_lightning(SimulatorDataStore DS)
  {
    super(DS);
  }

  @Override
  public void execute(DisAsm.Instruction instruction)
  {
    super.execute(instruction);
    requestCyclesForReadWriteModify(GetDestRegLoc(),getInstructionType());
  }
  
  @Override
  public InstructionType getInstructionType()
  {
      return InstructionType.TWO_CYCLE;
  }    
}
