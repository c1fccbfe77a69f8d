/*
 * Multiplies WREG at 0xFE8 by the literal k and splits the product across PRODL and PRODH. Both
 * bytes are written through fileMem directly.
 */
package com.microchip.mplab.mdbcore.simulator.pic18.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic18.PIC18Instruction;

public class MULLW extends PIC18Instruction {

  protected long addressPRODH = dataStore.getSFR("PRODH").getAddress();
  protected long addressPRODL;

  public MULLW(SimulatorDataStore DS) {
    super(DS);
    addressPRODL = dataStore.getSFR("PRODL").getAddress();

  }

  public void execute(DisAsm.Instruction instruction) {
    // Example: WREG 200 (0xC8) times k 10 is 2000 = 0x07D0, so PRODL gets 0xD0 and PRODH gets
    // 0x07.
    long Prod = readFileMemWord( 0xFE8) * instruction.operands.get("k").intValue();
    dmSrcAddress = 0xFE8;
    dmSrcData = readFileMemWord( 0xFE8);

    fileMem.WriteWord(addressPRODL, (Prod & 0xFF));
    fileMem.WriteWord(addressPRODH, (Prod >> 8) & 0xFF);
    dmDestAddress = addressPRODH;
    // The trace keeps the full 16-bit product, although the address recorded is PRODH's.
    dmDestData = Prod;
    setStatusBitForTrace(0x2000);
  }
}
