/*
 * Writes a literal word, taken from the disassembled operands "d" and "k" rather than the raw
 * encoding, into a W register and records it in the trace.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class MOVL extends Instruction30xxxx{
  public MOVL(SimulatorDataStore DS) {
    super(DS);
  }
  
  @Override
  public void execute(DisAsm.Instruction instruction) { 
    SetWRegLoc(GetWLoc(instruction.operands.get("d").intValue()));
    // The destination is the same W register that operand "d" selects.
    SetDestRegLoc(GetWRegLoc());
    SetLiteral(instruction.operands.get("k").intValue());
    
    pr.SetStatusBit(2048L);
    pr.GetTraceEntry().dmDstAddr = GetDestRegLoc();       
    pr.GetTraceEntry().dmDstData = GetLiteralWord();

    pr.SetDstEADirect(GetDestRegLoc());
      
    pr.doSetRamWord(GetPCLoc(), GetDestRegLoc(), GetLiteralWord());
  }
}
