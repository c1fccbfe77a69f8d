/*
 * Compares a file register by a subtraction without borrow. The operand loads through LoadALUR, no
 * result is stored, and the RAW state is cleared.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class CPF extends Instruction30xxxx
{

  public CPF(SimulatorDataStore DS)
  {
    super(DS);
  }

  @Override
  public void execute(DisAsm.Instruction instruction)
  {
    DecodeFileOps(encoding[0]);
    pr.LoadALUR(this);
    pr.GetAluPtr().SubtractNB();
    pr.ClearRAW();
  }

}
