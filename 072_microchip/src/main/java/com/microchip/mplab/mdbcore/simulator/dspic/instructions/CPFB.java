/*
 * Compares a file register by a subtraction that takes the borrow. No result is unloaded, so only
 * the status flags and the RAW clear take effect.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class CPFB extends Instruction30xxxx
{

  public CPFB(SimulatorDataStore DS)
  {
    super(DS);
  }

  @Override
  public void execute(DisAsm.Instruction instruction)
  {
    DecodeFileOps(encoding[0]);
    pr.LoadALUR(this);
    pr.GetAluPtr().SubtractB();
    pr.ClearRAW();
  }
  

}
