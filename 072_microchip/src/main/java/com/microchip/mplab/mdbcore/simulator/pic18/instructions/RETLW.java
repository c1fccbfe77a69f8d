/*
 * Returns with a literal: k is written to WREG and traced as the destination. The PC is then
 * loaded from the popped stack entry, or set to 0 on an underflow reset, and one extra cycle is
 * requested.
 */
package com.microchip.mplab.mdbcore.simulator.pic18.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SFRSet;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic18.PIC18Instruction;
import com.microchip.mplab.mdbcore.simulator.pic18.PIC18ProgramCounter;
import com.microchip.mplab.mdbcore.simulator.pic18.PIC18Stack;
import com.microchip.mplab.mdbcore.simulator.pic18.ProcessorPIC18;
import com.microchip.mplab.mdbcore.simulator.pic18.ShadowRegs;

public class RETLW extends PIC18Instruction {

  protected PIC18Stack stack;
  protected PIC18ProgramCounter progCounter;
  /**
   * Hides the inherited processor with the ProcessorPIC18 type; it is initialized before the
   * constructor body reads it to get progCounter, shadowRegs and the stack.
   */
  protected ProcessorPIC18 processor = (ProcessorPIC18) dataStore.getProcessor();
  protected SFR sfrWREG;
  protected ShadowRegs shadowRegs;

  public RETLW(SimulatorDataStore DS) {
    super(DS);
    this.progCounter = processor.getProgramCounter();
    this.shadowRegs = processor.getShadowRegs();
    this.stack = processor.getStack();
    SFRSet SFRs = processor.getSFRSet();
    sfrWREG = SFRs.getSFR("WREG");
  }

  public void execute(DisAsm.Instruction instruction) {
    dmSrcData       = instruction.operands.get("k").intValue();
    clearStatusBitForTrace(0x0800);  //  clear the breakpoint bit
    setStatusBitForTrace(0x0100);  /// WREG write  
    sfrWREG.write(instruction.operands.get("k").intValue());
    dmDestAddress    = sfrWREG.getAddress();
    dmDestData       = instruction.operands.get("k").intValue();
    setTraceDestination_Status(sfrWREG.getAddress());

    // WREG is written before the pop, so it keeps k even when an underflow reset sends the PC to
    // 0.
    progCounter.setPC( stack.pop());
    if (stack.isUnderFlowReset())
      progCounter.setPC( 0);
    processor.requestExtraCycles(1);
  }
}
