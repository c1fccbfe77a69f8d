/*
 * Compares two operands with a subtraction that takes no borrow. Only the ALU status outcome
 * survives, because nothing is unloaded or stored.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class CP extends Instruction30xxxx
{

  public CP(SimulatorDataStore DS)
  {
    super(DS);
  }

  @Override
  public void execute(DisAsm.Instruction instruction)
  {
    DecodeCmp(encoding[0]);
    // The indexed modes load through LoadAluRL without generating a source address. Every other
    // mode generates the source address first and then loads through LoadAluRW.
    switch (GetSrcMode())
    {
    case AM_INDEXP:
    case AM_INDEXN:
      pr.LoadAluRL(this);
      break;
    default:
      pr.GenerateWSrcAddress(this);
      pr.LoadAluRW(this);
      break;
    }
    pr.GetAluPtr().SubtractNB();
    pr.ClearRAW();
  }

}
