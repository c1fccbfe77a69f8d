/*
 * When getIsEGG is true, stores the literal k at the address held in FSR2, then decrements FSR2
 * and writes its high and low bytes back to 0xFDA and 0xFD9.
 */
package com.microchip.mplab.mdbcore.simulator.pic18.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic18.PIC18Instruction;

public class PUSHL extends PIC18Instruction{

  public PUSHL(SimulatorDataStore DS){
    super(DS);
  }

  public void execute(DisAsm.Instruction instruction){
    if(!processor.getIsEGG())
      return;

    long FSR2H = readFileMemWord( 0xFDA);
    long FSR2L = readFileMemWord( 0xFD9);
    long offce = (FSR2H << 8) | (FSR2L);
    dmSrcAddress    = 0L;
    dmSrcData       = instruction.operands.get("k").intValue();
    setStatusBitForTrace(0x0800);

    // store the literal at FSR2, then decrement FSR2
    fileMem.WriteWord(offce, instruction.operands.get("k").intValue());
    // Example: with FSR2 at 0x0100, k is stored at 0x100, leaving FSR2H 0x00 and FSR2L 0xFF.
    offce--;
    FSR2H =  (offce >> 8) & 255;
    FSR2L = offce & 255;
    fileMem.WriteWord(0xFDA, FSR2H);
    fileMem.WriteWord(0xFD9, FSR2L);
    dmDestAddress    = 0xFDA;
    dmDestData       = offce;

  }
}
