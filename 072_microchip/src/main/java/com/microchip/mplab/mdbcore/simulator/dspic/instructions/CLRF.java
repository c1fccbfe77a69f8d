/*
 * Clears a file register. The ALU is zeroed and unloaded, then the decoded register address is
 * recorded as the direct destination effective address.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class CLRF extends Instruction30xxxx
{

  public CLRF(SimulatorDataStore DS)
  {
    super(DS);
  }

  @Override
  public void execute(DisAsm.Instruction instruction)
  {
    DecodeFileOps(encoding[0]);
    pr.GetAluPtr().Clear();
    pr.UnLoadAlu(this);
    pr.SetDstEADirect(GetDestRegLoc());
  }

}
