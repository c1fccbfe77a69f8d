/*
 * Compares two operands with a subtraction that takes the borrow. No result is stored, so only the
 * status flags change.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class CPB extends Instruction30xxxx
{

  public CPB(SimulatorDataStore DS)
  {
    super(DS);
  }

  @Override
  public void execute(DisAsm.Instruction instruction)
  {
    DecodeCmp(encoding[0]);
    // The indexed modes skip source address generation and use LoadAluRL. All other modes generate
    // the source address and use LoadAluRW.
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
