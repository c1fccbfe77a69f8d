/*
 * Runs the RESET instruction by raising RESET_INSTRUCTION to processor observers and then calling
 * resetMCLR, so observers hear of it before the reset.
 */
package com.microchip.mplab.mdbcore.simulator.pic18.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.Processor;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic18.PIC18Instruction;

public class RESET extends PIC18Instruction{
  public RESET(SimulatorDataStore DS){
   super(DS);
  }
  public void execute(DisAsm.Instruction instruction){
    processor.notifyObservers(Processor.ProcessorObserver.ProcessorEvent.RESET_INSTRUCTION, this);
    processor.resetMCLR();
  }
}
