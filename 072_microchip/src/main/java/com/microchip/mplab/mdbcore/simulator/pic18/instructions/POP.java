/*
 * Pops the top entry off the processor's stack and discards it; the program counter is not set
 * here, and the popped value goes unused.
 */
package com.microchip.mplab.mdbcore.simulator.pic18.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic18.PIC18Instruction;
import com.microchip.mplab.mdbcore.simulator.pic18.PIC18Stack;

public class POP extends PIC18Instruction{

  protected PIC18Stack stack = processor.getStack();

  public POP(SimulatorDataStore DS){
    super(DS);
  }

  public void execute(DisAsm.Instruction instruction){
    stack.pop();
  }
}
