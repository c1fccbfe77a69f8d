/*
 * Copies the working register to a file register through the ALU, then records the destination
 * address.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class MOVWF extends Instruction30xxxx {

  public MOVWF(SimulatorDataStore DS) {
    super(DS);
  }

  @Override
  public void execute(DisAsm.Instruction instruction) {
    DecodeFileOps(encoding[0]);
    
    // No status flags are touched here, unlike the MOVF path.
    pr.LoadAluWR(this);
    pr.UnLoadAlu(this); 

    pr.SetDstEADirect(GetDestRegLoc()); 
  }
}
