/*
 * Decrements a file register by two through Decrement2. Read-modify-write cycles are requested
 * first, then the result is written back and the register is recorded as the direct destination.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class DECF2 extends Instruction30xxxx
{

  public DECF2(SimulatorDataStore DS)
  {
    super(DS);
  }

  @Override
  public void execute(DisAsm.Instruction instruction)
  {
    DecodeFileOps(encoding[0]);
    this.requestCyclesForReadWriteModify(GetDestRegLoc(), getInstructionType());
    pr.LoadALUR(this);
    pr.GetAluPtr().Decrement2();
    pr.UnLoadAlu(this);
    pr.SetDstEADirect(GetDestRegLoc());
  }

}
