/*
 * Multiplies the file register chosen by f and a by WREG at 0xFE8, and writes the product's low
 * byte to PRODL and its high byte to PRODH. The file register is traced as the source, and PRODH
 * with the whole product as the destination.
 */
package com.microchip.mplab.mdbcore.simulator.pic18.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic18.PIC18Instruction;

public class MULWF extends PIC18Instruction {

  protected long addressPRODH = dataStore.getSFR("PRODH").getAddress();
  protected long addressPRODL;

  public MULWF(SimulatorDataStore DS) {
    super(DS);
    addressPRODL = dataStore.getSFR("PRODL").getAddress();
  }

  public void execute(DisAsm.Instruction instruction) {
    int f = instruction.operands.get("f").intValue();
    Integer a = instruction.operands.get("a");
    long actualAddress = getActualAddress(f, a);
    long fData = readFileMemWord(actualAddress);
    // Example: 0xFF times 0xFF is 0xFE01, so PRODL becomes 0x01 and PRODH becomes 0xFE.
    long Prod = fData * readFileMemWord( 0xFE8);
    dmSrcAddress = actualAddress;
    dmSrcData = fData;
    setTraceSource_Status(actualAddress);

    fileMem.WriteWord(addressPRODL, (Prod & 0xFF));
    fileMem.WriteWord(addressPRODH, (Prod >> 8) & 0xFF);
    dmDestAddress = addressPRODH;
    dmDestData = Prod;
    setStatusBitForTrace(0x2000);

  }
}
