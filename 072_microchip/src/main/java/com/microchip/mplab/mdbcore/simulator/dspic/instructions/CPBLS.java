/*
 * Compares two operands with a borrow-taking subtraction and keeps only the status effects.
 * Operands load by address mode: the indexed modes use LoadAluRL, and all others generate a source
 * address and use LoadAluRW.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class CPBLS extends Instruction30xxxx
{

  public CPBLS(SimulatorDataStore DS)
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
    pr.GetAluPtr().SubtractB();
    pr.ClearRAW();
  }

}
