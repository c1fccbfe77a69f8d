/*
 * Returns from an interrupt. The PC is loaded from the popped stack entry, or set to 0 on an
 * underflow reset, and a waking processor is moved to RUN. When s is 1, BSR, STATUS and WREG are
 * restored from the shadow registers. Interrupts are then re-enabled through INTCON, the change is
 * traced and one extra cycle is requested.
 */
package com.microchip.mplab.mdbcore.simulator.pic18.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.OperatingMode;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SFRSet;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic18.PIC18Instruction;
import com.microchip.mplab.mdbcore.simulator.pic18.PIC18ProgramCounter;
import com.microchip.mplab.mdbcore.simulator.pic18.PIC18Stack;
import com.microchip.mplab.mdbcore.simulator.pic18.ProcessorPIC18;
import com.microchip.mplab.mdbcore.simulator.pic18.ShadowRegs;

public class RETFIE extends PIC18Instruction {

  protected PIC18Stack stack;
  protected PIC18ProgramCounter progCounter;
  /**
   * Hides the inherited processor with the ProcessorPIC18 type; the constructor assigns it before
   * the lookups that use it.
   */
  protected ProcessorPIC18 processor;
  protected SFR BSR;
  protected SFR INTCON;
  protected SFR RCON;
  protected SFR STATUS;
  protected SFR WREG;
  protected ShadowRegs shadowRegs;

  /**
   * Raw data addresses for the shadow restore, which writes through fileMem instead of the SFR
   * objects.
   */
  private final long BSR_REG = 0xFE0;
  private final long WREG_REG = 0xFE8;
  private final long SR_REG = 0xFD8;

  public RETFIE(SimulatorDataStore DS) {
      super(DS);
      this.processor = (ProcessorPIC18) dataStore.getProcessor();
      this.progCounter = processor.getProgramCounter();
      this.shadowRegs = processor.getShadowRegs();
      this.stack = processor.getStack();
      SFRSet SFRs = processor.getSFRSet();
      BSR = SFRs.getSFR("BSR");
      INTCON = SFRs.getSFR("INTCON");
      RCON = SFRs.getSFR("RCON");
      STATUS = SFRs.getSFR("STATUS");
      WREG = SFRs.getSFR("WREG");
  }

  public void execute(DisAsm.Instruction instruction) {
    progCounter.setPC(stack.pop());
    if (processor.getOperatingMode() == OperatingMode.WAKING_UP) {
      processor.requestOperatingMode(OperatingMode.RUN, processor.getWakeSource());
    }

    // Checked after the pop, so 0 overrides the popped address.
    if (stack.isUnderFlowReset()) /* if mode set to reset */
      progCounter.setPC(0);

    if (instruction.operands.get("s").intValue() == 1) { // if we have a shadow bit set, restore W, BSR, STATUS
      fileMem.WriteWord(BSR_REG, shadowRegs.getSBSR());
      fileMem.WriteWord(SR_REG, shadowRegs.getSSTATUS());
      fileMem.WriteWord(WREG_REG, shadowRegs.getSWREG());
    }
    // Must be tested before GIEH is set below: GIEL is set only if GIEH was already 1, whereas
    // testing afterwards would set it whenever IPEN is 1.
    if (RCON.getFieldValue("IPEN") == 1 && INTCON.getFieldValue("GIE_GIEH") == 1) { // IPEN = 1 and GIEH set, set GIEL
      INTCON.setFieldValue("PEIE_GIEL", 1);
    }
    INTCON.setFieldValue("GIE_GIEH", 1);
    // "Trace" code for INTCON GIEH Changes
    dmDestAddress = INTCON.getAddress();
    // The trace data holds IPEN, not the new INTCON value.
    dmDestData    = RCON.getFieldValue("IPEN");
    setStatusBitForTrace(0x2000);
    
    processor.requestExtraCycles(1);
  }
}
