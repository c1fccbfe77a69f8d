/*
 * Models an instruction with no effect: execute is empty, so no memory, status, stack or trace
 * field changes.
 */
package com.microchip.mplab.mdbcore.simulator.pic18.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic18.PIC18Instruction;

public class NOP extends PIC18Instruction{
  public NOP(SimulatorDataStore DS){
    super(DS);
  }

  public void execute(DisAsm.Instruction instruction){
  }
}
