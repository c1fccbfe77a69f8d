/*
 * Decodes a compare encoding from the first word, loads the ALU operands, then runs SubtractB so
 * the ALU sets the compare result. RAW state is cleared at the end, and no extra cycles are
 * requested.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.Instruction30xxxx;

public class CPBLS_lightning extends Instruction30xxxx
{

  public CPBLS_lightning(SimulatorDataStore DS)
  {
    super(DS);
  }

  @Override
  public void execute(DisAsm.Instruction instruction)
  {
    DecodeCmpLightning(encoding[0]);
    switch (GetSrcMode())
    {
      // The two index modes load through LoadAluRL and skip GenerateWSrcAddress, which every other
      // mode needs before LoadAluRW.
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
