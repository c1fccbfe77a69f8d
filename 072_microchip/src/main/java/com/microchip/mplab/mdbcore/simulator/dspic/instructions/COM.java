/*
 * Complements a working-register operand. The operand is loaded into the ALU, passed through
 * Compliment and stored back, then the addressing mode's post-increment or post-decrement is
 * applied last.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class COM extends Instruction30xxxx
{

  public COM(SimulatorDataStore DS)
  {
    super(DS);
  }

  @Override
  public void execute(DisAsm.Instruction instruction)
  {
    Decode2Operand(encoding[0]);
    pr.LoadAluW1Gen(this);
    pr.GetAluPtr().Compliment();
    pr.UnLoadAlu(this);
    pr.ProcessPostDecInc(this);
  }

}
