/*
 * Compares two operands with a subtraction that takes no borrow. No result is stored. The indexed
 * modes load through LoadAluRL, and all other modes generate a source address first and load
 * through LoadAluRW.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class CPLS extends Instruction30xxxx
{

  public CPLS(SimulatorDataStore DS)
  {
    super(DS);
  }

  @Override
  public void execute(DisAsm.Instruction instruction)
  {
    DecodeCmp(encoding[0]);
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
