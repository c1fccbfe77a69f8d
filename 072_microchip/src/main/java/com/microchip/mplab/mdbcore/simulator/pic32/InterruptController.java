/*
 * Simulates a PIC32 interrupt controller on top of the processor's SFRs and CP0-style registers
 * such as Status, Cause, EPC and SRSCtl. At init it binds those registers and builds one IRQSRC
 * entry for each of the 80 natural sources. rebuildIRQDispatchArray refreshes their priorities and
 * sorts them into m_pIRQPriority. pollIRQs sets or clears the interrupt bit in m_Exceptions.
 * handleExceptions then acknowledges non-interrupt bits first or, when interrupts are enabled,
 * hands the CPU priority to irqHandler, which is either this object or the proximity timer.
 * process records the winning IPL and vector through initiateIRQ, and activateException later
 * turns them into Cause, Status, EPC and a vectored restart address.
 */
package com.microchip.mplab.mdbcore.simulator.pic32;

import com.microchip.mplab.mdbcore.memory.Memory;
import com.microchip.mplab.mdbcore.memory.VATT;
import com.microchip.mplab.mdbcore.simulator.NMMR;
import com.microchip.mplab.mdbcore.simulator.NMMRSet;
import com.microchip.mplab.mdbcore.simulator.Peripheral;
import com.microchip.mplab.mdbcore.simulator.PeripheralSet;
import com.microchip.mplab.mdbcore.simulator.ProcessorDefault;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SFRSet;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles one interrupt request and acknowledge per clock cycle.
 * Does not simulate an interrupt nesting controller counter.
 */
public class InterruptController implements Peripheral, IQRHandler {

  /**
   * Only allocates the two 80-slot arrays. Their entries stay null until init runs init_IRQ, so
   * reset or rebuildIRQDispatchArray called before init would fail on a null entry.
   */
  public InterruptController() {
    interruptProximityTimer = new InterruptProximityTimer();
    m_pIRQNatural = new IRQSRC[MAXIRQVECTORS];
    m_pIRQPriority = new IRQSRC[MAXIRQVECTORS];
  }

    public void init(ProcessorDefault processor) {
        // The cast requires a PIC32Processor; any other ProcessorDefault throws ClassCastException
        // here.
        this.processor = (PIC32Processor) processor;
        irqHandler = this;
        SimulatorDataStore dataStore = this.processor.getDataStore();

        interruptProximityTimer.init(dataStore, null);

        cfgMem = dataStore.getCFGMemory();
        vatt = dataStore.getAssembly().getLookup().lookup(VATT.class);

        // init_SFRs must run before init_IRQ, because init_IRQ indexes the IFSs, IECs and IPCs
        // arrays it fills.
        init_SFRs();
        init_NMMRs();
        init_IRQ();

        int_ConfigField();
    }

    @Override
    public void addObserver(PeripheralObserver observer) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public String getName() {
        return "IRQList";
    }

    @Override
    public void removeObserver(PeripheralObserver observer) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void update() {
        // Forwards update to each peripheral registered through addIRQSource, in insertion order.
        int size = IRQSources.size();
        for(int index = 0; index < size;index++)
        {
            Peripheral irq = IRQSources.get(index);
            irq.update();
        }
    }

// Interrupt Sources are external.
  @Override
  public void init(SimulatorDataStore DS, SimulatorDataStore.PeriphDesc PD) {
  }

  @Override
  public void deInit() {
  }

// Finds the highest priority pending IRQ and reports it in INTSTAT.
// An acknowledge only occurs when the CPUPRI is less than
// the IPL of that IRQ; the IRQ is then recorded as pending
// and the interrupt exception is acknowledged.
  @Override
  public void process(long cpupri) {
    long vtOffset = 0;

    IRQSRC irqSrc_IRQList = getIRQSrc();

    if (irqSrc_IRQList != null) {
      // nIPLNatural is the 5-bit IPC field; dropping the low two bits keeps the 3-bit priority.
      // For example 0x17 (23) gives ipl 5, and with vector 12 INTSTAT becomes (5 << 8) | 12 =
      // 0x50C.
      long ipl = irqSrc_IRQList.nIPLNatural >> 2;
      setINTStat((ipl << 8) | irqSrc_IRQList.ulVTOffset);

      // The comparison is strict, so an IRQ at the same level as CPUPRI is reported in INTSTAT but
      // not taken.
      if (ipl > cpupri) {
        // Without multi-vector mode the offset stays 0, so every interrupt restarts at the first
        // vector slot.
        if (getMVEC() != 0) {
          vtOffset = irqSrc_IRQList.ulVTOffset;
        }
        initiateIRQ(ipl, vtOffset);
        processor.acknowledgeException(1);
      }
    } else {
      setINTStat(0);
    }
  }

  @Override
  public void reset() {
// Default the interrupt handler to the subsystem controller.
    irqHandler = this;
    // Exceptions are cleared and priorities re-read from the current IEC/IPC values before the
    // pending IPL and vector are zeroed and the EXL/ERL check is restored.
    clrExceptions();
    rebuildIRQDispatchArray();
    m_PendingIRQipl = 0;
    m_PendingEXvtOffset = 0;
    setEXLMask();
  }

  void temporalTimerEnable() {
    // Routes later interrupt decisions to the proximity timer, then re-polls so the pending bit
    // matches the current flags.
    irqHandler = interruptProximityTimer;
    pollIRQs();
  }

  void temporalTimerExpire() {
    irqHandler = this;
    pollIRQs();
  }

  // Rebuild the Interrupt Vector List.
  void rebuildIRQDispatchArray() {
    int nIRQSrc = 0;
    int i;
    // Begin with the Natural list.
    for (i = 0; i < MAXIRQVECTORS; i++) {
      IRQSRC IRQSrc = m_pIRQNatural[i];

      // nIPLNatural is refreshed only here, so writes to IEC or IPC do not change priorities until
      // this method runs again.
      IRQSrc.nIPLNatural = 0;
      if (IRQSrc.IEC != null) {
        long iec = IRQSrc.IEC.read();
        if ((iec & IRQSrc.usIEC) != 0) {
          long ipc = 0;
          if (IRQSrc.IPC != null) {
            ipc = IRQSrc.IPC.read();
          }
          // Extracts 5 bits at the source's shift. For example, with usIPS 8 and IPC 0x1C00 this
          // gives 0x1C = 28, which is ipl 7 after process shifts it by 2.
          IRQSrc.nIPLNatural = ((int) (ipc >> (int) (IRQSrc.usIPS))) & 0x001f;
          if (IRQSrc.nIPLNatural != 0) {
            nIRQSrc++;
          }
        }
      }
      // A disabled source, or one without an IEC, keeps natural 0 and so gets priority 31, which
      // sorts last. Natural 31 gets priority 0, which sorts first.
      IRQSrc.nIPLPriority = IRQIPLMAX - IRQSrc.nIPLNatural;
    }

    // Now move to the prioritized list.
    int[] nUseCnt = new int[IRQIPLLEVELS + 1];

    // This is a counting sort: counts go one slot up, then prefix sums give each priority's start
    // index. Entries of equal priority keep their natural order.
    for (i = 0; i < IRQIPLLEVELS + 1; i++) {
      nUseCnt[i] = 0;
    }
    for (i = 0; i < MAXIRQVECTORS; i++) {
      // For example, natural levels 7 and 4 give priorities 24 and 27, so the level-7 source is
      // placed first.
      nUseCnt[m_pIRQNatural[i].nIPLPriority + 1]++;
    }
    for (i = 1; i < IRQIPLLEVELS; i++) {
      nUseCnt[i] += nUseCnt[i - 1];
    }
    for (i = 0; i < MAXIRQVECTORS; i++) {
      m_pIRQPriority[nUseCnt[m_pIRQNatural[i].nIPLPriority]++] = m_pIRQNatural[i];
    }
  }

  // Returns the pending exception bits.
  // Bit 0 is the interrupt request; the others are acknowledged
  // to the processor by handleExceptions.
  int getExceptions() {
    return m_Exceptions;
  }

  long getINTCON() {
    return INTCON.read();
  }

  public long getStatus() {
    return Status.read();
  }

  public long getCause() {
    return Cause.read();
  }

  public long getIntCtl() {
    return IntCtl.read();
  }

  long getSRSCtl() {
    return SRSCtl.read();
  }

  // Represents the FSRSSEL config register.
  long getFSRSSEL() {
    long value = 0;
    // Returns 0 when either the config field or config memory is absent. Otherwise it returns the
    // whole word at the field's address, unmasked.
    if (FSRSSEL != null && cfgMem != null) {
    long physicalAddress = FSRSSEL.getAddress();
    value = cfgMem.ReadWord(physicalAddress);
    }
    return value;
  }

  public long getEPC() {
    return EPC.read();
  }

  public long getErrorEPC() {
    return ErrorEPC.read();
  }

  long getIVTBase() {
    return EBase.read();
  }

  public long getIFS(int index) {
    long value = 0;
    // An index past the array, or a register that is absent, reads as 0. A negative index would
    // throw.
    if (IFSs.length > index) {
      if (IFSs[index] != null) {
        value = IFSs[index].read();
      }
    }
    return value;
  }

  public void setIFS(int index, long value) {
    if (IFSs.length > index && IFSs[index] != null) {
      IFSs[index].write(value);
    }
  }

  long getIEC(int index) {
    long value = 0;
    if (IECs.length > index) {
      if (IECs[index] != null) {
        value = IECs[index].read();
      }
    }
    return value;
  }

  // Return TRUE if in compatibility mode:
  // Status.BEV set, Cause.IV clear or no vector spacing in IntCtl.
  boolean compatibilityMode() {

    // Status bit 22, Cause bit 23 and IntCtl bits 5–9 are tested; any one of the three puts the
    // controller in compatibility mode, which blocks interrupt delivery in handleExceptions.
    boolean value = (getStatus() & 0x00400000) != 0;
    value = value || (getCause() & 0x00800000) == 0;
    value = value || (getIntCtl() & 0x000003e0) == 0;

    return value;
  }

  // Return TRUE if Status.IE is set and none of the
  // masked EXL/ERL bits is set.
  boolean EVICenabled() {
    boolean ret = false;
    long status = getStatus();
    long mask = 0x00000001;
    // With the mask set to 0x7, the masked value must be exactly 1. For example, a Status of 0x3
    // (IE and EXL) gives 3 and returns false. After clearEXLMask only IE is tested.
    mask |= m_IRQenabledEXLMask;

    long evi = status & mask;

    if (evi == 1) {
      ret = true;
    }
    return ret;
  }

  void setException(int exception) {
    m_Exceptions |= exception;
  }

  // Let EVICenabled check the EXL and ERL bits.
  public void setEXLMask() {
    // 0x6 covers the EXL (bit 1) and ERL (bit 2) bits of Status.
    m_IRQenabledEXLMask = 0x0006;
  }

  // Let EVICenabled ignore the EXL and ERL bits.
  void clearEXLMask() {
    m_IRQenabledEXLMask = 0;
  }

  public void setStatus(long s) {
    Status.privilegedWrite(s);
    Status.read();
  }

  long getINTStat() {
    return INTStat.read();
  }

  // Acknowledged IRQ priority and vector.
  void setINTStat(long s) {
    INTStat.write(s);
  }

  void clrException(int Exception) {
    m_Exceptions &= ~Exception;
  }

  void clrExceptions() {
    m_Exceptions = 0;
  }

  void setCause(long s) {
    Cause.privilegedWrite(s);
  }

  void setErrorEPC(long s) {
    ErrorEPC.privilegedWrite(s);
  }

  void setSRSCtl(long srs) {
    SRSCtl.privilegedWrite(srs);
  }

  void setEPC(long pc) {
    EPC.privilegedWrite(pc);
  }

  void setBadVAddr(long pc) {
    BadVAddr.privilegedWrite(pc);
  }

  void setInterrupt() {
    setException(1);
  }

  // Only records the address; it is reported in BadVAddr by activateException.
  void setAddressError(long loc) {
    m_tempBadVAddr = loc;
  }

  void setIOVError() {
    // activateException maps bit 0x80 to the code value 0x30 in Cause.
    setException(128);
  }

  // Temporal proximity priority (INTCON.TPC).
  long getTPC() {
    // INTCON bits 8–10. process ignores it; only handleTemporalTMRIRQs and testTPTMR_IRQSrc
    // compare against it.
    return (getINTCON() & 0x0700) >> 8;
  }

  // Returns if IRQSRC[].ulVTOffset is an Interrupt Handler Table offset.
  int getMVEC() {
    // Returns 0x1000 or 0, not 1 or 0, so callers only test it against zero.
    return (int) (getINTCON() & 0x1000);
  }

  long getSS() {
    return (getINTCON() & 0x70000) >> 16;
  }

  // Cross-reference int getIFS(int index) and int getIEC(int index).
  public void pollIRQs() {
    // Only register pairs 0–2 are checked, matching MAX_INDEX_IFS and MAX_INDEX_IEC. When nothing
    // is pending, INTSTAT is also cleared.
    boolean haveIRQ = ((getIFS(0) & getIEC(0)) != 0);
    haveIRQ = haveIRQ || ((getIFS(1) & getIEC(1)) != 0);
    haveIRQ = haveIRQ || ((getIFS(2) & getIEC(2)) != 0);
    if (haveIRQ) {
      setException(1);
    } else {
      clrException(1);
      setINTStat(0);
    }
  }

  public long getStatusBits(long mask) {
    long value = getStatus();
    value &= mask;
    return value;
  }

  // Non-interrupt exceptions take precedence over a pending interrupt.
  void handleExceptions() {

    // The 0xfffc mask leaves out bits 0 and 1. All such bits are acknowledged together and the
    // interrupt bit waits for a later call.
    if ((getExceptions() & 0xfffc) != 0) {
      processor.acknowledgeException(getExceptions() & 0xfffc);
      clrException(0xfffc);
    } else if ((getExceptions() & 1) != 0) {
      // The interrupt bit is cleared even when delivery is blocked; pollIRQs has to raise it
      // again.
      clrException(1);
      if (!compatibilityMode() && EVICenabled()) {
        long status = Status.read();
        // Status bits 10–15 give the current CPU priority; for example, 0x1C01 gives 7.
        long cpupri = (status & 0x0000fc00) >> 10;
        irqHandler.process(cpupri);
      }
    }
  }

  void activateException(long retPC, int type) {
    boolean braDelay = processor.IsExceptionBraDelay();

    long status = getStatus();
// General exception vector, depending on Status.BEV:
    long RestartAddress;
    // Status.BEV clear uses EBase + 0x180; set uses the fixed boot vector.
    if ((status & 0x00400000) == 0) {
      RestartAddress = getIVTBase() + 0x0180;
    } else {
      RestartAddress = 0xBFC00380L;
    }

    // Clears the branch-delay bit and the 5-bit code field at bits 2–6 before each case writes its
    // own code.
    long cause = getCause() & 0x7FFFFF83;
    cause = cause | (braDelay ? 0x80000000 : 0x00000000);

    boolean exl = (status & 0x00000002) != 0;
    long SRSCtl = getSRSCtl();

    // Only the first matching bit is used, checked in this order: 0x100, 0x1, 0x8, 0x80, 0x30,
    // 0x40, 0x4.
    if ((type & 0x0100) != 0) {
      // Its an NMI, so don't care if exl.
      exl = true;
      ErrorEPC.write(retPC);
    } else if ((type & 0x0001) != 0) {
      exl = true;
      // Pull the RestartAddress from the interrupt vector table.
      RestartAddress = caculateIntRestartAddress(SRSCtl, cause);

      // Clears the code and the old priority field, then writes the pending IPL at bit 10; for
      // example, ipl 5 gives 0x1400.
      cause = cause & 0xffff0000;

      cause = cause | (m_PendingIRQipl << 10);
    } else if ((type & 0x0008) != 0) {
      cause = cause | 0x00000020;
    } else if ((type & 0x0080) != 0) {
      cause = cause | 0x00000030;
    } else if ((type & 0x0030) != 0) {
      setBadVAddr(m_tempBadVAddr);

      if ((type & 0x0010) != 0) {
        cause = cause | 0x00000010;
      } else {
        cause = cause | 0x00000014;
      }
    } else if ((type & 0x0040) != 0) {
      setBadVAddr(m_tempBadVAddr);
      cause = cause | 0x0000001c;
    } else if ((type & 0x0004) != 0) {
      cause = cause | 0x00000034;
    }

    setEPC(retPC);
    setCause(cause);

    // The assignment makes every exception type set Status.EXL, whatever the branch above chose.
    exl = true;
    status |= (exl ? 0x00000002 : 0);

    long new_ipl = (m_PendingIRQipl << 10);

    setStatus(status);

    // The restart always runs in MIPS32 mode, whatever mode was active at the time of the
    // exception.
    processor.setISAMode(PIC32Processor.ISAMode.MIPS32);
    processor.exceptionRestart(RestartAddress);
  }

  public void activateNMI(long retPC) {
    long status = getStatus();

    // Bit 0 of the saved address records MIPS16 mode so that it can be restored on return.
    long retAddress = retPC & 0xFFFFFFFE;
    if (processor.getISAMode() == PIC32Processor.ISAMode.MIPS16) {
      retAddress = retAddress | 0x0001;
    }
    // Sets Status bit 19, BEV and ERL, then jumps to the boot reset address.
    setStatus(status | 0x80000 | 0x00400000 | 0x00000004);
    setErrorEPC(retAddress);
    processor.setPC(0xBFC00000L);
  }

  // Allow proxemity timing checks only if the interrupt proximity timer caused.
  void handleTemporalTMRIRQs(long cpupri) {
    long vtOffset = 0;

    // The proximity timer is added to or removed from the active list before the source is chosen.
    updateTemporalTimerExecution();

    IRQSRC irqSrc_IRQList = getIRQSrc();

    if (irqSrc_IRQList != null) {
      long ipl = irqSrc_IRQList.nIPLNatural >> 2;
      setINTStat((ipl << 8) | irqSrc_IRQList.ulVTOffset);
      // Unlike process, the IRQ must also be above TPC, so sources at or below TPC stay held back
      // while the timer runs.
      if (ipl > getTPC() && ipl > cpupri) {
        if (getMVEC() != 0) {
          vtOffset = irqSrc_IRQList.ulVTOffset;
        }
        initiateIRQ(ipl, vtOffset);
        processor.acknowledgeException(1);
      }
    } else {
      setINTStat(0);
    }
  }

  // Also saves vtOffset.
  void initiateIRQ(long ipl, long vtOffset) {
    m_PendingIRQipl = ipl;
    m_PendingEXvtOffset = vtOffset;
  }

  // Return the list entry with the highest priority IRQ.
  // Returns NULL if none found.
  IRQSRC getIRQSrc() {
    IRQSRC IRQSrc = null;
    // Sources are scanned in priority order and the first with its IFS bit set wins. A flagged
    // source that is disabled has nIPLNatural 0, so process never acknowledges it.
    for (int i = 0; i < MAXIRQVECTORS; i++) {
      IRQSrc = m_pIRQPriority[i];
      if (IRQSrc.IFS != null) {
        if ((IRQSrc.IFS.read() & IRQSrc.usIFS) != 0) {
          return IRQSrc;
        }
      }
    }
    return null;
  }

  // Returns true if a pending, enabled IRQ has a priority at or below TPC.
  boolean testTPTMR_IRQSrc() {
    long tpc = getTPC();
    for (int i = 0; i < MAXIRQVECTORS; i++) {
      IRQSRC IRQSrc = m_pIRQPriority[i];
      if (IRQSrc.IFS != null) {
        if ((IRQSrc.IFS.read() & IRQSrc.usIFS) != 0) {
          boolean iecEnabled = false;
          if (IRQSrc.IEC != null) {
            iecEnabled = (IRQSrc.IEC.read() & IRQSrc.usIEC) != 0;
          }
          // Both the held-back level and the enable bit are required; a flagged but disabled
          // source never keeps the timer active.
          if (IRQSrc.nIPLNatural >> 2 <= tpc && iecEnabled == true) {
            return true;
          }
        }
      }
    }
    return false;
  }

  public void updateTemporalTimerExecution() {
    PeripheralSet peripheralSet = processor.getPeripheralSet();

    if (testTPTMR_IRQSrc()) {
      // Keeps the proximity timer in the processor's active list only while some enabled, flagged
      // source is held back by TPC.
      peripheralSet.addToActivePeripheralList(interruptProximityTimer);
    } else {
      peripheralSet.removeFromActivePeripheralList(interruptProximityTimer);
    }
  }

  // Computes the vectored interrupt address and switches shadow register
  // sets in SRSCtl when shadow sets are present.
  long caculateIntRestartAddress(long SRSCtl, long cause) {
    long RestartAddress = 0;
    // The vector spacing is the raw IntCtl bits 5–9 value, capped at 0x200.
    long vtSpace = getIntCtl() & 0x03e0;
    if (vtSpace > 0x0200) {
      vtSpace = 0x0200;
    }
    long vtBase = getIVTBase();
    // SRSCtl bits 26–29 hold the shadow-set count. With none, SRSCtl is left unchanged.
    int NumShadows = (int) ((SRSCtl & 0x3c000000L) >> 26);
    if (NumShadows > 0) {
      int css = (int) (SRSCtl & 0x000f);
      int mv = getMVEC();
      int pri;
      // In single-vector mode the shadow set comes from INTCON.SS; otherwise it comes from the
      // pending IPL.
      if (mv == 0) {
        pri = (int) getSS();
      } else {
        pri = (int) m_PendingIRQipl;
      }
      int NewSS = processor.pushShadows(NumShadows, pri, css, mv);
      // PSS = CSS, then CSS = ESS = NewSS.
      SRSCtl = (SRSCtl & ~0x03c0L) | ((SRSCtl & 0x000fL) << 6);
      SRSCtl = (SRSCtl & ~0x000fL) | NewSS;
      SRSCtl = (SRSCtl & ~0x3c0000L) | (NewSS << 18);
      setSRSCtl(SRSCtl);
    }
    // For example, vector 4, spacing 0x20 and EBase 0x9D000000 give 0x9D000000 + 0x200 + 0x80 =
    // 0x9D000280.
    RestartAddress = m_PendingEXvtOffset * vtSpace + 0x0200 + vtBase;
    return RestartAddress;
  }

  // Inner Class
  protected class IRQSRC {
    /**
     * IFS and IEC are the registers holding bit i % 32 for natural index i. IPC is selected by the
     * vector number divided by 4, so sources that share a vector share one IPC field.
     */
    SFR IFS;
    long usIFS; // 0x0001<<index

    SFR IEC; // Some IPCs do not have IECs.
    long usIEC; // 0x0001<<index

    SFR IPC;
    long usIPS; // 0, 8, 16, 24

    int nIPLNatural; // IPCx().Bits.IPx. Filled in by rebuildIRQDispatchArray
    // The time saver, store priority next to natural.

    int nIPLPriority; // IRQIPLMAX - nIPLNatural, lower sorts first.

    long ulVTOffset; // Vector number.
  }

  private void dump(SFRSet sfrSet) {
    // Lists the name of each SFR in the set to the debug output.
    Helper.outputDebugString("==== SFRSet ====\n");
    int totalConut = sfrSet.getNumSFRs();

    for (int index = 0; index < totalConut; index++) {
      SFR sfr = sfrSet.getSFR(index);
      String name = sfr.getName();
      Helper.outputDebugString(name + "\n");
    }
  }

  private void dump(NMMRSet nmmrSet) {
    Helper.outputDebugString("==== NMMRSet ====\n");
    int totalConut = nmmrSet.getNumNMMRs();
  }

  private void init_SFRs() {
    SFRSet sfrSet = processor.getSFRSet();

    INTCON = sfrSet.getSFR("INTCON");

    INTStat = sfrSet.getSFR("INTSTAT");

    // Binds IEC0–IEC2, IFS0–IFS2 and IPC0–IPC19; each name is the base name plus the index.
    IECs = init_SFRx(sfrSet, "IEC", MAX_INDEX_IEC);
    IFSs = init_SFRx(sfrSet, "IFS", MAX_INDEX_IFS);
    IPCs = init_SFRx(sfrSet, "IPC", MAX_INDEX_IPC);
  }

  private void init_NMMRs() {
    NMMRSet nmmrSet = processor.getNMMRSet();

    BadVAddr = nmmrSet.getNMMR("BadVAddr");

    Cause = nmmrSet.getNMMR("Cause");

    EBase = nmmrSet.getNMMR("EBASE");

    ErrorEPC = nmmrSet.getNMMR("ErrorEPC");

    EPC = nmmrSet.getNMMR("EPC");

    IntCtl = nmmrSet.getNMMR("IntCtl");

    SRSCtl = nmmrSet.getNMMR("SRSCtl");
    
    Status = nmmrSet.getNMMR("Status");
  }

  private void int_ConfigField() {
    SimulatorDataStore dataStore = processor.getDataStore();
    FSRSSEL = dataStore.getConfigField("FSRSSEL");
  }

  private int[] getVTOffsetTABLE() {
    PIC32Processor.EDeviceFamily eFamily = processor.getDeviceFamily();
    // Families not listed in the switch keep the 3XX table.
    int[] iVTOffset = iVTOffset_3XX;

    switch (eFamily) {
      case EDF_Mansfield:
        iVTOffset = iVTOffset_2XX;
        break;
      case EDF_Daytona:
        iVTOffset = iVTOffset_3XX;
        break;
      case EDF_Talladega:
      case EDF_michigan:
      case EDF_Unknown:
        iVTOffset = iVTOffset_5XX;
        break;
      default:
        break;
    }

    return iVTOffset;
  }

  private void init_IRQ() {
    int[] iVTOffset = getVTOffsetTABLE();

    for (int i = 0; i < MAXIRQVECTORS; i++) {
      IRQSRC IRQSrc = new IRQSRC();
      // For example, i = 37 with table entry 31 uses IFS1 and IEC1 at bit 5, and IPC7 at shift (31
      // % 4) * 8 = 24.
      IRQSrc.IFS = IFSs[i / 32];
      IRQSrc.IEC = IECs[i / 32];
      IRQSrc.IPC = IPCs[iVTOffset[i] / 4];
      IRQSrc.usIFS = 1L << (i % 32);
      IRQSrc.usIEC = 1L << (i % 32);
      IRQSrc.usIPS = (iVTOffset[i] % 4) * 8;
      IRQSrc.ulVTOffset = iVTOffset[i];
      m_pIRQNatural[i] = IRQSrc;
    }
  }

  private SFR[] init_SFRx(SFRSet sfrSet, String baseName, int maxIndex) {
    // maxIndex is inclusive, so the array has maxIndex + 1 slots.
    SFR[] sfrs = new SFR[maxIndex + 1];

    for (int index = 0; index <= maxIndex; index++) {
      String sfrName = baseName + index;
      sfrs[index] = sfrSet.getSFR(sfrName);
    }
    return sfrs;
  }

  private void testPeripherialMem() {
    long virtualAddress = 0xBF88_1060L;
    SimulatorDataStore dataStore = processor.getDataStore();

    if ( vatt == null )
      vatt = dataStore.getAssembly().getLookup().lookup(VATT.class);

    Memory peripherialMem = dataStore.getPeripheralMemory();

    boolean isValidAddress = peripherialMem.IsValidAddress(virtualAddress);
    long  physicalAddress = vatt.GetPhysicalAddress(virtualAddress);

    virtualAddress = vatt.GetVirtualAddress(physicalAddress);

    virtualAddress += 8L;

    isValidAddress = peripherialMem.IsValidAddress(virtualAddress);
    physicalAddress = vatt.GetPhysicalAddress(virtualAddress);

  }

  private void testSFRAddress() {
    SimulatorDataStore dataStore = processor.getDataStore();

    if ( vatt == null )
      vatt = dataStore.getAssembly().getLookup().lookup(VATT.class);

    long physicalAddress = IECs[0].getAddress();
    long virtualAddress = vatt.GetVirtualAddress(physicalAddress);

    testPeripherialMem();
  }


  private VATT vatt = null;
  
  PIC32Processor processor;

  //Memory registers
  Memory cfgMem;
  // IRQ Arrays:
  IRQSRC[] IRQNaturals;
  IRQSRC[] IRQPrioritys;
  //SFR
  SFR INTCON;
  SFR INTStat;
  SimulatorDataStore.ConfigFieldDesc FSRSSEL;
  SFR IFSs[];
  SFR[] IECs;
  SFR[] IPCs;
//MMR
  NMMR BadVAddr;
  NMMR Cause;
  NMMR EBase;
  NMMR ErrorEPC;
  NMMR EPC;
  NMMR IntCtl;
  NMMR SRSCtl;
  NMMR Status;
  // End Register List

  int m_Exceptions;             // Pending exception bits. Zero if none outstanding.
  long m_IRQenabledEXLMask;

  long m_tempBadVAddr; 			// Valid only after raising an address fault exception.
  IRQSRC[] m_pIRQNatural;        // Natural IRQ vector ordering.
  IRQSRC[] m_pIRQPriority;  // Priority ordered IRQ vector list.
  long m_PendingIRQipl = 0;		// 0-7
  // Current acknowledged IRQ's IPL
  long m_PendingEXvtOffset = 0; // Vector offset of the acknowledged IRQ.

  final int MAX_INDEX_IEC = 2;
  final int MAX_INDEX_IFS = 2;
  final int MAX_INDEX_IPC = 19;
  /**
   * 80 sources fit within the 96 bits of the three IFS registers.
   */
  final int MAXIRQVECTORS = 80;   // Max IRQ Vectors
  /**
   * The largest value of the 5-bit IPC field; rebuildIRQDispatchArray subtracts from it to get the
   * sort key.
   */
  final int IRQIPLMAX = 31;
  final int IRQIPLLEVELS = IRQIPLMAX + 1;     //32 IPL levels.

  // Vector number of each natural IRQ, per device family.
  int[] iVTOffset_2XX = {0, 1, 2, 3, 4, 5, 5, 6, 7, 8, 9, 9, 10, 11, 12, 13, 13, 14, 15, 16, 17,
    17, 18, 19, 20, 21, 21, 22, 23, 24, 25, 26,
    27, 28, 29, 30, 31, 31, 31, 32, 32, 32, 33, 33, 33, 34, 34, 34, 33, 35, 36, 36, 36,
    37, 37, 37, 38, 38, 38, 39, 40, 41, 42, 43, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

  int[] iVTOffset_3XX = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19,
    20, 21, 22, 23, 23, 23, 24, 24, 24, 25, 25, 25, 26, 27, 28, 29, 30, 31, 31, 31, 32, 32, 32, 33, 33, 33, 34, 35, 36, 37, 38, 39,
    0, 0, 0, 0, 44, 45, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

  int[] iVTOffset_5XX = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19,
    20, 21, 22, 23, 23, 23, 24, 24, 24, 25, 25, 25, 26, 27, 28, 29, 30, 31, 31, 31, 32, 32, 32, 33, 33, 33, 34, 35, 36, 37, 38, 39,
    40, 41, 42, 43, 44, 45, 46, 47, 48, 5, 9, 13, 17, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};


 public void addIRQSource(Peripheral irq)
 {
     IRQSources.add(irq);
 }
 public void removeIRQSource(Peripheral irq)
 {
     IRQSources.remove(irq);
 }
 
 /**
  * Peripherals driven by update, managed through addIRQSource and removeIRQSource.
  */
 List<Peripheral> IRQSources = new ArrayList<>();
 
  InterruptProximityTimer interruptProximityTimer;
  /**
   * Either this controller or interruptProximityTimer; handleExceptions calls process on whichever
   * is set.
   */
  IQRHandler irqHandler;

    @Override
    public SFR getSFR(String name) {
            return null;
    }

    @Override
    public void systemEnable() {
    }

    @Override
    public void systemDisable() {
    }

    @Override
    public boolean isSystemEnabled() {
            return true;
    }
}
