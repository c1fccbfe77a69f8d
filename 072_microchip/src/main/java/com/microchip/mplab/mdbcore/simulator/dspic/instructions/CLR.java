/*
 * Clears the operand. The write address is generated first, then the zeroed ALU value is stored
 * there, and any post-increment or post-decrement of the address register is applied last.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class CLR extends Instruction30xxxx
{

  public CLR(SimulatorDataStore DS)
  {
    super(DS);
  }

  @Override
  public void execute(DisAsm.Instruction instruction)
  {
    DecodeSetClr(encoding[0]);
    pr.GenerateWDataAddress(this);
    pr.GetAluPtr().Clear();
    pr.UnLoadAlu(this);
    pr.ProcessPostDecInc(this);
  }

}
