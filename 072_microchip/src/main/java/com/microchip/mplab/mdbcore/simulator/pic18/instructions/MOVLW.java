/*
 * Writes the literal k straight into WREG and records WREG's address and k as the trace
 * destination; no status flags are computed.
 */
package com.microchip.mplab.mdbcore.simulator.pic18.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic18.PIC18Instruction;

public class MOVLW extends PIC18Instruction{
  /**
   * Looked up in a field initializer, which Java runs only after super(DS) returns.
   */
  protected SFR WREG = dataStore.getProcessor().getSFRSet().getSFR("WREG");
  public MOVLW(SimulatorDataStore DS){
    super(DS);
  }

  public void execute(DisAsm.Instruction instruction){
    long k = instruction.operands.get("k").intValue();
    WREG.write(k);
    setStatusBitForTrace(0x100);
    dmDestAddress    = WREG.getAddress();
    dmDestData       = k;
  }
}
