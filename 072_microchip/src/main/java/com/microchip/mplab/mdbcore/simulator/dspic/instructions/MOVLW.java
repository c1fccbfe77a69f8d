/*
 * Writes a decoded literal to its destination register as either a byte or a word, and records the
 * value and the address.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class MOVLW extends Instruction30xxxx{
  public MOVLW(SimulatorDataStore DS) {
    super(DS);
  }
  
  @Override
  public void execute(DisAsm.Instruction instruction) {
    DecodeLiteral(encoding[0]);

    pr.SetStatusBit(2048L);
    pr.GetTraceEntry().dmDstAddr = GetDestRegLoc();

    // The B flag picks a byte or a word write, and the traced data matches the width written.
    if (IsBSet()){
      pr.doSetRamByte(GetPCLoc(), GetDestRegLoc(), GetLiteralByte());
      pr.GetTraceEntry().dmDstData = GetLiteralByte();
    }else{
      pr.doSetRamWord(GetPCLoc(), GetDestRegLoc(), GetLiteralWord());
      pr.GetTraceEntry().dmDstData = GetLiteralWord();
    }

    pr.SetDstEADirect(GetDestRegLoc());     
  }
}
