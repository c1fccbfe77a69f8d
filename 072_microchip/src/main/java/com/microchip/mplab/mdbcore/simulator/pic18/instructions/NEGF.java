/*
 * Replaces the byte in the file register chosen by f and a with its two's complement. It then
 * rebuilds N, OV, Z, DC and C and writes them both through sfrSTATUS and directly to 0xFD8.
 */
package com.microchip.mplab.mdbcore.simulator.pic18.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic18.PIC18Instruction;

public class NEGF extends PIC18Instruction {

  public NEGF(SimulatorDataStore DS) {
    super(DS);
    statusAffected = 0x1F;
  }

  public void execute(DisAsm.Instruction instruction) {
    int f = instruction.operands.get("f").intValue();
    Integer a = instruction.operands.get("a");
    long actualAddress = getActualAddress(f, a);
    long fData = readFileMemWord(actualAddress);
    long result = fData & 0xFF;
    // Example: 0x05 becomes 0xFB after masking, which sets N; 0x80 stays 0x80, which sets N and
    // OV; 0x00 stays 0x00, which sets Z, DC and C.
    result = ~result + 1; // get 2's complement (+1)

    dmSrcAddress = actualAddress;
    dmSrcData = fData;
    setTraceSource_Status(actualAddress);

    writeFileMemWord(actualAddress, (result & 0xFF));
    long bitsToWrite;
    // Because this starts from zero, any flag not set below ends up cleared in the written status.
    bitsToWrite = 0;
    long fDataMSB = (result & 0x00000080);
    long msba =  ((fData & 0x00000080));
    if (fDataMSB != 0) // look at data AFTER the instruction
      bitsToWrite |= 0x10; // "N"
    if ( (fDataMSB != 0) && (msba != 0)) // negative before and after the negation
      bitsToWrite |= 0x08; // "OV"
    if ((result & 0xFF) == 0) 
      bitsToWrite |= 0x4; // "Z"
    if ((result & 0x0F) == 0) 
      bitsToWrite |= 0x2; // "DC"
    if (fData == 0) 
      bitsToWrite |= 0x1; // "C"
    sfrSTATUS.write(bitsToWrite);
    fileMem.WriteWord(0xFD8, bitsToWrite); // SR
  }
}
