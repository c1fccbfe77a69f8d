/*
 * Decrements a working-register operand by one. Read-modify-write cycles for the destination are
 * requested before the operand is loaded, and the result is stored before the post-increment or
 * post-decrement of the address register.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class DEC extends Instruction30xxxx
{

  public DEC(SimulatorDataStore DS)
  {
    super(DS);
  }

  @Override
  public void execute(DisAsm.Instruction instruction)
  {
    Decode2Operand(encoding[0]);
    this.requestCyclesForReadWriteModify(GetDestRegLoc(), getInstructionType());
    pr.LoadAluW1Gen(this);
    pr.GetAluPtr().Decrement();
    pr.UnLoadAlu(this);
    pr.ProcessPostDecInc(this);
  }

}
