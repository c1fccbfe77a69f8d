/*
 * Applies the ALU's Daw adjustment to the decoded register. The value is loaded with LoadALUR,
 * adjusted, unloaded, and the register address is recorded as the direct destination effective
 * address.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class DAW extends Instruction30xxxx
{

  public DAW(SimulatorDataStore DS)
  {
    super(DS);
  }

  @Override
  public void execute(DisAsm.Instruction instruction)
  {
    Decode1Operand(encoding[0]);
    pr.LoadALUR(this);
    pr.GetAluPtr().Daw();
    pr.UnLoadAlu(this);
    pr.SetDstEADirect(GetDestRegLoc());
  }

}
