/*
 * Pushes the current program counter value onto the processor's stack and leaves the program
 * counter unchanged; the stack is fetched once in a field initializer.
 */
package com.microchip.mplab.mdbcore.simulator.pic18.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic18.PIC18Instruction;
import com.microchip.mplab.mdbcore.simulator.pic18.PIC18Stack;

public class PUSH extends PIC18Instruction{

  protected PIC18Stack stack = processor.getStack();

  public PUSH(SimulatorDataStore DS){
    super(DS);
  }

  public void execute(DisAsm.Instruction instruction){
    stack.push(progCounter.getPC());
  }
}
