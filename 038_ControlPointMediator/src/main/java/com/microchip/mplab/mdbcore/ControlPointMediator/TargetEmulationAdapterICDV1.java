/*
 * Encodes the enabled hardware control points into a 13-word image of emulation memory and writes
 * that image back to the emulation memory model. toTarget first reads the current words into
 * emulMemBuf, then assigns qualifying points to emulSlots in store order, scans OTHER-type points
 * for stack breaks, resolves slotted addresses, and packs each slot's settings into buffer words
 * through Field masks. The buffer, slots, store reference and breakOnStack are instance state
 * shared by these steps, so init must run before toTarget and the steps must keep their order.
 */
package com.microchip.mplab.mdbcore.ControlPointMediator;

import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.memory.Memory;
import com.microchip.mplab.mdbcore.memory.MemoryEvent;
import com.microchip.mplab.mdbcore.memory.MemoryModel;
import com.microchip.mplab.mdbcore.memory.memorytypes.EmulationMemory;
import com.microchip.mplab.util.observers.Subject;

import java.util.logging.Logger;

public class TargetEmulationAdapterICDV1 extends TargetEmulationAdapterDefault {
  protected static final long EMUL_MEM_START = 0xFAD;
  protected static final int EMUL_MEM_BUF_SIZE = 13;

  protected static final int MAX_BPS = 3;
  /**
   * Indices into emulMemBuf; the word at index i lives at EMUL_MEM_START + i * the model's word
   * increment, so ICKBUG0 at index 12 maps to 0xFAD + 12 when the increment is 1.
   */
  protected static final int CNTBUG2 = 0;
  protected static final int GLOBUG2 = 1;
  protected static final int BIGBUG2 = 2;
  protected static final int ICKBUG2 = 3;
  protected static final int CNTBUG1 = 4;
  protected static final int GLOBUG1 = 5;
  protected static final int BIGBUG1 = 6;
  protected static final int ICKBUG1 = 7;
  protected static final int SLGBUG = 8;
  protected static final int CNTBUG0 = 9;
  protected static final int GLOBUG0 = 10;
  protected static final int BIGBUG0 = 11;
  protected static final int ICKBUG0 = 12;

  /**
   * Names a bit range inside one buffer word so encoding code can write a value without disturbing
   * neighbouring bits.
   */
  protected class Field {

    protected int bit;
    protected int offset;
    protected long mask;

    public Field(int o, int b, long m) {
      offset = o;
      bit = b;
      mask = m;
    }

    /**
     * Clears the masked bits, then ORs in the shifted value; for a field at bit 0 with mask 0xFF,
     * set(0x34) replaces only the low byte with 0x34.
     */
    public void set(long val) {
      emulMemBuf[offset] &= ~mask;
      emulMemBuf[offset] |= (val << bit);
    }
  }

  @Override
  public void init(ControlPointMediatorDataStore DS) {
    super.init(DS);

    // The data store's instruction-breakpoint count sizes the slot array and bounds the loop in
    // fillEmulMemBuf.
    maxBPs = dataStore.getMaxInstructionBPs();

    emulSlots = new ControlPoint[maxBPs];
    emulMemBuf = new long[EMUL_MEM_BUF_SIZE];
}

  protected void initToTargetStores() {
    cpStore = dataStore.getControlPointStore();
    breakOnStack = false;
    // Clearing slots keeps points slotted by an earlier call from being encoded again.
    for (int c = 0; c < emulSlots.length; c++) {
      emulSlots[c] = null;
    }

    Assembly assembly = dataStore.getAssembly();
    MemoryModel memoryModel = (MemoryModel) assembly.getLookup().lookup(EmulationMemory.class);
    Memory emulMem = memoryModel.GetPhysicalMemory();
    int addressInc = memoryModel.WordIncrement();

    // Loading the current words first means bits outside every Field mask keep their memory values
    // when the buffer is written back.
    for (int e = 0; e < emulMemBuf.length; e++) {
      emulMemBuf[e] = emulMem.ReadWord(EMUL_MEM_START + (e*addressInc));
    }
  }

  protected void putControlPointsInEmulSlots() {
    int emulSlotsUsed = 0;
    for (int c = 0; c < cpStore.getNumberControlPoints(); c++) {
      ControlPoint cp = cpStore.getControlPoint(c);
      // Only enabled, non-software, non-stopwatch points that are not OTHER-type take a slot;
      // slots are filled from index 0 in store order.
      if (cp.getEnabled() == true &&
              cp.getIsSoftwareBreakpoint() == false &&
              cp.getStopwatchToggle() == ControlPoint.Toggle.NEITHER &&
              cp.getBreakType() != ControlPoint.BreakType.OTHER) {
        emulSlots[emulSlotsUsed] = cp;
        ((DefaultControlPoint)cp).setEmulationSlot(emulSlotsUsed);
        emulSlotsUsed++;
      }
    }
  }

  protected void resolveLineBreakpoints() {
    ControlPoint cp;

    for (ControlPoint emulSlot : emulSlots) {
      cp = emulSlot;
      if (cp != null) {
        cp.resolveBreakAddress();
      }
    }
  }

  protected void fillEmulMemBuf() {
    int numBPsFound = 0;
    for (int c = 0; c < maxBPs; c++) {
      ControlPoint cp = emulSlots[c];
      if (cp != null) {
        numBPsFound++;
        long breakAddress = cp.getBreakAddress();
        if (cp.getBreakType() == ControlPoint.BreakType.PROGRAM) {
          // Program addresses are halved; for example 0x1234 becomes 0x91A, giving BKA19_16 = 0,
          // BKA15_8 = 0x09 and BKA7_0 = 0x1A.
          breakAddress = breakAddress >> 1;
        }
        else {
          // Data addresses move up one byte; 0xF2 becomes 0xF200, so BKA15_8 gets 0xF2 and the low
          // byte is taken from the match value instead.
          breakAddress = breakAddress << 8;
        }

        if (cp.getBreakType() == ControlPoint.BreakType.PROGRAM) {
          PPDAT[c].set(PPDAT_PROG_BREAK);
        }
        else {
          PPDAT[c].set(PPDAT_DATA_BREAK);
        }

        if (cp.getBreakType() == ControlPoint.BreakType.PROGRAM ||
                cp.getAccessType() == ControlPoint.AccessType.READ) {
          DATRW[c].set(DATRW_READ);
        }
        else {
          DATRW[c].set(DATRW_WRITE);
        }

        if (cp.getBreakType() == ControlPoint.BreakType.PROGRAM) {
          DCMP[c].set(DCMP_COMPARE_OFF);
        }
        else if (cp.getMatchBP() == true) {
          DCMP[c].set(DCMP_COMPARE_ON);
        }
        else {
          DCMP[c].set(DCMP_COMPARE_OFF);
        }

        // Slot 0's enable bit is the same bit as STKBRK, which is written after this loop, so slot
        // 0 is not set here.
        if (c != 0) {
          if (cp.getHaltOnCondition() == true && c != 0) {
            BRKPTEN[c].set(BRKPTEN_ENABLE);
          }
          else {
            BRKPTEN[c].set(BRKPTEN_DISABLE);
          }
        }

        BKA19_16[c].set(breakAddress >> BKA19_16_SHIFT);
        BKA15_8[c].set((breakAddress >> BKA15_8_SHIFT) & BKA15_8_MASK);
        if (cp.getBreakType() == ControlPoint.BreakType.PROGRAM) {
          BKA7_0[c].set(breakAddress & BKA7_0_MASK);
        }
        else {
          BKA7_0[c].set(cp.getMatch());
        }

        // The pass count fills the whole low byte of the slot's CNTBUG word.
        BKC[c].set(cp.getPassCount());
      }
      else {
        // disable unused
        BRKPTEN[c].set(BRKPTEN_DISABLE);
      }
    }

    // Runs after the slot loop, so it decides the shared ICKBUG0 bit 4 even when slot 0 was marked
    // disabled above.
    if (breakOnStack == true) {
      STKBRK.set(STKBRK_ON);
    }
    else {
      STKBRK.set(STKBRK_OFF);
    }

    // With no slotted points, slot 0's address fields are set to all ones, 0xFFFFF.
    if (numBPsFound == 0) {
      BKA19_16[0].set(0xF);
      BKA15_8[0].set(0xFF);
      BKA7_0[0].set(0xFF);
    }
  }

  private void copyEmulBuffersToMPLABMemory() {
    Logger logger = MPLABLogger.mplog;
    Assembly assembly = dataStore.getAssembly();
    MemoryModel memoryModel = (MemoryModel) assembly.getLookup().lookup(EmulationMemory.class);
    Memory emulMem = memoryModel.GetPhysicalMemory();
    int addressInc = memoryModel.WordIncrement();

    logger.fine("toTarget results");
    // With a word increment of 2, the 13 words land at 0xFAD through 0xFC5.
    for (int w = 0; w < EMUL_MEM_BUF_SIZE; w++) {
      emulMem.WriteWord(EMUL_MEM_START + (w*addressInc), emulMemBuf[w]);
      logger.fine("   " + Long.toHexString(EMUL_MEM_START + (w*addressInc)) + " = " + Long.toHexString(emulMemBuf[w]));
    }
    (((Subject)emulMem)).Notify(new MemoryEvent(MemoryEvent.EVENTS.MEMORY_CHANGED));
  }

  /**
   * Only ever sets breakOnStack to true; the reset to false happens in initToTargetStores.
   */
  protected void resolveBreakTypeOtherCps() {
    for (int C = 0; C < cpStore.getNumberControlPoints(); C++) {
      ControlPoint CP = cpStore.getControlPoint(C);
      if (CP.getEnabled() == true && CP.getBreakType() == ControlPoint.BreakType.OTHER) {
        if (CP.getBreakOnStack() == true) {
            breakOnStack = true;
        }
      }
    }
  }

  @Override
  public void toTarget() {
    // Put the hardware control points into emulation slots, encode them
    // into the emulation memory buffer and write that buffer to memory.
    initToTargetStores();
    putControlPointsInEmulSlots();
    // Must run before fillEmulMemBuf, which reads breakOnStack, and after initToTargetStores,
    // which resets it.
    resolveBreakTypeOtherCps();
    resolveLineBreakpoints();
    fillEmulMemBuf();
    copyEmulBuffersToMPLABMemory();
  }

  //////////////////////////////////////////////////////////////////
  ///   Data abstraction layer

  ///    Emulation memory variables
  protected final Field[] PPDAT = {new Field(ICKBUG0, 7, (1 << 7)), new Field(ICKBUG1, 7, (1 << 7)), new Field(ICKBUG2, 7, (1 << 7))};
  /**
   * Values written through PPDAT select whether a slot compares program or data addresses.
   */
  protected static final long PPDAT_PROG_BREAK = 0;
  protected static final long PPDAT_DATA_BREAK = 1;
  protected final Field[] DATRW = {new Field(ICKBUG0, 6, (1 << 6)), new Field(ICKBUG1, 6, (1 << 6)), new Field(ICKBUG2, 6, (1 << 6))};
  protected static final long DATRW_READ = 0;
  protected static final long DATRW_WRITE = 1;
  protected final Field[] DCMP = {new Field(ICKBUG0, 5, (1 << 5)), new Field(ICKBUG1, 5, (1 << 5)), new Field(ICKBUG2, 5, (1 << 5))};
  protected static final long DCMP_COMPARE_OFF = 0;
  protected static final long DCMP_COMPARE_ON = 1;
  protected final Field[] BRKPTEN = {new Field(ICKBUG0, 4, (1 << 4)), new Field(ICKBUG1, 4, (1 << 4)), new Field(ICKBUG2, 4, (1 << 4))};
  protected static final long BRKPTEN_DISABLE = 0;
  protected static final long BRKPTEN_ENABLE = 1;
  /**
   * Holds the top four address bits in the low nibble of each slot's ICKBUG word, next to the flag
   * bits above.
   */
  protected final Field[] BKA19_16 = {new Field(ICKBUG0, 0, (0xF)), new Field(ICKBUG1, 0, (0xF)), new Field(ICKBUG2, 0, (0xF))};
    protected static final int BKA19_16_SHIFT = 16;
  /**
   * Covers the same offset, bit and mask as BRKPTEN[0], so both write one bit.
   */
  protected final Field STKBRK = new Field(ICKBUG0, 4, (1 << 4));
  protected static final long STKBRK_OFF = 0;
  protected static final long STKBRK_ON = 1;
  protected final Field[] BKA15_8 = {new Field(BIGBUG0, 0, (0xFF)), new Field(BIGBUG1, 0, (0xFF)), new Field(BIGBUG2, 0, (0xFF))};
    protected static final int BKA15_8_SHIFT = 8;
    protected static final long BKA15_8_MASK = 0xFF;
  protected final Field[] BKA7_0 = {new Field(GLOBUG0, 0, (0xFF)), new Field(GLOBUG1, 0, (0xFF)), new Field(GLOBUG2, 0, (0xFF))};
    protected static final long BKA7_0_MASK = 0xFF;
  protected final Field[] BKC = {new Field(CNTBUG0, 0, (0xFF)), new Field(CNTBUG1, 0, (0xFF)), new Field(CNTBUG2, 0, (0xFF))};


  /// Conversion variables
  protected boolean breakOnStack;
  protected ControlPointStore cpStore;
  /**
   * One long per emulation word, indexed by the offset constants; Field objects read and write it
   * directly.
   */
  protected long[] emulMemBuf;
  /**
   * Slot i holds the control point encoded with the i-th entry of each Field array, or null when
   * the slot is unused.
   */
  protected ControlPoint[] emulSlots;
  protected int maxBPs;

}
