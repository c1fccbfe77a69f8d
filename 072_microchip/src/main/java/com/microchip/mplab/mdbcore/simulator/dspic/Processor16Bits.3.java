package com.microchip.mplab.mdbcore.simulator.dspic;
import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.OperatingMode;
import com.microchip.mplab.mdbcore.simulator.PendingHalt;
import com.microchip.mplab.mdbcore.simulator.Processor;
import com.microchip.mplab.mdbcore.simulator.ProcessorDefault;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.Instruction30xxxx;
import com.microchip.mplab.mdbcore.simulator.peripheral.DeepSleep.ProcessorWakeSource;
import java.util.UUID;

public class Processor16Bits extends ProcessorDefault {
  public static enum ID_ACC { ID_ACCA, ID_ACCB };
  

  interface EXEC_OPERATION {
    void fn();
  }
  
  EXEC_OPERATION pCurrentExec;
  EXEC_OPERATION execute = new ExecuteRun();
  EXEC_OPERATION executeWithTrace = new ExecuteWithTraceClass();
  EXEC_OPERATION executeWithFilterTrace = new ExecuteWithFilterTraceClass();
  EXEC_OPERATION execute_DMA = new Execute_DMAClass();
  EXEC_OPERATION executeWithTrace_DMA = new ExecuteWithTrace_DMAClass();
  EXEC_OPERATION executeWithFilterTrace_DMA = new ExecuteWithFilterTrace_DMAClass();
  EXEC_OPERATION executeReset = new ExecuteResetClass();
  EXEC_OPERATION pExecStateBeforePwrSave;

  interface GETNEXTINSTRUCTION {
    void fn();
  }

  GETNEXTINSTRUCTION m_pGetNextInstruction;
  GETNEXTINSTRUCTION GetNextInstruction = new GetNextInstructionClass();

  GET_RAM_BYTE_OPERATION pGetRamByte;
  GET_RAM_BYTE_OPERATION getRamByte = new GetRamByte();
  GET_RAM_BYTE_OPERATION getCGRamByte = new GetCGRamByte();
  GET_RAM_BYTE_OPERATION getRamByteExt = new GetRamByteExt();
  GET_RAM_BYTE_OPERATION getCGRamByteExt = new GetRamByteExt();

  GET_RAM_WORD_OPERATION pGetRamWord;
  GET_RAM_WORD_OPERATION getRamWord = new GetRamWord();
  GET_RAM_WORD_OPERATION getCGRamWord = new GetCGRamWord();
  GET_RAM_WORD_OPERATION getRamWordExt = new GetRamWordExt();
  GET_RAM_WORD_OPERATION getCGRamWordExt = new GetRamWordExt();

  SET_RAM_BYTE_OPERATION pSetRamByte;
  SET_RAM_BYTE_OPERATION setRamByte = new SetRamByte();
  SET_RAM_BYTE_OPERATION setCGRamByte = new SetRamByte();
  SET_RAM_BYTE_OPERATION setRamByteExt = new SetRamByteExt();
  SET_RAM_BYTE_OPERATION setCGRamByteExt = new SetRamByteExt();

  SET_RAM_WORD_OPERATION pSetRamWord;
  SET_RAM_WORD_OPERATION setRamWord = new SetRamWord();
  SET_RAM_WORD_OPERATION setCGRamWord = new SetRamWord();
  SET_RAM_WORD_OPERATION setRamWordExt = new SetRamWordExt();
  SET_RAM_WORD_OPERATION setCGRamWordExt = new SetRamWordExt();
  
  Instruction30xxxx m_pCurrentOpcode;

  DisAsm.Instruction m_currentInstruction; // the current instruction word
  DisAsm.Instruction m_nextInstruction;    // the next instruction word
  private DisAsm.Instruction disAsmInstructionNOP = null;
  long m_nextInstructionPC;
  long m_ulCurrentOpcodePC;
  long m_ulRomLatch;
  long[] m_ulCurrentEncoding = new long[2];

  long m_NOPcount;
  long[] m_shadowRegs = new long[17];

  boolean m_bPCWrapped;

  CProgramCounter m_pcPtr;

  protected long curCycle = 0;
  SimData m_cur_state = new SimData();
  protected CInterrupt m_pInterrupt;

  private CAluStatus m_statusPtr;
  private XAGU m_pXAGU;
  protected DoLoop m_pDoLoop;
  protected RepeatLoop m_pRepeatLoop;

  private CFlashCodeGuardMap m_pFlashCodeGuard;
  private CRamCodeGuardMap m_pRamCodeGuard;
  private CEECodeGuardMap m_pEECodeGuard;

  boolean m_bWas2CycleInExecute;
  boolean m_bHasDMA;

  private CMsgHandler m_pMsgHandler;

  private boolean m_CodeGuardRamEnabled;
  
  private void SetRamAccessFunctions() {
    if (!dataStore.isEDS()) {
      if (m_CodeGuardRamEnabled) {
        pGetRamByte = getCGRamByte;
        pGetRamWord = getCGRamWord;
        pSetRamByte = setCGRamByte;
        pSetRamWord = setCGRamWord;
      } else {
        pGetRamByte = getRamByte;
        pGetRamWord = getRamWord;
        pSetRamByte = setRamByte;
        pSetRamWord = setRamWord;
      }
    } else {
      if (m_CodeGuardRamEnabled) {
        pGetRamByte = getCGRamByteExt;
        pGetRamWord = getCGRamWordExt;
        pSetRamByte = setCGRamByteExt;
        pSetRamWord = setCGRamWordExt;
      } else {
        pGetRamByte = getRamByteExt;
        pGetRamWord = getRamWordExt;
        pSetRamByte = setRamByteExt;
        pSetRamWord = setRamWordExt;
      }
    }
  }
  
  void SetCodeGuardRamAccess(boolean state) {
    m_CodeGuardRamEnabled = state;
    SetRamAccessFunctions();
  }
  
  @Override
   public boolean reset() {
    super.reset();

    // instruction stuff
    POR();        // power on reset to start with

    return true;
  }

  public void ClearPrefetch() {
    m_nextInstruction = disAsmInstructionNOP;
    m_nextInstructionPC = m_ulCurrentOpcodePC;
    m_ulRomLatch = 0;
  }
    
  public void RestartAt(long newPC) {
    // Fills the pipeline with a NOP and marks the fetch register empty, so the next fetch reads at
    // newPC itself without incrementing the PC first.
    m_nextInstruction = disAsmInstructionNOP;;
    m_nextInstructionPC = m_ulCurrentOpcodePC;
    m_ulRomLatch = 0;
    setPC(newPC);
    setFetchRegEmpty(true);
  }

  public void branchWithoutDelay( long newPC) {
    RestartAt( newPC);
    doGetNextInstruction();
  }

  /**
   * Unlike RestartAt, this installs an already decoded instruction and latch, so the fetch
   * register is marked full and the next fetch increments the PC.
   */
  public void RestartWith(long newPC, long nRomLatch, DisAsm.Instruction inst) {
    m_nextInstruction = inst;
    m_nextInstructionPC = newPC;
    m_ulRomLatch = nRomLatch;
    setPC(newPC);
    setFetchRegEmpty(false);
    /* If restarting during wake up and in ISR then exit ISR */
    if ((getOperatingMode() == OperatingMode.WAKING_UP) && 
        (getInterruptState() == InterruptState.ISR_IN_PROGRESS)) {
      setInterruptState(InterruptState.NO_INTERRUPT);
      requestOperatingMode(OperatingMode.RUN, getWakeSource());
    }
  }

  public void RestartWithTrap(long newPC, long nRomLatch, DisAsm.Instruction inst) {
    RestartWith(newPC, nRomLatch, inst);
    m_pCurrentOpcode.SetTrapError();
  }

  void ResetPCStart(long newPC) {
    RestartAt( newPC);
    doGetNextInstruction();
  }

  void POR() {
    //wake from Sleep for POR
    if (isInPowerSave()) {
      setWakeSource(ProcessorWakeSource.POR);
    }

    curCycle = 0;
    m_pMsgHandler.Reset();
    clearTraceBuffer();
    ProcessorReset();
    sfrSet.getSFR("RCON").porReset();
    m_cur_state.m_bHalted = false;
    notifyObservers(Processor.ProcessorObserver.ProcessorEvent.RESET_POR, this);
  }

  void BOR() {
    //wake from Sleep for BOR
    if (isInPowerSave()) {
      setOperatingMode(OperatingMode.RUN);
    }
    // Sets bit 0x2 of RCON and clears bit 0x20; MCLR sets 0x80 and SWReset sets 0x40 instead, each
    // clearing 0x20 the same way.
    SetRCON( (GetRCON() | 0x2) & ~0x20);
    ProcessorReset();
  }

  void MCLR() {
    //wake from sleep for MCLR
    if (isInPowerSave()) {
      setWakeSource(ProcessorWakeSource.MCLR);
      setOperatingMode(OperatingMode.RUN);
    }
    SetRCON( (GetRCON() | 0x80) & ~0x20);
    ProcessorReset();
    notifyObservers(Processor.ProcessorObserver.ProcessorEvent.RESET_MCLR, this);
  }

  /**
   * The execute strategy is chosen from the trace mode and DMA presence, then saved as the state
   * to restore after power save. The SFRs except RCON are reset, because RCON records the reset
   * cause.
   */
  private void ProcessorReset() {
    m_bWas2CycleInExecute = false;
    m_pGetNextInstruction = GetNextInstruction;
    if (doFilterTracing()) {
      if (m_bHasDMA) {
        pCurrentExec = executeWithFilterTrace_DMA;
      } else {
        pCurrentExec = executeWithFilterTrace;
      }
      setDelay(DelayType.TRACE_DELAY);
    } else if (doAllTracing()) {
      if (m_bHasDMA) {
        pCurrentExec = executeWithTrace_DMA;
      } else {
        pCurrentExec = executeWithTrace;
      }
      setDelay(DelayType.TRACE_DELAY);
    } else {
      if (m_bHasDMA) {
        pCurrentExec = execute_DMA;
      } else {
        pCurrentExec = execute;
      }
      setDelay(DelayType.INSTRUCTION_DELAY);
    }
    storePrevExecState(pCurrentExec);
    resetSFRs();
    resetPeripherals();
    resetXBarTrace();

    SetRamAccessFunctions();

    // The stack pointer resets to 0x0800 (0x08 << 8), which is also the lowest address the stack
    // check accepts.
    SetSP( 0x08 << 8);
    if (GetDscAluPtr() != null) {
      GetDscAluPtr().ClearAccum(ID_ACC.ID_ACCA);
      GetDscAluPtr().ClearAccum(ID_ACC.ID_ACCB);
    }

    if (m_pInterrupt != null) {
      m_pInterrupt.Reset();
    }
    if (m_pFlashCodeGuard != null) {
      m_pFlashCodeGuard.Reset();
    }
    if (m_pRamCodeGuard != null) {
      m_pRamCodeGuard.Reset();
    }
    if (m_pEECodeGuard != null) {
      m_pEECodeGuard.Reset();
    }
    ClearRAW();
    SetMoveInstruction(false);
    SetMoveDoubleInstruction(false);
    setPCWrapped(false);

    if (m_pDoLoop != null) {
      m_pDoLoop.Reset();
    }
    m_pXAGU.Reset();  // also reset the XAGU

    // The pipeline is refilled from address 0 at once, before the repeat count is cleared.
    branchWithoutDelay( 0);

    m_pRepeatLoop.SetRCOUNT( 0x0);
    m_pRepeatLoop.ClearRA();

    ClearTraceEntry();
  }
  
  private void storePrevExecState(EXEC_OPERATION state)
  {
    pExecStateBeforePwrSave = state;
  }
  
  private EXEC_OPERATION getPrevExecState()
  {
    return pExecStateBeforePwrSave;
  }

  private void resetSFRs()
  {
    for (int i = 0; i < sfrSet.getNumSFRs(); i++)
    {
      SFR sfr = sfrSet.getSFR(i);
      // RCON is skipped because it keeps the reset-cause bits; POR resets it separately.
      if (!(sfr.getName().equals("RCON")))
      {
        sfr.porReset();
      }
    }


  }

  public void activateReset()
  {
    pCurrentExec = executeReset;
  }

  void resetXBarTrace() {
  }

  public void SWReset(long pc) {
    GetMsgHandler().SetCOREWarning(CMsgHandler.MESSAGE_CODES.CORE_WARN_SW_RESET, pc);
    ProcessorReset();
    SetRCON( (GetRCON() | 0x40) & ~0x20);
  }

  @Override
   public void setPC(long newPC) {
    if (newPC > m_pcPtr.GetMaxPC()) {
      SetAddressError(CMsgHandler.MESSAGE_CODES.CORE_ERR_UNIMPLEMENTED_PROMACCESS);
    } else {
      m_pcPtr.SetPC(newPC);
    }
  }

  @Override
   public long getPC() {
    return m_pcPtr.GetPC();
  }

  public long getPrevPC() {
    return m_pcPtr.GetPreviousPC();
  }

  /**
   * When the PC is 0 it returns the maximum PC and clears the halted flag.
   */
  public long GetBRAPC() {
    long pc = 0;

    if ((pc = getPC()) == 0) {
      SetHalted( false);
      return GetPCPtr().GetMaxPC();
    }
    return pc;
  }

  /**
   * If IncPC reports a wrap or reset, the core is halted.
   */
  public boolean incrementPC() {
    boolean bReset = m_pcPtr.IncPC();

    if (bReset) {
      SetHalted( true);
    }

    return bReset;
  }

  @Override
   public void setPCWrapped(boolean state) {
    m_bPCWrapped = state;
  }

  public CProgramCounter GetPCPtr() {
    return m_pcPtr;
  }

  boolean IncrementPC() {
    boolean bReset = m_pcPtr.IncPC();

    if (bReset) {
      SetHalted( true);
    }

    return bReset;
  }

  public void PushStackWord(long word) {
    long stackPtr = GetSP();
    long data = word & 0xffff;
    doSetRamWord( 0, stackPtr, data);
    stackPtr += 2;
    SetSP( stackPtr);
  }
 
  public long PopStackWord() {
    long stackPtr = GetSP();
    stackPtr -= 2;
    long data = doGetRamWord( stackPtr) & 0xffff;
    SetSP( stackPtr);
    return data;
  }
  
  public void PushStack(long pc) {
    boolean checkEnabled = m_pXAGU.StackCheckEnabled();
    long stackPtr = GetSP();
    // The limit is checked only if stack checking was already enabled; on a fault checking is
    // turned off so that one push reports a single stack error.
    if (checkEnabled) {                 // if possible a stack overflow, only check if 
                                        // the check enabled before
      if ((stackPtr < 0x800) || 
            (stackPtr > GetSPLIM())) {
        m_pXAGU.EnableStackCheck( false);
        SetStackError();
        checkEnabled = false;
      }
    }
    long data = pc & 0xffff;
    doSetRamWord( 0, stackPtr, data);
    stackPtr += 2;
    // The PC is pushed as two 16-bit words, low word first, so the limit is checked again for the
    // upper word's address. For example, with SP 0x0800 the words go to 0x0800 and 0x0802, and SP
    // ends at 0x0804.
    if (checkEnabled) {                 // check the limit again before the upper word
      if ((stackPtr < 0x800) || 
            (stackPtr > GetSPLIM())) {
        m_pXAGU.EnableStackCheck( false);
        SetStackError();
      }
    }
    data = (pc >> 16) & 0xffff;
    doSetRamWord( 0, stackPtr, data);
    stackPtr += 2;
    SetSP( stackPtr);
  }
  
  public void PushStackWithSFA(long pc) {
    // Bit 2 of CORCON (SFA) is saved in bit 0 of the stacked PC; this works because PC values are
    // even. The bit is then cleared so the new context starts with SFA off.
    long SFA = (GetCORCON() >> 2) & 1;
    pc = (pc & ~1) | SFA;
    PushStack( pc);
    sfrCORCON.privilegedClearBit( 2);  //need to also clear the sfa bit
  }
 
   public long PopStack() {
    // Popping reverses PushStack: the upper word is read from SP-2 and the lower word from SP-4,
    // each with its own limit check.
    m_pXAGU.CheckIndirection( 0x8000);  // check the top bit on the way out

    long stackPtr = GetSP();
    stackPtr -= 2;
    boolean checkEnabled = m_pXAGU.StackCheckEnabled();

    if (checkEnabled) {                 // if possible a stack overflow, only check if 
                                        // the check enabled before
      if ((stackPtr < 0x800) || 
            (stackPtr > GetSPLIM())) {
        m_pXAGU.EnableStackCheck( false);
        SetStackError();
        checkEnabled = false;
      }
    }
    
    long temp = doGetRamWord( stackPtr); 
    long data = temp << 16;
    stackPtr -= 2;
    if (checkEnabled) {                 // check the limit again before the lower word
      if ((stackPtr < 0x800) || 
            (stackPtr > GetSPLIM())) {
        m_pXAGU.EnableStackCheck( false);
        SetStackError();
      }
    }
    
    temp = doGetRamWord( stackPtr);
    data |= temp;

    SetSP( stackPtr);
    return data;
  }

  public void PushShadows() {
    int i = 0;
    m_shadowRegs[i++] = GetWREG0();
    m_shadowRegs[i++] = GetWREG1();
    m_shadowRegs[i++] = GetWREG2();
    m_shadowRegs[i++] = GetWREG3();
    // Only the STATUS bits in StatusShadowMask are saved; PopShadows restores them and keeps the
    // other STATUS bits.
    m_shadowRegs[i++] = m_statusPtr.GetSTATUS() & CAluStatus.StatusShadowMask;
  }
  
  public void PopShadows() {
    int i = 0;
    SetWREG0( m_shadowRegs[i++]);
    SetWREG1( m_shadowRegs[i++]);
    SetWREG2( m_shadowRegs[i++]);
    SetWREG3( m_shadowRegs[i++]);
    m_statusPtr.SetSTATUS( (m_statusPtr.GetSTATUS() & ~CAluStatus.StatusShadowMask) | m_shadowRegs[i++]);
  }

  @Override
   public boolean singleStep() {

    // first, see if we should still be sleeping
    if (m_cur_state.m_bHalted) {
      SetHalted( false);
      return false;
    } else {

      traceEnabled=simulatorSDM.isTraceEnabled();      

      FillTraceTimeEntry();
      
      /* Handle HALT_AT_RESET_VECTOR state */
      if(getPendingHaltState() == PendingHalt.HALT_AT_RESET_VECTOR)
      {
        setPendingHaltState(PendingHalt.PROCESSED_RESET_VECTOR_HALT);
        return false; // return without executing
      }
      
      doExecute();

      if (simulatorSDM.isAnalyzerEnabled()) {
        UUID cpUUID = null;
        fillAndSendAnalyzerEntry(getSimulationCycle(), cpUUID);
      }
    }

    return !breakpointController.catchBreakpoints(getPC());
  }

  void FillTraceEntry() {
    entry.setCycleCount(m_pTraceEntry.CycleCount);
    entry.setdmDstAddressAndData(m_pTraceEntry.dmDstAddr, m_pTraceEntry.dmDstData);
    entry.setdmSrcAddressAndData(m_pTraceEntry.dmSrcAddr, m_pTraceEntry.dmSrcData);
    entry.setdmSrcYAddressAndData(m_pTraceEntry.dmSrcYAddr, m_pTraceEntry.dmSrcYData);
    entry.setpmAddressAndData(m_cur_state.m_currentTracePC, m_ulCurrentEncoding[0]);
    entry.setStatus(m_I4KTraceStatus);

    simulatorSDM.sendTraceRecord(entry);

    // Each pending forced NOP advances the peripherals and the cycle count and adds a trace entry
    // at the next PC.
    while (m_NOPcount > 0) {
      m_NOPcount--;
      FNOPExecute();
      AddFNOPAdvance();
    }
  }
  
  void AddFNOPAdvance() {
    AddFNOP();
    entry.setpmAddress(m_cur_state.m_currentTracePC + 1);

    // A trace status deferred to the next cycle is moved into the current entry once, then
    // cleared.
    if (m_I4KNextTraceStatus != 0) {
      m_I4KTraceStatus = m_I4KNextTraceStatus;
      m_I4KNextTraceStatus = 0;
      entry.setdmDstAddressAndData(m_NextTraceDstAddr, m_NextTraceDstData);
      entry.setStatus(m_I4KTraceStatus);
    }
  }
  
  void AddFNOP() {
    m_I4KTraceStatus = 0;
    m_pTraceEntry.CycleCount = getSimulationCycle();
    incSimulationCycle();
  }

  void FNOPExecute() {
    updatePeripherals();
  }
  
  void doGetNextInstruction() {
    m_pGetNextInstruction.fn();
  }  
  
  class GetNextInstructionClass implements GETNEXTINSTRUCTION {
    @Override
    public void fn() {
    // Shifts the two-stage pipeline: the prefetched instruction becomes current, and its first
    // encoding word is the value left in the ROM latch by the previous fetch.
    m_currentInstruction = m_nextInstruction;
    m_ulCurrentOpcodePC = m_nextInstructionPC;
    m_ulCurrentEncoding[0] = m_ulRomLatch;

    // An empty fetch register means the PC already points at the word to fetch (set by a restart
    // or branch), so it is read without incrementing; otherwise the PC advances first.
    if (isFetchRegEmpty()) {
      m_ulRomLatch = GetPromPtr().ReadWord( getPC());
    } else {
      incrementPC();
      m_ulRomLatch = GetPromPtr().ReadWord( getPC());
    }

    // An instruction with inc 0x4 spans two program words, so the word just fetched is its second
    // encoding word and is not decoded as a new instruction; the next instruction stays as it was.
    if (m_currentInstruction.inc == 0x4) {
      m_ulCurrentEncoding[1] = m_ulRomLatch;
    } else {
      m_nextInstruction = lookupInstruction(m_ulRomLatch, 0x0L);
      m_nextInstructionPC = getPC();
    }

    setFetchRegEmpty(false);
    }
  }
  
  /**
   * Same pipeline step as GetNextInstructionClass, but it first checks whether the current trace
   * PC is the DO loop end and, if so, loops back to the loop start.
   */
  class GetNextInstructionDoClass implements GETNEXTINSTRUCTION {
    @Override
    public void fn() {
    m_currentInstruction = m_nextInstruction;
    m_ulCurrentOpcodePC = m_nextInstructionPC;
    m_ulCurrentEncoding[0] = m_ulRomLatch;

    if (isDoActive()) {
      long pc = m_cur_state.m_currentTracePC;

      // The loop only wraps when the fetch register is full, so a fetch right after a restart at
      // the end address does not decrement the count twice.
      if ((pc == m_pDoLoop.GetEnd()) && !isFetchRegEmpty()) {

        long dcount = m_pDoLoop.Decrement();
        if (dcount != 0x0) {
          long targetPC = m_pDoLoop.GetStart();
          // A jump back into a higher code-guard section from a high-security target triggers an
          // illegal code-guard reset instead of setting the PC.
          if (GetFlashCodeGuard().GetHIGHSecurity( targetPC) && 
              GetFlashCodeGuard().GetSection( targetPC) > GetFlashCodeGuard().GetSection( getPC())) {
            IllegalCodeGuardPFCReset();
          } else {
            setPC( m_pDoLoop.GetStart());
          }
          // Marks the register empty so the fetch below reads at the loop start without
          // incrementing past it.
          setFetchRegEmpty(true);
        }
        // A count of 1 before decrementing means this was the last pass, so the DO nesting level
        // is dropped.
        if (dcount == 0x1) {
          if (IsLightning()) {
            DecrementDoLevelLightning();
          } else {
            DecrementDoLevel();
          }
        }
      }
    }

    if (isFetchRegEmpty()) {
      m_ulRomLatch = GetPromPtr().ReadWord( getPC());
    } else {

      incrementPC();
      m_ulRomLatch = GetPromPtr().ReadWord( getPC());
    }

    if (m_currentInstruction.inc == 0x4) {
      m_ulCurrentEncoding[1] = m_ulRomLatch;
    } else {
      m_nextInstruction = lookupInstruction(m_ulRomLatch, 0x0);
      m_nextInstructionPC = getPC();
    }

    setFetchRegEmpty(false);
     }
  }

  protected SFR sfrCORCON;
  TRACE_BODY_ENTRY m_pTraceEntry = new TRACE_BODY_ENTRY();
  short m_I4KTraceStatus;
  short m_I4KNextTraceStatus;
  long m_NextTraceDstAddr;
  long m_NextTraceDstData;
}
