/*
 * When getIsEGG is true, copies the byte at FSR2 plus offset z into file register f, moves the PC
 * to the next PC and requests one extra cycle; otherwise it returns at once.
 */
package com.microchip.mplab.mdbcore.simulator.pic18.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic18.PIC18Instruction;

public class MOVSF extends PIC18Instruction{

  public MOVSF(SimulatorDataStore DS){
   super(DS);
  }
  public void execute(DisAsm.Instruction instruction){
    if(!processor.getIsEGG())
      return;
    long fs = instruction.operands.get("f").intValue();
    long fd = handleIndirectAddresses( fs);
    long FSR2H = readFileMemWord( 0xFDA);
    long FSR2L = readFileMemWord( 0xFD9);
    // Example: FSR2H 0x01, FSR2L 0x20 and z 5 give source 0x125.
    long zs = FSR2H << 8 | FSR2L;
    zs +=  instruction.operands.get("z").intValue();
    long fsData = readFileMemWord( zs);

    dmSrcAddress    = zs;
    dmSrcData       = fsData;

    // Skipped for an indirect source or a PC/stack destination; the trace source is still
    // recorded.
    if (!isIndirectRegister( zs) && !isPCorStackRegister(fd))
      writeFileMemWord(fd, fsData);

    progCounter.setPC(progCounter.getNextPC());
    processor.requestExtraCycles(1);
  }
}
