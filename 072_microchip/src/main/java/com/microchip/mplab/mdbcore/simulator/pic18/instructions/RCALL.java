/*
 * Performs a relative call: the current program counter is pushed, then the PC is set to the
 * target computed from offset n. If the stack reports an overflow reset after that push, the PC is
 * set to 0 instead. One extra cycle is requested either way.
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

public class RCALL extends PIC18Instruction {

  protected PIC18Stack stack;
  protected PIC18ProgramCounter progCounter;
  /**
   * Hides the inherited processor with the ProcessorPIC18 type; its initializer runs before the
   * constructor body reads it.
   */
  protected ProcessorPIC18 processor = (ProcessorPIC18) dataStore.getProcessor();
  protected SFR BSR;
  protected SFR STATUS;
  protected SFR WREG;
  protected ShadowRegs shadowRegs;

  public RCALL(SimulatorDataStore DS) {
    super(DS);
    this.progCounter = processor.getProgramCounter();
    this.shadowRegs = processor.getShadowRegs();
    this.stack = processor.getStack();
    SFRSet SFRs = processor.getSFRSet();
    BSR = SFRs.getSFR("BSR");
    STATUS = SFRs.getSFR("STATUS");
    WREG = SFRs.getSFR("WREG");
  }

  public void execute(DisAsm.Instruction instruction) {
    stack.push(progCounter.getPC());
    // Checked only after the push, so the overflowing push sends execution to address 0.
    if (stack.isOverFlowReset())
      progCounter.setPC( 0);
    else
      progCounter.setPC(calculateUnconditionalBranchTarget(instruction.operands.get("n").intValue()));
    processor.requestExtraCycles(1);
  }
}
