/*
 * Copies a file register through the ALU, updating the zero and negative status flags from the
 * value, then records the destination address.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class MOVF extends Instruction30xxxx{

  public MOVF(SimulatorDataStore DS) {
    super(DS);
  }

  @Override
  public void execute(DisAsm.Instruction instruction) {
    DecodeFileOps(encoding[0]);
    pr.LoadALUR(this);
    // Each flag is explicitly set or cleared, so both always reflect the value just loaded.
    if(pr.GetAluPtr().IsALUZero()){
      pr.GetStatusPtr().SetZero();
    }else {
      pr.GetStatusPtr().ClearZero();
    }   
    if(pr.GetAluPtr().IsALUNegative()){
      pr.GetStatusPtr().SetNegative();
    }else {
      pr.GetStatusPtr().ClearNegative();
    }   

    pr.UnLoadAlu(this);

    pr.SetDstEADirect(GetDestRegLoc());
  }
}
