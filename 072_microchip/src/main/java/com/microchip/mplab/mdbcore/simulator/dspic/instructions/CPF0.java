/*
 * Compares a file register with zero. The literal is forced to 0 before LoadAluRL, so SubtractNB
 * works against that zero literal and changes only status.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class CPF0 extends Instruction30xxxx
{

  public CPF0(SimulatorDataStore DS)
  {
    super(DS);
  }

  @Override
  public void execute(DisAsm.Instruction instruction)
  {
    DecodeFileOps(encoding[0]);
    SetLiteral(0L);
    pr.LoadAluRL(this);
    pr.GetAluPtr().SubtractNB();
    pr.ClearRAW();
  }

}
