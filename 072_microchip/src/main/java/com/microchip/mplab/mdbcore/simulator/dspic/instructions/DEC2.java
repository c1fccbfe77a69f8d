/*
 * Decrements a working-register operand by two through Decrement2. Read-modify-write cycles are
 * requested first, and the addressing mode's post-increment or post-decrement runs only after the
 * result is stored.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class DEC2 extends Instruction30xxxx
{

  public DEC2(SimulatorDataStore DS)
  {
    super(DS);
  }

  @Override
  public void execute(DisAsm.Instruction instruction)
  {
    Decode2Operand(encoding[0]);
    this.requestCyclesForReadWriteModify(GetDestRegLoc(), getInstructionType());
    pr.LoadAluW1Gen(this);
    pr.GetAluPtr().Decrement2();
    pr.UnLoadAlu(this);
    pr.ProcessPostDecInc(this);
  }

}
