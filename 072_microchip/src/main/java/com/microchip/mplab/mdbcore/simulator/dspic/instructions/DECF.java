/*
 * Decrements a file register by one. Read-modify-write cycles are requested for the destination
 * before the load, and after the store the register is recorded as the direct destination
 * effective address.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class DECF extends Instruction30xxxx
{

  public DECF(SimulatorDataStore DS)
  {
    super(DS);
  }

  @Override
  public void execute(DisAsm.Instruction instruction)
  {
    DecodeFileOps(encoding[0]);
    this.requestCyclesForReadWriteModify(GetDestRegLoc(), getInstructionType());
    pr.LoadALUR(this);
    pr.GetAluPtr().Decrement();
    pr.UnLoadAlu(this);
    pr.SetDstEADirect(GetDestRegLoc());
  }

}
