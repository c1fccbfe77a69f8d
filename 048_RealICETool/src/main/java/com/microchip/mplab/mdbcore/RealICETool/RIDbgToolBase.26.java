package com.microchip.mplab.mdbcore.RealICETool;
import com.microchip.mplab.mdbcore.ConfigBitsChecker.ConfigBitsCheckerInterface;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPoint;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointObserver;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointStoreObserver;
import com.microchip.mplab.mdbcore.ControlPointMediator.DeviceTriggerObserver;
import com.microchip.mplab.mdbcore.ControlPointMediator.FieldPosition;
import com.microchip.mplab.mdbcore.RealICETool.utils.BitInfo;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;
import com.microchip.mplab.mdbcore.memory.PhysicalMemory;
import com.microchip.mplab.mdbcore.translator.interfaces.ITranslator;
import com.microchip.mplab.util.observers.Observable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

public class RIDbgToolBase extends Observable implements ControlPointObserver, ControlPointStoreObserver, DeviceTriggerObserver, ME2TraceTestPatternProviderInterface{

  protected RIDataInterface RIDataBase = null;
  protected RIFamilyBaseInterface DeviceFamily = null;
  protected String EnterFunc = "ENTERING: com.microchip.mplab.mdbcore.RealICETool.RIDbgToolBase.";
  protected String ExitFunc = "EXITING: com.microchip.mplab.mdbcore.RealICETool.RIDbgToolBase.";
  protected RIMessagesInterface BaseMessages;
  protected RIDbgToolCommandInterface Commands;
  protected RIRunLoopCommands RunCommands = new RIRunLoopCommands();
  PhysicalMemory EmulMemory = null;
  ConfigBitsCheckerInterface CfgChecker = null;
  private RIResourceAssemblerInterface ResAssembler;
  byte[] StopwatchValueBuf = new byte[14];
  protected boolean CheckClockSpeed = false;
  protected MemoryWriteInfo[] SavedEmulVals = null;
  protected ConcurrentLinkedQueue<MemoryWriteInfo[]> DynamicBPsQueue = new ConcurrentLinkedQueue<MemoryWriteInfo[]>();
  protected ControlPoint BreakCP = null;
  protected CopyOnWriteArrayList<ControlPoint> CPsThatHaveChangedWhileRunning = new CopyOnWriteArrayList<ControlPoint>();
  protected ITranslator translator = null;


  public void SetConfigChecker(ConfigBitsCheckerInterface CFI) {
    CfgChecker = CFI;
  }

  public void SetTranslator(ITranslator trnsltr) {
    translator = trnsltr;
  }

  protected synchronized boolean ProgramDynamicBPInfo() {

    boolean RetVal = false;
    String NotSupported;
    RIVer FWVer, BPVer;
    FWVer = RIDataBase.GetCurrentFirmwareVersions().JamVer;
    BPVer = RIDataBase.GetDynamicBPVersion();

    NotSupported = BaseMessages.GetString("FW_DOESNT_SUPPORT_DYNBP");
    NotSupported = String.format(NotSupported, FWVer.Major & 0xFF, FWVer.Minor & 0xFF, FWVer.Rev & 0xFF);

    // When the dynamic breakpoint version is newer than the firmware, only the error is shown and
    // nothing is queued.
    if (BPVer != null && BPVer.IsNewer(FWVer)) {
      BaseMessages.OutputErrorMessage(NotSupported, false);
    } else {
      ResAssembler.UpdateEmulationMemory();

      // Do before a dynamic change
      DisableChangedRuntimeBPs();

      MemoryWriteInfo[] MWIs = ResAssembler.GetDebugInfoDataChangeOnly(SavedEmulVals);
      MemoryWriteInfo[] ForQueue = new MemoryWriteInfo[MWIs.length];
      int i = 0;

      if (MWIs != null && MWIs.length > 0) {

        for (MemoryWriteInfo MWI : MWIs) {

          if (MWI.Type == RIDataInterface.MemTypes.RI_EMUL && DeviceFamily.NormalizeDebugRegsStartAddr()) {
            // denormalize the address for on-board registers
            MWI.StartAddress = 0;
          }

          ForQueue[i++] = MWI.ShallowClone();
        }

        // Do after a dynamic change
        DoPostDynamicEmulMemWrites();

        // Save the information that is about to be put into the debug string
        SaveEmulVals(ResAssembler.GetDebugInfoData(true));

        DynamicBPsQueue.add(ForQueue);

        // NOTE: This has to be called after GetDebugInfoDataChangeOnly
        EnableChangedRunTimeBPs();


        /**
         * Check if the dynamic break point command is already queued and if not add it to the command list
         */

        if (!RunCommands.ContainsCommand((short) 104)) {
          RunCommands.AddCommand(
                  new RIRunCommand(0, true, 5000, true, false,
                  (short) 104));
        }

        // Cleared only when something was queued, so the same breakpoints are not disabled and
        // re-enabled again on the next update.
        CPsThatHaveChangedWhileRunning.clear();

      }
    }

    return RetVal;
  }

  /**
   * A null or empty input leaves the previous SavedEmulVals in place.
   */
  protected void SaveEmulVals(MemoryWriteInfo[] MWI) {

    int i = 0;

    if (MWI != null && MWI.length > 0) {
      SavedEmulVals = new MemoryWriteInfo[MWI.length];

      for (MemoryWriteInfo mwi : MWI) {
        SavedEmulVals[i++] = mwi.ShallowClone();
      }
    }
  }

  /**
   * Two modes. With null, reads one byte, clears Mask, ORs in SetVal, writes it back and returns
   * the original byte as 0..255. With a value, writes that byte back and returns null. Returns
   * null when there is no shadow info or the read fails. Example: byte 0xA5, Mask 0x0F, SetVal
   * 0x03 writes 0xA3 and returns 165.
   */
  protected Long HandleEmulShadowBits(Long RestoreVal) throws RIExceptions {

    Long RetVal = null;

    // get the bits and address we need to update for shadow memory, or null
    BitInfo BI = ResAssembler.GetEmulMemShadowInfo();
    byte[] ShadowBuf = new byte[1];

    // if the shadow info isnt null
    if (BI != null) {

      if (RestoreVal == null) {
        // read the current val
        if (Commands.ReadFileMem(BI.Address, 1L, ShadowBuf)) {

          // save the current value
          RetVal = (long) ShadowBuf[0];
          // The byte is signed, so 0xA5 reads as -91. The mask turns it back into 165.
          RetVal = RetVal & 0xFF;

          ShadowBuf[0] = (byte) (RetVal & ~(BI.Mask)); //clear the bits
          ShadowBuf[0] |= BI.SetVal; //set the bits

          // write it out
          Commands.WriteFileMem(BI.Address, 1L, ShadowBuf);
        }

      } else {
        ShadowBuf[0] = RestoreVal.byteValue();
        Commands.WriteFileMem(BI.Address, 1L, ShadowBuf);
      }
    }

    return RetVal;
  }

  /**
   * BreakCP is updated only when there are reads. A failed read throws MAJOR before BreakCP is
   * changed.
   */
  protected void GetBreakBP() throws RIExceptions {

    MemoryWriteInfo[] MWIs;
    String ReadError = BaseMessages.GetString("FAILED_READING_EMULATION_REGS");
    MWIs = ResAssembler.GetReadsForBPThatCausedBreak();
    ResAssembler.GetEmulStartAddrOffset();

    if (MWIs != null && MWIs.length > 0) {

      for (MemoryWriteInfo mwi : MWIs) {
        switch (mwi.Type) {
          case RI_EMUL:
            if (!Commands.ReadEmulMem(mwi.StartAddress, mwi.DataBuf.length, mwi.DataBuf)) {
              throw new RIExceptions(ReadError, RIExceptions.Type.MAJOR);
            }
            break;
          default:
            break;
        }
      }

      BreakCP = ResAssembler.GetBPThatCausedBreak(MWIs);
    }
  }

  /**
   * After a halt, check to see if the stopwatch needs to be started - this method checks for this
   * case, and if it is the case, returns the stopwatch writes to accomplish it. This will return a
   * new list. This will return an empty list if there are no modifications.
   *
   * @return the stopwatch start modifications, possibly empty
   */
  public List<RIResourceAssemblerInterface.EmulBufPosAndData> GetStopwatchWrites() throws RIExceptions {

    List<RIResourceAssemblerInterface.EmulBufPosAndData> SWMods
            = new ArrayList<RIResourceAssemblerInterface.EmulBufPosAndData>();

    if (BreakCP != null
            && BreakCP.getStopwatchToggle() == ControlPoint.Toggle.START) {

      // get the reads
      MemoryWriteInfo[] Mwis = ResAssembler.GetReadsForManuallyStartingStopWatch();

      // any reads? lets do them
      if (Mwis != null) {
        
        for (MemoryWriteInfo Mwi : Mwis){
          switch (Mwi.Type) {
            case RI_EMUL:
              Commands.ReadEmulMem(Mwi.StartAddress, Mwi.DataBuf.length, Mwi.DataBuf);
              break;
          }
        }

        // get the mods
        RIResourceAssemblerInterface.EmulBufPosAndData SWMod = ResAssembler.ManuallyStartSWOnStartBPBreak(Mwis);

        if (SWMod != null) {
          SWMods.add(SWMod);
        }
      }
    }

    return SWMods;
  }

  /**
   * Stopwatch mods come first and read-modify-write mods after. ProgramDebugInfo applies them in
   * list order, so where they overlap, the later ones win.
   */
  protected List<RIResourceAssemblerInterface.EmulBufPosAndData> GetEmulationMemoryModifications() throws RIExceptions {

    List<RIResourceAssemblerInterface.EmulBufPosAndData> Mods =
            new ArrayList<RIResourceAssemblerInterface.EmulBufPosAndData>();

    for (RIResourceAssemblerInterface.EmulBufPosAndData swmods : GetStopwatchWrites()) {
      Mods.add(swmods);
    }

    for (RIResourceAssemblerInterface.EmulBufPosAndData RMWmods : GetEmulReadModifyWrites()) {
      Mods.add(RMWmods);
    }

    return Mods;
  }

  protected List<RIResourceAssemblerInterface.EmulBufPosAndData> GetEmulReadModifyWrites() throws RIExceptions {

    List<RIResourceAssemblerInterface.EmulBufPosAndData> RMWMods =
            new ArrayList<RIResourceAssemblerInterface.EmulBufPosAndData>();

    // get the reads
    MemoryWriteInfo[] Mwis = ResAssembler.GetReadModifyWriteEmulReads();

    // any reads? lets do them
    if (Mwis != null) {
      
        for (MemoryWriteInfo Mwi : Mwis){
          switch (Mwi.Type) {
            case RI_EMUL:
              Commands.ReadEmulMem(Mwi.StartAddress, Mwi.DataBuf.length, Mwi.DataBuf);
              break;
          }
        }

      // get the mods
      List<RIResourceAssemblerInterface.EmulBufPosAndData> Mods = ResAssembler.GetReadModifyWriteEmulMods(Mwis);

      if (Mods != null) {
        for (RIResourceAssemblerInterface.EmulBufPosAndData Mod : Mods) {
          RMWMods.add(Mod);
        }
      }
    }

    return RMWMods;
  }

  /**
   * Writes the inverse of each enable value within its mask, to the emulation image only. Example:
   * mask 0x03, setVal 0x01 makes the field 0x02. Only breakpoints that are currently enabled are
   * touched.
   */
  protected synchronized void DisableChangedRuntimeBPs() {

    for (ControlPoint cp : CPsThatHaveChangedWhileRunning) {

      ControlPoint Updatedcp = ResAssembler.GetBP(cp);

      if (Updatedcp != null && Updatedcp.getEnabled()) {

        Collection<FieldPosition> FPs = Updatedcp.getEnableValues();

        if (FPs != null && !FPs.isEmpty()) {
          for (FieldPosition FP : FPs) {
            long Val = EmulMemory.ReadWord(FP.addr);
            Val &= ~FP.mask; // clear
            Val |= (~FP.setVal & FP.mask); // and set
            EmulMemory.WriteWord(FP.addr, Val);
          }

          // We dont send the writes here, only the emulation memory image is updated
        }
      }
    }
  }

  /**
   * Sets the enable fields in the image and queues one batch holding the low byte of each updated
   * word. Nothing is queued when no field changed.
   */
  protected synchronized void EnableChangedRunTimeBPs() {

    ArrayList<MemoryWriteInfo> Writes = new ArrayList<MemoryWriteInfo>();

    for (ControlPoint cp : CPsThatHaveChangedWhileRunning) {

      ControlPoint Updatedcp = ResAssembler.GetBP(cp);

      if (Updatedcp != null && Updatedcp.getEnabled()) {

        Collection<FieldPosition> FPs = Updatedcp.getEnableValues();

        if (FPs != null && !FPs.isEmpty()) {

          byte[] TempBuf = new byte[1];

          for (FieldPosition FP : FPs) {
            long Val = EmulMemory.ReadWord(FP.addr);
            Val &= ~FP.mask; // clear
            Val |= FP.setVal; // and set
            TempBuf[0] = (byte) Val;
            EmulMemory.WriteWord(FP.addr, Val);
            Writes.add(new MemoryWriteInfo(TempBuf, RIDataInterface.MemTypes.RI_EMUL, FP.addr));
          }
        }
      }
    }

    if (!Writes.isEmpty()) {
      MemoryWriteInfo[] WriteArray = new MemoryWriteInfo[Writes.size()];
      Writes.toArray(WriteArray);
      DynamicBPsQueue.add(WriteArray);
    }
  }

  /**
   * Updates the emulation image only. No writes are queued here.
   */
  protected synchronized void DoPostDynamicEmulMemWrites() {

    Collection<FieldPosition> FPs = ResAssembler.GetPostDynamicEmulMemWrites();

    if (FPs != null && !FPs.isEmpty()) {

      byte[] TempBuf = new byte[1];

      for (FieldPosition FP : FPs) {
        long Val = EmulMemory.ReadWord(FP.addr);
        Val &= ~FP.mask; // clear
        Val |= FP.setVal; // and set
        TempBuf[0] = (byte) Val;
        EmulMemory.WriteWord(FP.addr, Val);
      }
    }
  }

  protected boolean ProgramDebugInfo() throws RIExceptions {

    BaseMessages.GetRILogger().fine(EnterFunc + "ProgramDebugInfo()");
    MemoryWriteInfo[] Mwi;
    boolean RetVal = false;
    Mwi = ResAssembler.GetDebugInfoData(true);

    // Save the information that is about to be put into the debug string
    SaveEmulVals(Mwi);


    RIResourceAssemblerInterface.EmulationMemoryBufferPosition SWP = ResAssembler.GetStopwatchPosition();
    int StopwatchLen = ResAssembler.GetStopwatchNumBytes();
    Long ShadowRestoreVal = null;

    if (Mwi != null) {

      // Shadow bits are set before any emulation registers are written and restored after all of
      // them. The restore happens only if the read succeeded, which is when a value was returned.
      ShadowRestoreVal = HandleEmulShadowBits(null);

      // Check for fired combos and reset them
      ResetFiredCombiners();

      // Capture the emulation memory modifications into a list
      ArrayList<RIResourceAssemblerInterface.EmulBufPosAndData> EmulMods =
              (ArrayList<RIResourceAssemblerInterface.EmulBufPosAndData>) GetEmulationMemoryModifications();

      for (int i = 0; i < Mwi.length; i++) {

        switch (Mwi[i].Type) {
          case RI_EMUL:
            long StartAddr = Mwi[i].StartAddress;

            // Rebases the address into the debug register block. Example: start 0x1040, data start
            // 0x1000, offset 0 gives 0x40.
            if (DeviceFamily.NormalizeDebugRegsStartAddr()) {
              // Zero out the imem addr
              StartAddr = (Mwi[i].StartAddress - RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_EMUL))
                      + ResAssembler.GetEmulStartAddrOffset();
            }

            // if we should reset the SW on the run then zero it 
            if (RIDataBase.GetResetSWOnRun()) {
              Arrays.fill(StopwatchValueBuf, (byte) 0);
            }

            // Do any required stopwatch updates
            if (SWP != null && i == SWP.MWIIndex) {
              // Copies StopwatchLen bytes from a 14-byte buffer. A length above 14 makes arraycopy
              // throw.
              System.arraycopy(StopwatchValueBuf, 0, Mwi[i].DataBuf, SWP.BufferIndex, StopwatchLen);
            }

            // check for external modifications
            for (RIResourceAssemblerInterface.EmulBufPosAndData Mod : EmulMods) {
              // External mods are applied after the stopwatch value, so they overwrite any
              // stopwatch bytes they overlap.
              if (Mod.EmulBufPos.MWIIndex == i) {
                System.arraycopy(Mod.Data, 0, Mwi[i].DataBuf,
                        Mod.EmulBufPos.BufferIndex, Mod.Data.length);
              }
            }

            // RetVal is reassigned for each block, so the result reflects the last write.
            RetVal = Commands.WriteEmulMem(StartAddr, Mwi[i].DataBuf.length, Mwi[i].DataBuf);

            break;
          case RI_PERIPH:
            RetVal = Commands.WritePeripheralMem(Mwi[i].StartAddress, Mwi[i].DataBuf.length, Mwi[i].DataBuf);
            break;
          case RI_PIC32_FREEZE_EMU:
            // Each freeze entry is 12 bytes, so a 36-byte buffer gives 3 peripherals.
            int NumPeripherals = Mwi[i].DataBuf.length / 12;
            if (Commands.WriteFreezePeripherals(NumPeripherals, (byte) 17, Mwi[i].DataBuf) != 1) {
              RetVal = false;
            }
            break;
        }
      }

      if (ShadowRestoreVal != null) {
        HandleEmulShadowBits(ShadowRestoreVal);
      }
    }

    BaseMessages.GetRILogger().fine(ExitFunc + "ProgramDebugInfo()");
    return RetVal;
  }

  /**
   * All reads must finish before GetResetCombinerWrites, because the writes are computed from the
   * data read. Any failed read or write throws MAJOR.
   */
  protected void ResetFiredCombiners() throws RIExceptions {
    // get the emulation mem reads necessary to determine if any combiners have fired
    MemoryWriteInfo[] MWIs = ResAssembler.GetHasCombinerFiredReads();

    String ReadError = BaseMessages.GetString("FAILED_READING_EMULATION_REGS")
            + "\n"
            + BaseMessages.GetString("STATE_UNKNOWN_RESET_TARGET");

    String WriteError = BaseMessages.GetString("FAILED_WRITING_EMULATION_REGS")
            + "\n"
            + BaseMessages.GetString("STATE_UNKNOWN_RESET_TARGET");


    // Check and reset
    if (MWIs != null) {
      // get the memory
      for (MemoryWriteInfo mwi : MWIs) {
        switch (mwi.Type) {
          case RI_EMUL:
            if (!Commands.ReadEmulMem(mwi.StartAddress, mwi.DataBuf.length, mwi.DataBuf)) {
              throw new RIExceptions(ReadError, RIExceptions.Type.MAJOR);
            }
            break;
          default:
            break;
        }
      }

      // given the info about which combiners need to be reset, do proper work
      MemoryWriteInfo[] WriteMWIs = ResAssembler.GetResetCombinerWrites(MWIs);

      if (WriteMWIs != null) {
        // now write the data out to emulation
        for (MemoryWriteInfo writemwi : WriteMWIs) {
          if (!Commands.WriteEmulMem(writemwi.StartAddress, writemwi.DataBuf.length, writemwi.DataBuf)) {
            throw new RIExceptions(WriteError, RIExceptions.Type.MAJOR);
          }
        }
      }
    }
  }

  protected boolean SendEXTriggerOptions() throws RIExceptions {
    BaseMessages.GetRILogger().fine(EnterFunc + "SendEXTriggerOptions()");
    boolean RetVal = true;
    ProbeSetupData PSD = RIDataBase.GetExternalTriggerInfo();

    // A result below 1 counts as failure.
    if (Commands.SetProbes(PSD) < 1) {
      RetVal = false;
    }

    BaseMessages.GetRILogger().fine(ExitFunc + "SendEXTriggerOptions()");
    return RetVal;
  }

  /**
   * Returns null if the user declines the clock dialog. CheckClockSpeed is set before the dialog,
   * so it is shown at most once per instance, even when declined.
   */
  protected TraceDescriptorData GetTraceOptions() {

    TraceDescriptorData TD = new TraceDescriptorData();

    // Example: 40,000,000 becomes 4,000,000.
    int InstructionSpeed = RIDataBase.GetTargetInstructionSpeed() / 10;
    int Options4 = 0;

    // set when there are data capture breakpoints
    boolean DCEnabled = false;


    TD.SetType((short) RIDataBase.GetTraceType());
    TD.SetOption(2, InstructionSpeed);
    TD.SetMethod((short) RIDataBase.GetTraceMethod());

    // let the device family fill out the specifics
    DeviceFamily.SetTargetInstructionSpeed(TD, RIDataBase.GetTargetInstructionSpeed());


    if (TD.GetMethod() > 0) {
      TD.SetEnabled((short) 1);

      if (!CheckClockSpeed
              && !ResAssembler.RuntimeClockRateIsFixed()) {
        CheckClockSpeed = true;

        // ask the user to confirm the clock speed once
        if (BaseMessages.RaiseDialog(20, "", "CHECK_CLOCK",
                BaseMessages.GetString("CHECK_CLOCK")) != 0) {
          return null;
        }
      }
    }
    if (ResAssembler.DCNeedsLongAck()) {
      TD.SetOption(3, 0x01);
    }

    // Bit 0 of option 4 requests timestamps unless the plugin board is POWERMODULE. A null board
    // name counts as not POWERMODULE.
    if (RIDataBase.getUseTimeStampsWithTraceProfiling() &&
            ((RIDataBase.GetPluginBoardName() == null)
            || (!RIDataBase.GetPluginBoardName().equals("POWERMODULE")))) {
      Options4 |= 1;
    }

    TD.SetOption(4, Options4);

    Collection<ControlPoint> CPs;
    if (((CPs = ResAssembler.GetBPsInfo(RIResourceAssemblerInterface.BPType.DataCapture, Long.MAX_VALUE, null)) != null)
            && (!CPs.isEmpty())) {
      DCEnabled = true;
    }

    DeviceFamily.AdjustTraceDescriptorData(TD, DCEnabled);


    return TD;
  }

  protected PMonDescriptor GetPowerModuleOptions() {

    PMonDescriptor PMD = new PMonDescriptor();

    int Params = 0;

    PMD.SetSampleMethod(RIDataBase.GetPowerModuleSampleType());
    PMD.SetSampleRate(RIDataBase.GetPowerModuleSampleRate());

    // NOTE - the UI value is the number of volts needed
    // the FW value is in units = 1/8 volt
    PMD.SetVoltage((int) (RIDataBase.GetToolPowerLevel() * 8F));

    // Params bits: 0 tool power, 1 reset timestamp, 2 break, 3 region 1, 4 filter, 5 clear
    // buffers. Example: tool power with break gives 5.
    if (RIDataBase.GetIsToolPower()) {
      Params |= 1;
    }

    if (RIDataBase.GetPowerModuleResetTimestamp()) {
      Params |= 1 << 1;
    }

    if (RIDataBase.GetPowerModuleBreak()) {
      Params |= 1 << 2;
    }

    if (RIDataBase.GetPowerModuleRegion() == 1) {
      Params |= 1 << 3;
    }

    if (RIDataBase.GetPowerModuleFilter()) {
      Params |= 1 << 4;
    }

    if (RIDataBase.GetClearPowerMonBuffers()) {
      Params |= 1 << 5;
    }


    PMD.SetPowerParams(Params);

    // value to break power levels under
    PMD.SetPowerBreakValue(RIDataBase.GetPowerModuleBreakLevel());

    return PMD;
  }

  protected boolean SendTraceOptions() throws RIExceptions {
    BaseMessages.GetRILogger().fine(EnterFunc + "SendTraceOptions()");
    boolean RetVal = true;
    TraceDescriptorData TDD = GetTraceOptions();
    MemoryWriteInfo MWI = null;
    TraceSetupInfo TraceInfo = null;
    boolean Stall = RIDataBase.GetStallCPUIfTraceFull();
    // set when there are data capture breakpoints
    boolean DCEnabled = false;

    // At this point, if TDD is null... the proper information has not been supplied
    if (TDD == null) {
      // This early return also skips the stall and jump trace settings at the end.
      return false;
    } else {

      if (Commands.SetTraceDescriptor(TDD) < 1) {
        RetVal = false;
      }

      Collection<ControlPoint> CPs;
      if (((CPs = ResAssembler.GetBPsInfo(RIResourceAssemblerInterface.BPType.DataCapture, Long.MAX_VALUE, null)) != null)
              && (!CPs.isEmpty())) {
        DCEnabled = true;
      }

      if ((CPs = ResAssembler.GetBPsInfo(RIResourceAssemblerInterface.BPType.TraceStart, Long.MAX_VALUE, null)) != null
              &&
              (!CPs.isEmpty())) {
        TraceInfo = new TraceSetupInfo(true,
                Long.MAX_VALUE,
                Long.MAX_VALUE
                , true);
      }
      // FLP needs a TraceInfo even without trace start breakpoints, so a default one is made with
      // its last flag false.
      if (RIDataBase.GetFLPEnabled()) {
        // TraceInfo can be null, or have some data.
        if (TraceInfo == null) {
          TraceInfo = new TraceSetupInfo(true,
                  Long.MAX_VALUE,
                  Long.MAX_VALUE, false);
        }
        TraceInfo.FLPEnabled = true;
      }
      // Trace setup is written only if the descriptor was accepted, and only for RI_EMUL.
      if (RetVal) {

        if (ResAssembler.SupportsTrace()
                && ((MWI = DeviceFamily.GetTraceSetupInfo(TraceInfo, Stall, TDD.GetMethod() > 0, DCEnabled)) != null)) {

          switch (MWI.Type) {
            case RI_EMUL:
              RetVal = Commands.WriteEmulMem(MWI.StartAddress, MWI.DataBuf.length, MWI.DataBuf);
              break;
          }

        }
      }
    }

    ResAssembler.SetCPUStallOnTraceFull(Stall);
    ResAssembler.SetEnableJumpTrace(RIDataBase.GetIsJumpTraceEnabled());
    BaseMessages.GetRILogger().fine(ExitFunc + "SendTraceOptions()");
    return RetVal;
  }
}
