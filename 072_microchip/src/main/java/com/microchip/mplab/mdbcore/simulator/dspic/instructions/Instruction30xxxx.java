/*
 * Models one decoded instruction for a Processor16Bits simulator. The constructor takes the
 * processor, its SFR and NMMR sets and a read-notification manager from the data store, and
 * execute is left abstract for each concrete instruction. The Decode methods slice an opcode word
 * into bit fields and store register byte addresses, addressing modes, modify steps, literals and
 * byte or destination flags in private fields, which the getters hand back. A decoder writes only
 * the fields it handles, so the other fields keep values from an earlier decode until InitData or
 * another decoder overwrites them. requestCyclesForReadWriteModify stalls the processor on
 * peripheral-register accesses, using the extra cycle count of an InstructionType.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.memory.MemoryEvent;
import com.microchip.mplab.mdbcore.simulator.NMMR;
import com.microchip.mplab.mdbcore.simulator.NMMRSet;
import com.microchip.mplab.mdbcore.simulator.Processor;
import com.microchip.mplab.mdbcore.simulator.ReadNotificationManager;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SFRSet;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.dspic.Processor16Bits;

abstract public class Instruction30xxxx {

  /**
   * Cycle classes for an instruction. extraCycles is the count beyond the first cycle, so
   * ONE_CYCLE gives 0 and FOUR_CYCLE gives 3, and requestCyclesForReadWriteModify calls Delay that
   * many times.
   */
  static public enum InstructionType {
    ONE_CYCLE(0),
    TWO_CYCLE(1),
    THREE_CYCLE(2),
    FOUR_CYCLE(3),
    FIVE_CYCLE(4),
    SIX_CYCLE(5);

    private final int extraCycles;

    private InstructionType(int extraCycles) {
      this.extraCycles = extraCycles;
    }

    public int extraCycles() {
      return extraCycles;
    }

  }

  /**
   * setPCLoc, getPCLoc and GetPCLoc all share the pcLoc field, which the constructor sets to 0.
   */
  public void setPCLoc(long pc) {
    pcLoc = pc;
  }

  public long getPCLoc() {
    return pcLoc;
  }

  protected SFRSet getSFRSet() {
    return sfrSet;
  }

  protected SFR getSFR(long addr) {
    return sfrSet.getSFR(addr);
  }

  protected SFR getSFR(String name) {
    return sfrSet.getSFR(name);
  }
  
  protected NMMRSet getNMMRSet() {
    return nmmrSet;
  }

  protected NMMR getNMMR(long addr) {
    return nmmrSet.getNMMR(addr);
  }
  
  protected NMMR getNMMR(String name) {
    return nmmrSet.getNMMR(name);
  }  

  /**
   * Both tables are indexed by bit number: BIT_MASKS[3] is 0x8 and LOWER_BITS[5] is 0x1F, the mask
   * of the five lowest bits. LOWER_BITS[0] is 0 and masks nothing, and LOWER_BITS runs to index 32
   * while BIT_MASKS stops at 31.
   */
  protected static final long BIT_MASKS[]
      = new long[]{0x0001, 0x0002, 0x0004, 0x0008,
        0x0010, 0x0020, 0x0040, 0x0080,
        0x0100, 0x0200, 0x0400, 0x0800,
        0x1000, 0x2000, 0x4000, 0x8000,
        0x10000, 0x20000, 0x40000, 0x80000,
        0x100000, 0x200000, 0x400000, 0x800000,
        0x1000000, 0x2000000, 0x4000000, 0x8000000,
        0x10000000, 0x20000000, 0x40000000, 0x80000000};

  protected static final long LOWER_BITS[] = new long[]{
    0, 1, 0x3, 0x7,
    0xF, 0x1F, 0x3F, 0x7F,
    0xFF, 0x1FF, 0x3FF, 0x7FF,
    0xFFF, 0x1FFF, 0x3FFF, 0x7FFF,
    0xFFFF, 0x1FFFF, 0x3FFFF, 0x7FFFF,
    0xFFFFF, 0x1FFFFF, 0x3FFFFF, 0x7FFFFF,
    0xFFFFFF, 0x1FFFFFF, 0x3FFFFFF, 0x7FFFFFF,
    0xFFFFFFF, 0x1FFFFFFF, 0x3FFFFFFF, 0x7FFFFFFF,
    0xFFFFFFFF};
  /**
   * These are single-bit masks into the opcode word. B_FLAG (bit 14) marks a byte operation,
   * ACC_FLAG (bit 15) selects ID_ACCB over ID_ACCA, and in DecodeFileOps D_FLAG chooses the file
   * register rather than W0 as the destination.
   */
  protected static final long D_FLAG = 0x2000;      // 13
  protected static final long B_FLAG = 0x4000;      // 14
  protected static final long R_FLAG = 0x10000;     // 16
  protected static final long SH_FLAG = 0x8000;
  protected static final long SH_FLAG1 = 0x10000;
  protected static final long ACC_FLAG = 0x8000;

  protected static final int W_AWB = 3;

  /**
   * W_MASK takes a 4-bit working-register number (0 to 15) from a field. W_MODIFY and W_OPERANDS
   * both take the 3-bit addressing-mode field that AMODE.fromId maps to a mode.
   */
  protected static final long W_MASK = 0xF;
  protected static final long W_MODIFY = 7;
  protected static final long W_OPERANDS = 7;
  protected static final long LOWER_3BITS = 7;
  protected static final long LOWER_4BITS = 15;
  protected static final long LOWER_5BITS = 31;
  protected static final long LOWER_6BITS = 63;
  protected static final long LOWER_7BITS = 127;
  protected static final long LOWER_8BITS = 255;
  protected static final long LOWER_9BITS = 511;
  protected static final long LOWER_10BITS = 1023;
  protected static final long LOWER_11BITS = 2047;
  protected static final long LOWER_12BITS = 4095;
  protected static final long LOWER_13BITS = 8191;
  protected static final long LOWER_14BITS = 16383;
  protected static final long LOWER_15BITS = 32767;
  protected static final long LOWER_16BITS = 65535;
  protected static final long CORCON_USBIT = 0x1000;

  protected long value;
  protected long pcLoc;

  /**
   * The order of these steps matters: dataStore must be assigned before the processor is fetched,
   * and pr must be set before the SFR and NMMR sets are read from it. The cast throws
   * ClassCastException if the data store's processor is not a Processor16Bits. InitData runs near
   * the end, so a new instruction starts with direct modes, zero steps, word size and cleared
   * flags.
   */
  public Instruction30xxxx(SimulatorDataStore DS) {
    dataStore = DS;
    pcLoc = 0;
    encoding[0] = encoding[1] = 0;
    pr = (Processor16Bits) dataStore.getProcessor();
    sfrSet = pr.getSFRSet();
    nmmrSet = pr.getNMMRSet();
    
    readNotificationManager = dataStore.getReadNotificationManager();
    memoryEvent = new MemoryEvent(MemoryEvent.EVENTS.MEMORY_CHANGED, this); // notification object for memory changes
    instruction = new DisAsm.Instruction();
    InitData();
    setExtraExecCycleNeeded(false);
  }

  public Processor16Bits getProcessor() {
    return pr;
  }

  abstract public void execute(DisAsm.Instruction insn);

  public void setEncoding(long encoding0, long encoding1) {
    encoding[0] = encoding0;
    encoding[1] = encoding1;
  }

  /**
   * Being final, it cannot be overridden, so the constructor's call always runs this body. It
   * resets only the modes, steps, byte flag, call and branch flags, trap flag and the D/S/X flags.
   * Register locations, literal, branch offset, b2Word and the extra-cycle flag keep their values.
   */
  protected final void InitData() {
    srcMode = AMODE.AM_DIRECT;
    dstMode = AMODE.AM_DIRECT;
    srcModify = 0;
    dstModify = 0;
    bByte = false;
    setCall(false);
    setConditionalBranch(false);
    ResetTrapError();

    flags = new M_FLAGS();
    flags.d = 0;
    flags.s = 0;
    flags.x = 0;

  }

  public void SetTrapError() {
    bTrapError = true;
  }

  public void ResetTrapError() {
    bTrapError = false;
  }

  public boolean TrapError() {
    return bTrapError;
  }

  /**
   * In most decoders the location values are W-register byte addresses from GetWLoc. DecodeFileOps
   * instead stores a 13-bit file address in ramRegLoc, and DecodeFileBitOps stores a bit number in
   * wRegLoc.
   */
  public void SetRamRegLoc(long r) {
    ramRegLoc = r;
  }

  public long GetRamRegLoc() {
    return ramRegLoc;
  }

  public void SetWRegLoc(long w) {
    wRegLoc = w;
  }

  public long GetWRegLoc() {
    return wRegLoc;
  }

  public void SetDestRegLoc(long d) {
    destRegLoc = d;
  }

  /**
   * This copies the current destRegLoc into a slot that no decoder and no SetDestRegLoc call
   * touches, so the earlier destination stays readable through GetDestRegLoc_Backup.
   */
  public void SaveDestRegLoc() {
    destRegLoc_backup = this.destRegLoc;
  }

  public long GetDestRegLoc_Backup() {
    return destRegLoc_backup;
  }

  public long GetDestRegLoc() {
    return destRegLoc;
  }

  public void SetLiteral(long l) {
    literal = l;
  }

  public long GetLiteral() {
    return literal;
  }

  /**
   * These are truncating views of the literal. A literal of 0x1FF gives GetLiteralByte -1 and
   * GetLiteralWord 511, and 0x8000 gives GetLiteralWord -32768.
   */
  public short GetLiteralWord() {
    return (short) literal;
  }

  public byte GetLiteralByte() {
    return (byte) literal;
  }

  public void SetBranchCallOffset(long lOffset) {
    branchCallOffset = lOffset;
  }

  public long GetBranchCallOffset() {
    return branchCallOffset;
  }

  public void SetSrcMode(AMODE sm) {
    srcMode = sm;
  }

  public AMODE GetSrcMode() {
    return srcMode;
  }

  public void SetDestMode(AMODE dm) {
    dstMode = dm;
  }

  public AMODE GetDestMode() {
    return dstMode;
  }

  /**
   * A modify value is the step size that decoders pair with an increment or decrement mode: 1 for
   * byte and 2 for word in most decoders, and up to 6 in the DSP decode. It is narrowed to short
   * on the way in and widened to int on the way out.
   */
  public void SetSrcModify(short sm) {
    srcModify = sm;
  }

  public int GetSrcModify() {
    return srcModify;
  }

  public void SetDestModify(short dm) {
    dstModify = dm;
  }

  public int GetDestModify() {
    return dstModify;
  }

  /**
   * flags.s and flags.d are ints, but only 0 or 1 is ever stored in them, and the Is tests check
   * for a value above zero.
   */
  public void SetSFlag() {
    flags.s = 1;
  }

  public void ClearSFlag() {
    flags.s = 0;
  }

  public boolean IsSSet() {
    return ((flags.s > 0) ? true : false);
  }

  public void SetDFlag() {
    flags.d = 1;
  }

  public void ClearDFlag() {
    flags.d = 0;
  }

  public boolean IsDSet() {
    return ((flags.d > 0) ? true : false);
  }

  /*
   *	B flag: 1 = Byte instruction
   *	B flag: 0 = Word instruction
   */
  public void SetBFlag() {
    bByte = true;
  }

  public void ClearBFlag() {
    bByte = false;
  }

  public boolean IsBSet() {
    return bByte;
  }

  /**
   * multipleCycle is set false by the constructor and is the same flag that Set2Cycle writes.
   */
  public void setExtraExecCycleNeeded(boolean b) {
    multipleCycle = b;
  }

  public boolean getExtraExecCycleNeeded() {
    return multipleCycle;
  }

  /*
   *	2 word instruction
   */
  public void Set2Word(boolean b) {
    b2Word = b;
  }

  public boolean Is2Word() {
    return b2Word;
  }

  /*
   *	2 cycle instruction: the same flag as setExtraExecCycleNeeded
   */
  public void Set2Cycle(boolean b) {
    setExtraExecCycleNeeded(b);
  }

  public long GetPCLoc() {
    return pcLoc;
  }

  /**
   * The base answer is ONE_CYCLE, which has zero extra cycles.
   */
  public InstructionType getInstructionType() {
    return InstructionType.ONE_CYCLE;
  }

  /**
   * The address is looked up in the SFR set. Only when it names an SFR that the processor does not
   * class as a core register are observers sent PERIPH_BUS_RW, after which Delay is called once
   * per extra cycle of the given type. An address with no SFR, a core register, or ONE_CYCLE adds
   * nothing.
   */
  protected void requestCyclesForReadWriteModify(long address, Instruction30xxxx.InstructionType instructionType) {
    // check byte op but address cannot be odd
    long addressEven = address;
    if (IsBSet()) {
        // Only byte operations round down: 0x0833 is looked up as 0x0832, while word operations
        // use the address unchanged.
        if ((address & 0x1) > 0) {
            // byte operations on the odd byte address the even register address
            addressEven = address & (~0x1);
        }
    }
    SFR destSFR = pr.getSFRSet().getSFR(addressEven);
    if ((destSFR != null) && !pr.isCoreRegister(destSFR.getName())) {
      // notify any observers that we have just accessed a peripheral register (before the extra execution cycles)
      pr.notifyObservers(Processor.ProcessorObserver.ProcessorEvent.PERIPH_BUS_RW, destSFR);
      // now request cycles according to type
      for (int i = 0; i < instructionType.extraCycles(); i++) {
        pr.Delay();
      }
    }
  }

  @Deprecated
  public void resetRefCount() {
  }

  @Deprecated
  public void incRefCount() {
  }

  @Deprecated
  public void resetBraTaken() {
    nBraTaken = 0;
  }

  @Deprecated
  public void incBraTaken() {
    nBraTaken++;
  }

  /**
   * InitData clears bCall and bConditionalBranch, whereas nBraTaken is reset only by
   * resetBraTaken.
   */
  @Deprecated
  public void setCall(boolean b) {
    bCall = b;
  }

  @Deprecated
  public boolean isCall() {
    return bCall;
  }

  @Deprecated
  public void setConditionalBranch(boolean b) {
    bConditionalBranch = b;
  }

  @Deprecated
  public boolean isConditionalBranch() {
    return bConditionalBranch;
  }

  /**
   * Converts a W-register number to its byte address by doubling it, since each W register is one
   * 16-bit word: W5 gives 10 and W15 gives 30.
   */
  public long GetWLoc(long wIndx) {
    return (wIndx << 1);
  }

  /**
   * The fields are bit 14 as the byte flag, bits 0-3 as the register and bits 4-6 as its
   * addressing mode. The register becomes both destination and RAM location, and the source is
   * fixed as direct. Example 0x4035: the byte flag is set, register 5 gives location 10, and mode
   * 3 is post-increment with a 1-byte step.
   */
  public void Decode1Operand(long data) {
    if ((data & B_FLAG) > 0) {
      SetBFlag();
    } else {
      ClearBFlag();
    }
    long DestRegLoc = GetWLoc(data & W_MASK);
    SetDestRegLoc(DestRegLoc);
    SetRamRegLoc(GetDestRegLoc());

    long SrcModeLong = (data >> 4) & W_MODIFY;
    // The field is masked to 3 bits, so fromId sees ids 0-7 only and mode is never null here.
    AMODE mode = AMODE.fromId(SrcModeLong);
    int nModify = 0;
    switch (mode) {
      // Indexed ids 6 and 7 become direct and fall through to the direct case, so no step applies
      // to them.
      case AM_INDEXP:
      case AM_INDEXN:
        mode = AMODE.AM_DIRECT;
      case AM_DIRECT:
        break;
      case AM_POSTINC:
      case AM_POSTDEC:
      case AM_PREINC:
      case AM_PREDEC:
        // The step equals the operand size: 1 byte for a byte operation and 2 for a word.
        nModify = IsBSet() ? 1 : 2;
        break;
    }
    SetSrcMode(AMODE.AM_DIRECT);
    SetDestMode(mode);
    SetDestModify((short) nModify);
  }

  /**
   * The fields are byte flag bit 14, destination register bits 7-10, source register bits 0-3
   * (stored as the W location), source mode bits 4-6 and destination mode bits 11-13. Example
   * 0x1A32: word size, W location 4 and destination 8, both post-increment with a step of 2.
   */
  public void Decode2Operand(long data) {
    if ((data & B_FLAG) > 0) {
      SetBFlag();
    } else {
      ClearBFlag();
    }
    long DestRegLoc = GetWLoc((data >> 7) & W_MASK);
    SetDestRegLoc(DestRegLoc);
    SetWRegLoc(GetWLoc(data & W_MASK));

    long SrcWWb = (data >> 4) & W_MODIFY;
    AMODE srcAMode = AMODE.fromId(SrcWWb);
    int nModify = 0;
    switch (srcAMode) {
      case AM_INDEXP:
      case AM_INDEXN:
        srcAMode = AMODE.AM_DIRECT;
      case AM_DIRECT:
        break;
      case AM_POSTINC:
      case AM_POSTDEC:
      case AM_PREINC:
      case AM_PREDEC:
        nModify = IsBSet() ? 1 : 2;
        break;
    }
    SetSrcMode(srcAMode);
    SetSrcModify((short) nModify);

    // nModify still holds the source step here, so every branch of this switch assigns it again.
    // Indexed ids fall into default and get 0.
    long DstWWb = (data >> 11) & W_MODIFY;
    AMODE dstAMode = AMODE.fromId(DstWWb);
    switch (dstAMode) {
      case AM_INDEXP:
      case AM_INDEXN:
        dstAMode = AMODE.AM_DIRECT;
      default:
        nModify = 0;
        break;
      case AM_POSTINC:
      case AM_POSTDEC:
      case AM_PREINC:
      case AM_PREDEC:
        nModify = IsBSet() ? 1 : 2;
        break;
    }
    SetDestMode(dstAMode);
    SetDestModify((short) nModify);

  }

  /**
   * This word-only variant never tests a byte flag, and every step is 2 whatever bByte holds.
   * Indexed source ids become base-plus-displacement, while indexed destination ids become direct.
   */
  public void Decode2OperandW(long data) {
    long DestRegLoc = GetWLoc((data >> 7) & W_MASK);
    SetDestRegLoc(DestRegLoc);
    SetWRegLoc(GetWLoc(data & W_MASK));

    long SrcWWb = (data >> 4) & W_MODIFY;
    AMODE srcAMode = AMODE.fromId(SrcWWb);
    int nModify = 0;
    switch (srcAMode) {
      case AM_INDEXP:
      case AM_INDEXN:
        srcAMode = AMODE.AM_BASEDISP;
      case AM_BASEDISP:
      case AM_DIRECT:
        break;
      case AM_POSTINC:
      case AM_POSTDEC:
      case AM_PREINC:
      case AM_PREDEC:
        nModify = 2;	//word operation
        break;
    }
    SetSrcMode(srcAMode);
    SetSrcModify((short) nModify);

    long DstWWb = (data >> 11) & W_MODIFY;
    AMODE dstAMode = AMODE.fromId(DstWWb);
    switch (dstAMode) {
      case AM_INDEXP:
      case AM_INDEXN:
        dstAMode = AMODE.AM_DIRECT;
      default:
        nModify = 0;
        break;
      case AM_POSTINC:
      case AM_POSTDEC:
      case AM_PREINC:
      case AM_PREDEC:
        nModify = 2;	//word operation
        break;
    }
    SetDestMode(dstAMode);
    SetDestModify((short) nModify);
  }

  /*
  3 Operands
  d = f ( Ws ) [BINARY/UNARY OPERATION]
  f = f ( Acca, Accb) [BINARY]
  d = [ ] Wb = x^offset
  USAGE:
     OP Wb, Ws, d
    (or)
     OP d
  */
  public void Decode3OperandMath(long data) {
    // The fields are byte flag bit 14, destination register bits 7-10, Ws bits 15-18 as the RAM
    // location, source mode bits 4-6 and destination mode bits 11-13. Bits 0-3 give Wb in the
    // register modes, and bits 0-4 give a literal in indexed mode.
    if ((data & B_FLAG) != 0) {
      SetBFlag();
    } else {
      ClearBFlag();
    }

    // 'd' , destination address
    long DestRegLoc = GetWLoc((data >> 7) & W_MASK);
    SetDestRegLoc(DestRegLoc);

    // 's'(source)
    SetRamRegLoc(GetWLoc((data >> 15) & W_MASK));	//Ws

    // set the source addressing mode
    long SrcModeLong = (data >> 4) & W_MODIFY;
    AMODE mode = AMODE.fromId(SrcModeLong);

    short modify = 0;
    switch (mode) {
      // INDEXN is folded into INDEXP, so an indexed mode is kept here, unlike in most decoders.
      // The literal (0-31) comes from bits 0-4, e.g. low bits 0x13 give 19, and the W location is
      // not written in this branch.
      case AM_INDEXN:
        mode = AMODE.AM_INDEXP;
      case AM_INDEXP:
        SetLiteral((data & LOWER_5BITS));
        break;
      case AM_PREDEC:
      case AM_PREINC:
      case AM_POSTDEC:
      case AM_POSTINC:
        // The increment and decrement modes set their step, then fall through to load Wb from bits
        // 0-3. Indirect and direct keep the step of 0 set before the switch.
        modify = (short) (IsBSet() ? 1 : 2);
      case AM_INDIRECT:
      case AM_DIRECT:
        SetWRegLoc((GetWLoc((data) & W_MASK)));	//Wb --- or Wns
        break;
    }
    SetSrcModify(modify);
    SetSrcMode(mode);

    // set the destination addressing mode
    mode = AMODE.fromId((data >> 11) & W_OPERANDS);
    // modify is reused from the source switch, so every destination case sets it again.
    switch (mode) {
      case AM_PREDEC:
      case AM_PREINC:
      case AM_POSTDEC:
      case AM_POSTINC:
        modify = (short) (IsBSet() ? 1 : 2);
        break;
      case AM_INDIRECT:
      case AM_DIRECT:
        modify = 0;
        break;
      case AM_INDEXN:
      case AM_INDEXP:
        // this isn't possible
        mode = AMODE.AM_DIRECT;
      default:
        modify = 0;
    }
    SetDestModify(modify);
    SetDestMode(mode);
  }

  /**
   * The cast binds to data, not to the product: the low 16 bits are read as a signed word and then
   * doubled into a byte offset. So 0xFFFE gives -4 and 0x0005 gives 10.
   */
  public void DecodeControlRel(long data) {
    SetBranchCallOffset((short) data * 2);  // *2 for the LSB encoded as 0
  }

  /**
   * Builds an absolute address from bits 1-15 of the first word, with bit 0 forced to 0, and bits
   * 0-6 of the second word placed at bits 16-22. Example: 0x1235 and 0x0002 give 0x21234.
   */
  public void DecodeControlAbs(long data[]) {
    long nMsk = LOWER_7BITS;
    long offset = (data[0] & 0xFFFE) | (data[1] & nMsk) << 16;
    SetLiteral(offset);
  }

  /*
   *	Shift rotate instruction group
   *	Wd, Ws, Wns
   */
  public void DecodeShift(long data) {
    // The fields are destination bits 7-10, Wb bits 0-3 and Wns bits 11-14. When bit 6 is set, the
    // source is a literal from bits 0-3, assigned directly because fromId(4) yields AM_PREDEC.
    // Example 0x0045: bits 4-6 are 4, so literal mode with value 5.
    SetDestRegLoc(GetWLoc((data >> 7) & W_MASK));
    SetWRegLoc(GetWLoc(data & W_MASK)); //  Wb
    SetRamRegLoc(GetWLoc((data >> 11) & W_MASK)); // Wns
    // Ws
    AMODE mode;
    long litMode = (data >> 4 & 0x7L);
    if ((litMode & 4) != 0) {
      mode = AMODE.AM_LITERAL;
      long lit = data & LOWER_4BITS;
      SetLiteral(lit);
    } else {
      mode = AMODE.AM_DIRECT;
    }
    SetSrcMode(mode);
    SetSrcModify((short) 0);
  }

  /*
   *	Compare instruction group
   *         CPSGT,CPSNE, CPSEQ instruction
   *         CPBEQ, CPBNE instruction
   *         CPBLT instruction
   *         CPBGT instruction
   */
  public void DecodeCmp(long data) {
    // Here the byte flag is bit 10 (0x400), not B_FLAG. Wb is bits 0-3, Wns bits 11-14 and the
    // mode bits 4-6. Indexed ids stay INDEXP or INDEXN, take a literal from bits 0-4 and get no
    // step, and no destination field is written.
    int nModify = 0;
    if ((data & 0x400) != 0) {
      SetBFlag();
    } else {
      ClearBFlag();
    }

    SetWRegLoc(GetWLoc(data & W_MASK));		//Wb
    SetRamRegLoc(GetWLoc((data >> 11) & W_MASK));	//Wns
    long SrcModeLong = (data >> 4) & W_MODIFY;
    AMODE mode = AMODE.fromId(SrcModeLong);
    switch (mode) {
      case AM_INDEXN:
      case AM_INDEXP:
        long lit = data & LOWER_5BITS;
        SetLiteral(lit);
      case AM_DIRECT:
        break;
      case AM_POSTDEC:
      case AM_POSTINC:
      case AM_PREDEC:
      case AM_PREINC:		//Ws
        nModify = IsBSet() ? 1 : 2;
        break;
    }
    SetSrcMode(mode);
    SetSrcModify((short) nModify);
  }

  /**
   * This matches DecodeCmp except that the indexed literal has 8 bits: bits 0-4 as its low five
   * and bits 7-9 as bits 5-7. Example: low bits 0x1F with bits 7-9 equal to 5 give 0x1F | 0xA0 =
   * 0xBF.
   */
  public void DecodeCmpLightning(long data) {
    int nModify = 0;
    if ((data & 0x400) != 0) {
      SetBFlag();
    } else {
      ClearBFlag();
    }

    SetWRegLoc(GetWLoc(data & W_MASK));		//Wb
    SetRamRegLoc(GetWLoc((data >> 11) & W_MASK));	//Wns
    long SrcModeLong = (data >> 4) & W_MODIFY;
    AMODE mode = AMODE.fromId(SrcModeLong);
    switch (mode) {
      case AM_INDEXN:
      case AM_INDEXP:
        long lit = (data & LOWER_5BITS) | ((data >> 7) & LOWER_3BITS) << 5;
        SetLiteral(lit);
      case AM_DIRECT:
        break;
      case AM_POSTDEC:
      case AM_POSTINC:
      case AM_PREDEC:
      case AM_PREINC:		//Ws
        nModify = IsBSet() ? 1 : 2;
        break;
    }
    SetSrcMode(mode);
    SetSrcModify((short) nModify);
  }

  /*
   *	Compare skip instruction
   */
  public void DecodeCmpSkip(long iCode) {
    // Only the byte flag (bit 10) and the Wb and Wns locations are decoded. Modes, steps and
    // literal keep their earlier values.
    if ((iCode & 0x400) != 0) {
      SetBFlag();
    } else {
      ClearBFlag();
    }

    SetWRegLoc(GetWLoc(iCode & W_MASK));		//Wb
    SetRamRegLoc(GetWLoc((iCode >> 11) & W_MASK));	//Wns
  }

  public void DecodeCmpShortBranch(long iCode) {
    if ((iCode & 0x400) != 0) {
      SetBFlag();
    } else {
      ClearBFlag();
    }

    SetWRegLoc(GetWLoc(iCode & W_MASK));		//Wb
    SetRamRegLoc(GetWLoc((iCode >> 11) & W_MASK));	//Wns
    // Bits 4-9 reach DecodeControlRel as 0 to 63, so the stored offset runs from 0 to 126 and is
    // never negative; a field of 20 gives 40.
    DecodeControlRel((iCode >> 4) & LOWER_6BITS);
  }

  /*
   * Decode Literal Data
   * MOV.B  Lit, Wnd
   * MOV Lit, Wnd
   */
  public void DecodeLiteral(long data) {
    // The fields are byte flag bit 14, Wb bits 0-3 as both W and destination location, and a
    // 10-bit literal from bits 4-13 (0-1023). Example: 0x3FF5 gives location 10 and literal 1023.
    long nMask = LOWER_10BITS;
    if ((data & B_FLAG) != 0) {
      SetBFlag();
    } else {
      ClearBFlag();
    }

    SetWRegLoc(GetWLoc(data & W_MASK)); 	//Wb
    long lit = ((data >> 4) & nMask);
    SetLiteral(lit);
    SetDestRegLoc(GetWRegLoc());
  }

  /*
   *         SETM instruction
   *         CLR f, SETM f
   *         SETM Ws, CLR Wd
   */
  public void DecodeSetClr(long data) {
    // The register from bits 7-10 is both destination and RAM location. Only the destination takes
    // a mode (bits 11-13) and a step, while the source is forced to direct with no step.
    if ((data & B_FLAG) != 0) {
      SetBFlag();
    } else {
      ClearBFlag();
    }

    long destRegLoc = GetWLoc((data >> 7) & W_MASK);
    // CLR Wb' and SETM Wb'
    SetDestRegLoc(destRegLoc);
    SetRamRegLoc(GetDestRegLoc());

    AMODE mode = AMODE.fromId((data >> 11) & W_OPERANDS);
    int nModify;
    switch (mode) {
      case AM_PREDEC:
      case AM_PREINC:
      case AM_POSTDEC:
      case AM_POSTINC:
        nModify = IsBSet() ? 1 : 2;
        break;
      case AM_INDEXN:
      case AM_INDEXP:
        // this isn't possible
        mode = AMODE.AM_DIRECT;
      default:
        nModify = 0;
    }
    SetSrcMode(AMODE.AM_DIRECT);
    SetSrcModify((short) 0);
    SetDestMode(mode);
    SetDestModify((short) nModify);
  }

  /*
   *	MUL instruction
   *	MUL.SU Wb, [Wns]+S, Wnd
   */
  public void DecodeMul(long data) {
    // The fields are Wnd bits 7-10 as the destination, Wb bits 0-3, Wns bits 11-14 and source mode
    // bits 4-6. No byte flag is read, so steps are always 2. Indexed ids keep their mode and take
    // a literal from bits 0-4, overlapping the Wb field.
    int nModify = 0;		//word operation
    // Wnd
    long destRegLoc = GetWLoc((data >> 7) & W_MASK);
    SetDestRegLoc(destRegLoc);
    // Wb
    SetWRegLoc(GetWLoc(data & W_MASK));
    // Wns
    SetRamRegLoc(GetWLoc((data >> 11) & W_MASK));
    // Modify (Ws)
    AMODE mode = AMODE.fromId((data >> 4) & W_MODIFY);
    switch (mode) {
      case AM_PREDEC:
      case AM_PREINC:
      case AM_POSTDEC:
      case AM_POSTINC:
        nModify = 2; //word operation
        break;
      case AM_INDEXN:
      case AM_INDEXP:
        long lit = data & LOWER_5BITS;
        SetLiteral(lit);
      case AM_DIRECT:
      default:
        break;
    }

    SetSrcMode(mode);
    SetSrcModify((short) nModify);
  }

  /*
   *	Bit manipulation instruction (EXCEPT B*LW INSTRUCTIONS):
   *		BCLR, BSET, BTG, BRA [Ws] [Ws Reg Direct]
   *		BTST BTSC BTSS   Ws, Bit_Selwori [Ws Reg Direct]
   *	   Wb, #BitSelLow, .........
   */
  public short DecodeBitOp(long iCode, int[] bitNo) {
    // The fields are byte flag bit 10, a bit number from bits 12-15 returned in bitNo[0], register
    // bits 0-3 as both destination and W location, and mode bits 4-6. The mask is cut to a short,
    // so bit 15 comes back as -32768, and a caller wanting the unsigned mask must apply 0xFFFF.
    if ((iCode & 0x400) != 0) {
      SetBFlag();
    } else {
      ClearBFlag();
    }

    // Bit selector
    bitNo[0] = (int) (iCode >> 12) & 0xF;
    short bitMask = (short) (1 << bitNo[0]);

    long ulAddress = GetWLoc(iCode & W_MASK);
    // Wb
    SetDestRegLoc(ulAddress);
    SetWRegLoc(ulAddress);

    AMODE idSrcMode, idDstMode = AMODE.fromId((iCode >> 4) & W_OPERANDS);
    int nDstModify, nSrcModify;
    // Each step is recorded on one side only. Post modes put it on the destination and read the
    // source plainly indirect, pre modes put it on the source, and indexed ids become direct on
    // both sides.
    switch (idDstMode) {
      // idDstMode is equivalent to Ws
      case AM_POSTDEC:
      case AM_POSTINC:
        nDstModify = IsBSet() ? 1 : 2;
        idSrcMode = AMODE.AM_INDIRECT;
        nSrcModify = 0;
        break;
      case AM_PREDEC:
      case AM_PREINC:
        // the pre-modify is applied on the source access; the destination then uses the register indirectly
        idSrcMode = idDstMode;
        nSrcModify = IsBSet() ? 1 : 2;
        idDstMode = AMODE.AM_INDIRECT;
        nDstModify = 0;
        break;
      case AM_INDEXP:
      case AM_INDEXN:
        idDstMode = AMODE.AM_DIRECT;
      // drop down
      default:
      case AM_DIRECT:
        idSrcMode = idDstMode;
        nSrcModify = 0;
        nDstModify = 0;
        break;
    }
    SetSrcMode(idSrcMode);
    SetSrcModify((short) nSrcModify);
    SetDestMode(idDstMode);
    SetDestModify((short) nDstModify);
    return bitMask;
  }

  /*
  *	Bit manipulation instruction:
  *		BCLR.B, BSET.B, BTG.B, [Ws] [Ws Reg Direct]
  */
  public short DecodeBitOpBW(long iCode, int[] bitNo) {
    // Uses the same field layout, mode handling and short bit mask as DecodeBitOp, with the byte
    // flag again taken from bit 10.
    if ((iCode & 0x400) != 0) {
      SetBFlag();
    } else {
      ClearBFlag();
    }

    bitNo[0] = (int) (iCode >> 12) & 0xF;
    short bitMask = (short) (1 << bitNo[0]);

    long ulAddress = GetWLoc(iCode & W_MASK);
    // Wb
    SetDestRegLoc(ulAddress);
    SetWRegLoc(ulAddress);

    AMODE idSrcMode, idDstMode = AMODE.fromId((iCode >> 4) & W_OPERANDS);
    int nDstModify, nSrcModify;
    switch (idDstMode) {
      // idDstMode is equivalent to Ws
      case AM_POSTDEC:
      case AM_POSTINC:
        nDstModify = IsBSet() ? 1 : 2;
        idSrcMode = AMODE.AM_INDIRECT;
        nSrcModify = 0;
        break;
      case AM_PREDEC:
      case AM_PREINC:
        idSrcMode = idDstMode;
        nSrcModify = IsBSet() ? 1 : 2;
        idDstMode = AMODE.AM_INDIRECT;
        nDstModify = 0;
        break;
      case AM_INDEXP:
      case AM_INDEXN:
        idDstMode = AMODE.AM_DIRECT;
      // drop down
      default:
      case AM_DIRECT:
        idSrcMode = idDstMode;
        nSrcModify = 0;
        nDstModify = 0;
        break;
    }
    SetSrcMode(idSrcMode);
    SetSrcModify((short) nSrcModify);
    SetDestMode(idDstMode);
    SetDestModify((short) nDstModify);
    return bitMask;
  }

  /*
   *	Instruction:
   *	BTST.Z, BTST.C (Ws, bSel)  {Ws Reg direct}
   *	BTST	Ws, #bSel
   *	BTST Wb, Wb
   *	<bit sel> = Wb
   *		DecodeBitOp(uiCode, ...)
   */
  public short DecodeBitOpRO(long data, int[] bitNo) {
    // The fields are W register bits 0-3, mode bits 4-6 with word steps of 2, and a bit number
    // from bits 12-15. No byte flag or destination field is written, and indexed ids become
    // direct.
    SetWRegLoc(GetWLoc(data & W_MASK));
    AMODE srcMode = AMODE.fromId((data >> 4) & W_MODIFY);
    int nModify = 0;
    switch (srcMode) {
      case AM_PREDEC:
      case AM_PREINC:
      case AM_POSTDEC:
      case AM_POSTINC:
        nModify = 2;	//word operation
        break;
      case AM_INDEXP:
      case AM_INDEXN:
        srcMode = AMODE.AM_DIRECT;
      default:
      case AM_DIRECT:
        break;
    }
    SetSrcMode(srcMode);
    SetSrcModify((short) nModify);
    // bitsel
    bitNo[0] = (int) (data >> 12) & 0xF;
    short bitMask = (short) (1 << bitNo[0]);
    return bitMask;
  }

  /*
   *	File oriented instruction:
   *	f = [f]		file reg
   *	Wd = [f]	WREG
   */
  public void DecodeFileOps(long data) {
    // The fields are byte flag bit 14, a 13-bit file address from bits 0-12, and bit 13 choosing
    // the destination. The address is at most 8191, which fits a positive short, so the cast keeps
    // its value.
    if ((data & B_FLAG) != 0) {
      SetBFlag();
    } else {
      ClearBFlag();
    }
    //this works for CLR, INC, DEC
    // file address
    SetRamRegLoc((short) (data & LOWER_13BITS));
    // This must run before the destination test: with bit 13 clear, the destination is copied from
    // this W location, 0, the byte address of W0.
    SetWRegLoc(0); 	//just to be complete
    // dest bit
    if ((data & D_FLAG) != 0) {	//f
      SetDestRegLoc(GetRamRegLoc());
      SetDFlag();
    } else {			//WREG
      SetDestRegLoc(GetWRegLoc());
      ClearDFlag();
    }
  }

  /*
   *	BSET.B	f, bSel	{file reg}
   *	BCLR.B	f, bSel	{file reg}
   *	BTG.B	f, bSel	{file reg}
   *	BTSS.B	f, bSel	{file reg}
   *	BTSC.B	f, bSel	{file reg}
   *	BTST.Z.B, BTST.C.B	f, bSel	{file reg}
   */
  public short DecodeFileBitOps(long data) {
    // This is always a byte operation with the file register as destination, using file address
    // bits 0-12. The bit number from bits 13-15 (0-7) goes into the W location field, and the
    // returned mask is at most 0x80, e.g. bit 6 gives 0x40.
    SetBFlag();
    // file address
    SetRamRegLoc((short) (data & LOWER_13BITS));
    // bit selector
    short bit = (short) ((data >> 13) & LOWER_3BITS);
    // dest bit
    SetDestRegLoc(GetRamRegLoc());
    SetDFlag();
    SetWRegLoc(bit);
    long bitMask = (1 << bit);
    return (short) bitMask;
  }

  /*
   *	Instruction:
   *		DSC. DSP common instructions
   *	MAC (Opcode = bit 10,11)
   *	MPY (Opcode = bit 10,11)
   *	MPY.N (Opcode = bit 10,11)
   *	MCLR (Opcode = bit 10,11)
   *	MOVSAC (Opcode = bit 10,11)
   */
  public void DecodeDscMcClMvMu(
      long       data,
      Processor16Bits.ID_ACC[] acc,
      byte[]     pFetch,
      byte[]     sFetch,
      byte[]     awb
  ) {
    int func;
    // Bit 15 picks the accumulator and bit 14 sets the S flag. This method never clears that flag,
    // so an earlier 1 stays set.
    if ((data & ACC_FLAG) != 0) // bit 15
    {
      acc[0] = Processor16Bits.ID_ACC.ID_ACCB;
    } else {
      acc[0] = Processor16Bits.ID_ACC.ID_ACCA;
    }
    // bit 14
    if (((data >> 14) & 0x1L) != 0) {
      SetSFlag();
    }

    // only used by MAC, MPY
    func = (int) ((data >> 16) & 0x7);		//bit 16,17,18
    // Bits 16-18 pick the two multiplicand registers, stored as byte addresses in the W and
    // destination locations. Values 3 and 7 match no case and leave both locations as they were.
    switch (func) {
      case 0:						//w4*w5
        SetWRegLoc(8); //w4
        SetDestRegLoc(10); //w5
        break;
      case 1:						//w4*w6
        SetWRegLoc(8); //w4
        SetDestRegLoc(12); //w6
        break;
      case 2:						//w4*w7
        SetWRegLoc(8); //w4
        SetDestRegLoc(14); //w7
        break;
      case 4:						//w5*w6
        SetWRegLoc(10); //w5
        SetDestRegLoc(12); //w6
        break;
      case 5:						//w5*w7
        SetWRegLoc(10); //w5
        SetDestRegLoc(14); //w7
        break;
      case 6:						//w6*w7
        SetWRegLoc(12); //w6
        SetDestRegLoc(14); //w7
        break;
      default:
        break;
    }

    // Each fetch byte packs a 2-bit field plus 4 (4 to 7) in its low nibble, with the high nibble
    // chosen by one bit. pFetch uses bits 12-13 with bit 9 (0x8 or 0x9), and sFetch uses bits
    // 10-11 with bit 5 (0xA or 0xB). Example: bits 12-13 equal to 2 with bit 9 set give 0x96.
    func = (int) ((data >> 12) & 0x3);
    if (((data >> 9) & 0x1L) != 0) {
      pFetch[0] = (byte) (0x90L | (func + 4));
    } else {
      pFetch[0] = (byte) (0x80L | (func + 4));
    }

    func = (int) ((data >> 10) & 0x3);		//bit 10,11 {Common for MAC, MPY}
    if (((data >> 5) & 0x1L) != 0) {
      sFetch[0] = (byte) (0xB0L | (func + 4));
    } else {
      sFetch[0] = (byte) (0xA0L | (func + 4));
    }

    // Bits 6-8 (source) and bits 2-4 (destination) share one table: 0 is indirect, 1-3
    // post-increment by 2, 4 or 6, 4 is base-plus-displacement, and 5-7 post-decrement by 6, 4 or
    // 2. The 3-bit mask covers every case, so the defaults never run.
    func = (int) ((data >> 6) & 0x7);				//PostModify/Disp (Ws)  {Common for MAC, MPY}
    switch (func) {
      case 0:
        SetSrcModify((short) 0);
        SetSrcMode(AMODE.AM_INDIRECT);
        break;

      case 1:
        SetSrcModify((short) 2);
        SetSrcMode(AMODE.AM_POSTINC);
        break;

      case 2:
        SetSrcModify((short) 4);
        SetSrcMode(AMODE.AM_POSTINC);
        break;

      case 3:
        SetSrcModify((short) 6);
        SetSrcMode(AMODE.AM_POSTINC);
        break;

      case 4:
        SetSrcModify((short) 0);
        SetSrcMode(AMODE.AM_BASEDISP);
        break;

      case 5:
        SetSrcModify((short) 6);
        SetSrcMode(AMODE.AM_POSTDEC);
        break;

      case 6:
        SetSrcModify((short) 4);
        SetSrcMode(AMODE.AM_POSTDEC);
        break;

      case 7:
        SetSrcModify((short) 2);
        SetSrcMode(AMODE.AM_POSTDEC);
        break;

      default:
        break;
    }

    func = (int) ((data >> 2) & 0x7);			//PostModify/Disp (Wx)  {Common for MAC, MPY}
    switch (func) {
      case 0:
        SetDestModify((short) 0);
        SetDestMode(AMODE.AM_INDIRECT);
        break;

      case 1:
        SetDestModify((short) 2);
        SetDestMode(AMODE.AM_POSTINC);
        break;

      case 2:
        SetDestModify((short) 4);
        SetDestMode(AMODE.AM_POSTINC);
        break;

      case 3:
        SetDestModify((short) 6);
        SetDestMode(AMODE.AM_POSTINC);
        break;

      case 4:
        SetDestModify((short) 0);
        SetDestMode(AMODE.AM_BASEDISP);
        break;

      case 5:
        SetDestModify((short) 6);
        SetDestMode(AMODE.AM_POSTDEC);
        break;

      case 6:
        SetDestModify((short) 4);
        SetDestMode(AMODE.AM_POSTDEC);
        break;

      case 7:
        SetDestModify((short) 2);
        SetDestMode(AMODE.AM_POSTDEC);
        break;

      default:
        break;
    }

    // For bits 0-1, the value 0 stores 13 in awb[0], 1 stores 29, and 2 or 3 store 0.
    switch ((int) data & 0x3) {   		//awb = bit 0,1 {common for mclr, movac}
      case 0:
        awb[0] = (byte) 13;
        break;

      case 1:
        awb[0] = (byte) 29;
        break;

      default:
        awb[0] = (byte) 0;
        break;
    }
  }

  /*
    * MCLR (Acc,Wm*Wm),Wx = bit 10,11=0,0
    * MOVSAC (Acc, Prefetch),Wx = bit 10,11=1,1
  */
  public void DecodeDscLSALoad(long data, int[] shift, Processor16Bits.ID_ACC[] acc) {
    // Bit 15 picks the accumulator, and bits 7-10 give a signed shift from -8 to 7; when bit 3 is
    // set the upper bits are filled with ones, so 0xC becomes -4. The W location comes from bits
    // 0-3, the RAM location from bits 11-14 and the source mode from bits 4-6.
    if ((data & ACC_FLAG) != 0) // bit 15
    {
      acc[0] = Processor16Bits.ID_ACC.ID_ACCB;
    } else {
      acc[0] = Processor16Bits.ID_ACC.ID_ACCA;
    }
    shift[0] = (int) (data >> 7) & 0xF;
    if ((shift[0] >> 3) != 0) {
      shift[0] |= 0xFFFFFFF0;
    }

    SetWRegLoc (GetWLoc (data & W_MASK));
    SetRamRegLoc(GetWLoc((data >> 11) & W_MASK));
    AMODE mode = AMODE.fromId((data >> 4) & W_OPERANDS);
    long nModify;
    switch (mode) {
      // Indexed ids become base-plus-displacement, and the step field holds the RAM location from
      // bits 11-14 (W3 gives 6) rather than a size.
      case AM_INDEXP:
      case AM_INDEXN:
        nModify = GetRamRegLoc();
        mode = AMODE.AM_BASEDISP;
        break;
      case AM_PREDEC:
      case AM_PREINC:
      case AM_POSTDEC:
      case AM_POSTINC:
        nModify = 2;	//word operation
        break;
      case AM_DIRECT:
      default:
        nModify = 0;
        break;
    }
    SetSrcModify((short) nModify);
    SetSrcMode(mode);
  }

  /*
  * MCLR (Acc,Wm*Wm),Wx = bit 10,11=0,0
  * MOVSAC (Acc, Prefetch),Wx = bit 10,11=1,1
  */
  public void DecodeDscLSAStore(long data, int[] shift, Processor16Bits.ID_ACC[] acc) {
    // Same as DecodeDscLSALoad, except that bits 0-3 give the destination location and the mode
    // and step go to the destination side. Source fields are left unchanged.
    if ((data & ACC_FLAG) != 0) // bit 15
    {
      acc[0] = Processor16Bits.ID_ACC.ID_ACCB;
    } else {
      acc[0] = Processor16Bits.ID_ACC.ID_ACCA;
    }
    shift[0] = (int) (data >> 7) & 0xF;
    if ((shift[0] >> 3) != 0) {
      shift[0] |= 0xFFFFFFF0;
    }

    long destRegLoc = GetWLoc(data & W_MASK);
    SetDestRegLoc(destRegLoc);
    SetRamRegLoc(GetWLoc((data >> 11) & W_MASK));
    AMODE mode = AMODE.fromId((data >> 4) & W_OPERANDS);
    long nModify;
    switch (mode) {
      case AM_INDEXP:
      case AM_INDEXN:
        nModify = GetRamRegLoc();
        mode = AMODE.AM_BASEDISP;
        break;
      case AM_PREDEC:
      case AM_PREINC:
      case AM_POSTDEC:
      case AM_POSTINC:
        nModify = 2;	//word operation
        break;
      case AM_DIRECT:
      default:
        nModify = 0;
        break;
    }
    SetDestModify((short) nModify);
    SetDestMode(mode);
  }

  /**
   * These enums carry no ids, so their values differ only by ordinal. The decoders here work with
   * AMODE instead.
   */
  public enum SourceAddressingMode {
    RegisterDirect,
    Indirect,
    Indirect_With_Post_Decrement,
    Indirect_With_Post_Increment,
    Indirect_With_Pre_Decrement,
    Indirect_With_Pre_Increment,
    Unused;
  }

  public enum DestinationAddressingMode {
    RegisterDirect,
    Indirect,
    Indirect_With_Post_Decrement,
    Indirect_With_Post_Increment,
    Indirect_With_Pre_Decrement,
    Indirect_With_Pre_Increment,
    Unused;
  }

  public enum OffsetSourceAddressingMode {
    RegisterDirect,
    Indirect,
    Indirect_With_Post_Decrement,
    Indirect_With_Post_Increment,
    Indirect_With_Pre_Decrement,
    Indirect_With_Pre_Increment,
    Unused;
  }

  public enum OffsetDestinationAddressingMode {
    RegisterDirect,
    Indirect,
    Indirect_With_Post_Decrement,
    Indirect_With_Post_Increment,
    Indirect_With_Pre_Decrement,
    Indirect_With_Pre_Increment,
    Unused;
  }

  /**
   * Ids 0-7 are the values of the 3-bit mode field, so no masked field yields AM_BASEDISP (8) or
   * AM_WREG (9). AM_LITERAL shares id 4 with AM_PREDEC, and since values() follows declaration
   * order, fromId(4) returns AM_PREDEC.
   */
  public enum AMODE {
    AM_DIRECT(0),
    AM_INDIRECT(1),
    AM_POSTDEC(2),
    AM_POSTINC(3),
    AM_PREDEC(4),
    AM_PREINC(5),
    AM_INDEXP(6),
    AM_INDEXN(7),
    AM_BASEDISP(8),
    AM_LITERAL(4),  // for shift in a high nibble of the base value for this
    // AMODE
    /** Source is a working register named in the opcode (Lightning multiplies); no 3-bit field id. */
    AM_WREG(9);

    private final int id;

    private AMODE(int id) {
      this.id = id;
    }

    /**
     * This is a linear search over values(). It returns null for an id with no constant, such as
     * 10, and the first declared match when two constants share an id.
     */
    public static AMODE fromId(long id) {
      for (AMODE e : values()) {
        if (e.id == id) {
          return e;
        }
      }
      return null;
    }

  }

  /**
   * The base answer is TWO_CYCLE, whatever address is passed.
   */
  protected InstructionType getInstructionTypeBitTest(long skippedInstructionPC) {
    return InstructionType.TWO_CYCLE;
  }

  /**
   * Holds the D, S and X flags as ints. InitData replaces the instance with a fresh one that has
   * all three at 0.
   */
  static class M_FLAGS {

    int d;
    int s;
    int x;
  }

  protected SimulatorDataStore dataStore = null;
  /**
   * sfrSet and nmmrSet are taken from the processor in the constructor and back the getSFR and
   * getNMMR lookups.
   */
  SFRSet sfrSet = null;                                   
  NMMRSet nmmrSet = null;                                   
  protected ReadNotificationManager readNotificationManager = null;
  protected MemoryEvent memoryEvent = null;                                       // for memory change notifications
  /**
   * Both entries are set to 0 in the constructor and are replaced together by setEncoding.
   */
  protected long[] encoding = new long[2];                                        // encoding bits for disassembly and debug       
  protected DisAsm.Instruction instruction = null;                                // object for disassembly and debug                          
  protected Processor16Bits pr;
  private AMODE srcMode;
  private AMODE dstMode;
  private int srcModify;
  private int dstModify;
  private long ramRegLoc;
  private long wRegLoc;
  private long destRegLoc;
  private long destRegLoc_backup;
  private long literal;
  private long branchCallOffset;
  private boolean bByte;
  private M_FLAGS flags;
  private long nBraTaken;
  private boolean bCall;
  private boolean bConditionalBranch;
  private boolean b2Word;
  private boolean multipleCycle;
  private boolean bTrapError;

}
