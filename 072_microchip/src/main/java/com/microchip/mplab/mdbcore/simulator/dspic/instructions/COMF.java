/*
 * Complements a file register. Read-modify-write cycles are requested for the destination before
 * the ALU runs, then the result is stored and the register is recorded as the direct destination.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class COMF extends Instruction30xxxx
{

  public COMF(SimulatorDataStore DS)
  {
    super(DS);
  }

  @Override
  public void execute(DisAsm.Instruction instruction)
  {
    DecodeFileOps(encoding[0]);
    this.requestCyclesForReadWriteModify(GetDestRegLoc(), getInstructionType());
    pr.LoadALUR(this);
    pr.GetAluPtr().Compliment();
    pr.UnLoadAlu(this);
    pr.SetDstEADirect(GetDestRegLoc());
  }

}
