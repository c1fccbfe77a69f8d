/*
 * Loads the 4-bit literal k into the low nibble of BSR while keeping bits 4 to 7, and records BSR
 * as the trace destination.
 */
package com.microchip.mplab.mdbcore.simulator.pic18.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic18.PIC18Instruction;

public class MOVLB extends PIC18Instruction{
  public MOVLB(SimulatorDataStore DS){
   super(DS);
  }
  public void execute(DisAsm.Instruction instruction){
    long bsr = readSFR(sfrBSR);
    // Example: BSR 0x35 and k 0x1A give (0x35 & 0xF0) | 0x0A = 0x3A.
    bsr &= 0x00F0;
    bsr |= (instruction.operands.get("k").intValue() & 0x0F);
    sfrBSR.write(bsr);
    dmDestAddress    = sfrBSR.getAddress();
    dmDestData       = bsr;
    setStatusBitForTrace(0x2000);
  }
}
