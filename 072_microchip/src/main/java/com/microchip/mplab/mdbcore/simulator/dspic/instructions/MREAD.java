/*
 * Handles this instruction by resetting the processor unit through IOPUWReset; the instruction and
 * its encoding are not used.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class MREAD extends Instruction30xxxx{
  public MREAD(SimulatorDataStore DS) {
    super(DS);
  }
  
  @Override
  public void execute(DisAsm.Instruction instruction) {
    pr.IOPUWReset();
  }  
}
