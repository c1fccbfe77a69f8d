package com.microchip.mplab.mdbcore.RealICETool;
import com.microchip.crownking.Pair;
import com.microchip.mplab.crownkingx.xMemoryPartition;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.mdbcore.ConfigBitsChecker.ConfigBitsCheckerInterface;
import com.microchip.mplab.mdbcore.ConfigBitsChecker.FieldSetting;
import com.microchip.mplab.mdbcore.RealICETool.utils.BitInfoAndName;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.memory.memorytypes.BootMemory;
import com.microchip.mplab.mdbcore.memory.memorytypes.ProgramMemory;
import com.microchip.mplab.mdbcore.registerview.interfaces.RegisterViewProvider;
import com.microchip.mplab.mdbcore.registerview.interfaces.SFRegister;
import java.util.ArrayList;
import java.util.Collection;

public class RIData implements RIDataInterface {
  /**
   * Indexed by MemTypes ordinal; an EndAddress of -1 marks a memory as absent.
   */
  protected MemData[] MemoryData;

  //Data class for each memory type
  class MemData implements Cloneable {
    long StartAddress;
    long EndAddress;
    long byteSize;
    byte bytesPerAddr = 1;
    byte bytesPerWord;
    int AddrInc;
    boolean MemSelected4Pgm;
    long SelectedPgmStartAddress;
    long SelectedPgmEndAddress;
    boolean MemSelected4Read;
    long SelectedReadStartAddress;
    long SelectedReadEndAddress;

    long BlankValue;
    int PgmBoundary = 1;         // 1 means no boundary
    
    public long TotalByteSize(){
      // The range is inclusive, so Start 0, End 0xFF and 2 bytes per address give 512.
      return (EndAddress - StartAddress + 1)* bytesPerAddr;
    }
    
    public long PgmSelectedByteSize(){
      return (SelectedPgmEndAddress - SelectedPgmStartAddress + 1)* bytesPerAddr;
    }

    // only copies over class data not references
    public MemData Clone() {
      // MemData is Cloneable and holds only primitives, so the copy is complete; null is returned
      // only if clone() throws.
      MemData ClonedData = null;
      try {
        ClonedData = (MemData) clone();
      } catch (CloneNotSupportedException Ex) {
        ClonedData = null;
      }
      return (ClonedData);
    }
    
    
  }

  public class SinglePartitionData {
    /**
     * End fields are inclusive and Size fields are in bytes.
     */
    public long PgmStart;
    public long PgmEnd;
    public long PgmSize;
    public long CfgStart;
    public long CfgEnd;
    public long CfgSize;
  }
  
  protected long DebugExecStartAddr;
  protected String FullProgramExecFilePath;
  protected long ProgramExecStartAddr;
  protected boolean EraseAllB4Pgming = true;
  protected boolean UseFRCInDebugMode = false;
  protected boolean ReadInDebugMode = false;
  protected boolean UseHighVoltageOnMclr = false;
  protected boolean UseLVP = false;
  protected boolean DownloadPgmExec = false;
  protected RIVer DefaultFirmwareVersion;
  protected ICDTypes ICDType;
  public SinglePartitionData SPD = null;
  protected RIFamilyBaseInterface RIFamily;
  protected boolean AutoCalculateRanges = true;
  protected Assembly assembly = null;
  protected RegisterViewProvider registerViewProvider = null;
  String EmulationEngineName = "";
  boolean InDualPanelMode = false;
  boolean SupportsDualPanelMode=false;
  boolean DoNotEraseAuxMem = false;
  boolean ClearPowerMonBuffersOnRun = true;
  protected SysVoltages Voltages = null;
  protected boolean ConfigsTooLarge = false;
  protected boolean TraceProfilingTimeStamp = false;
  protected boolean HasStackMem = false;
  protected boolean ProgramCalMem = false;
  protected boolean UserIDIsOTP = false;
  protected boolean SendIndividualConfigs = false;
  protected boolean BlankCheckCfgsOnHost = false;
  protected boolean FLPEnabled = false;
  protected boolean HasSerialNum = false;
  protected boolean SendBrackets = false;
  protected ArrayList<BitInfoAndName> CfgFieldAdjustVals = new ArrayList<>();
  protected boolean HasPGMPin = false;
  protected  Class DebugExecMemType;


  @Override
  public void SetDebugExecStartAddr(long Address,Class MemType) {
    DebugExecStartAddr = Address ;
    DebugExecMemType = MemType;
    int Boundary=  MemoryData[MemTypes.RI_PGM.ordinal()].PgmBoundary;
    // An address of 0 only records the address and type; no memory range is trimmed.
    if (Address != 0) {
      if (MemType == ProgramMemory.class) {
        long EndAddr = Address;
        // PgmBoundary must be nonzero or the modulo throws. Rounds Address up to the next multiple
        // of Boundary, then stores one less as the last program address. With Boundary 1, Address
        // 0x8000 gives 0x7FFF; with Boundary 0x400, Address 0x1F00 rounds to 0x2000 and gives
        // 0x1FFF.
        while ((EndAddr % Boundary) != 0) {
          ++EndAddr;
        }
        --EndAddr;
        MemoryData[MemTypes.RI_PGM.ordinal()].EndAddress = EndAddr;
        // The selected program range is clamped so it never runs past the new end.
        if (MemoryData[MemTypes.RI_PGM.ordinal()].SelectedPgmEndAddress > EndAddr) {
          MemoryData[MemTypes.RI_PGM.ordinal()].SelectedPgmEndAddress = EndAddr;
        }
      } else if (MemType == BootMemory.class) {
        // Boot memory is cut to end just below Address with no boundary rounding, and both the
        // program and read selections are clamped to match.
        MemoryData[MemTypes.RI_BTCFG.ordinal()].EndAddress = Address - 1;
        if (MemoryData[MemTypes.RI_BTCFG.ordinal()].SelectedPgmEndAddress > (Address - 1)) {
          MemoryData[MemTypes.RI_BTCFG.ordinal()].SelectedPgmEndAddress = Address - 1;
        }
        if (MemoryData[MemTypes.RI_BTCFG.ordinal()].SelectedReadEndAddress > (Address - 1)) {
          MemoryData[MemTypes.RI_BTCFG.ordinal()].SelectedReadEndAddress = Address - 1;
        }
      }
    }
  }

  @Override
  public String GetFullProgramExecFilePath() {
    return (FullProgramExecFilePath);
  }

  @Override
  public long GetProgramExecStartAddr() {
    return (ProgramExecStartAddr);
  }

  @Override
  public boolean GetEraseAllB4Pgming() {
    return (EraseAllB4Pgming);
  }

  @Override
  public boolean GetUseFRCInDebugMode() {
    return (UseFRCInDebugMode);
  }

  @Override
  public void SetUseFRCInDebugMode(boolean Val) {
    UseFRCInDebugMode = Val;
  }

  @Override
  public boolean GetReadInDebugMode() {
    return (ReadInDebugMode);
  }

  @Override
  public void SetReadInDebugMode(boolean Val) {
    ReadInDebugMode = Val;
  }

  @Override
  public boolean IsPgmExecDirty() {
    return (DownloadPgmExec);
  }

  @Override
  public void SetPgmExecIsDirty(boolean Val) {
    DownloadPgmExec = Val;
  }

  @Override
  public ICDTypes GetICDType() {
    return (ICDType);
  }

  @Override
  public boolean GetUseHighVoltageOnMclr() {
    return (UseHighVoltageOnMclr);
  }

  @Override
  public void SetUseHighVoltageOnMclr(boolean UseHighVoltage) {
    UseHighVoltageOnMclr = UseHighVoltage;
  }

  @Override
  public boolean GetUseLVP() {
    return (UseLVP);
  }

  @Override
  public void SetUseLVP(boolean UseLowVoltage) {
    UseLVP = UseLowVoltage;
  }


  @Override
  public boolean GetAutoCalculateRange() {
    return (AutoCalculateRanges);
  }

  @Override
  public String GetEmulationEngineName() {
    return (EmulationEngineName);
  }

  @Override
  public boolean IsInDualPanelMode() {
    return InDualPanelMode;
  }
  
  @Override
  public boolean SupportsDualPanel() {
    return (SupportsDualPanelMode);
  }
  
  @Override
  public void SetDoNotEraseAuxMem(boolean DoNotErase) {
    DoNotEraseAuxMem = DoNotErase;
  }
  
  @Override
  public boolean GetDoNotEraseAuxMem() {
    return (DoNotEraseAuxMem);
  }
  
   @Override
  public void SetClearPowerMonBuffers(boolean Clear) {
    ClearPowerMonBuffersOnRun = Clear;
  }
  
  @Override
  public boolean GetClearPowerMonBuffers() {
    return (ClearPowerMonBuffersOnRun);
  }

  @Override
  public float GetTargetVDDVoltage() {
    if (Voltages != null) {
      // A VDDTarget of 1000 gives (29.2 + 0.005) * 0.125, about 3.65.
      return ((float) ((Voltages.VDDTarget * 0.0292 + .005) * 0.125));
    } else {
      // Float.MAX_VALUE means no voltages have been set yet.
      return (Float.MAX_VALUE);
    }
  }

  @Override
  public void SetVoltages(SysVoltages Voltages) {
    this.Voltages = Voltages;

  }
  
  @Override
  public boolean ConfigSizeTooLarge() {
    return (ConfigsTooLarge);
  }

  @Override
  public RIVer getDefaultFirmwareVersion() {
    return (DefaultFirmwareVersion);
  }

  @Override
  public boolean getUseTimeStampsWithTraceProfiling() {
    return (TraceProfilingTimeStamp);
  }

  @Override
  public boolean GetHasStackMem() {
    return (HasStackMem);
  }

  @Override
  public boolean GetProgramCalMem() {
    return (ProgramCalMem);
  }

  @Override
  public boolean GetUserIDisOTP() {
    return (UserIDIsOTP);
  }

  @Override
  public boolean GetSendIndividualConfigWords() {
    return SendIndividualConfigs;
  }

  @Override
  public boolean GetBlankCheckCfgsOnHost() {
    return BlankCheckCfgsOnHost;
  }

  @Override
  public boolean GetFLPEnabled() {
    return FLPEnabled;
  }

  @Override
  public long GetRegisterAddr(String RegName) {
    // Long.MAX_VALUE is returned when there is no provider, the register does not resolve, or the
    // lookup throws.
    long RetVal = Long.MAX_VALUE;
    try {
      if (registerViewProvider != null) {
        SFRegister SInfo = registerViewProvider.resolve("_ICDCON");
        if (SInfo != null) {
          // The mask keeps the address as an unsigned 32-bit value, so it is never negative.
          RetVal = SInfo.getAddress() & 0xffffffffL;
        }
      }

    } catch (Exception Ex) {
      RetVal = Long.MAX_VALUE;
    }
    return (RetVal);
  }

  @Override
  public boolean HasSerialNumberMem() {
    return (HasSerialNum);
  }

  @Override
  public Collection<MemoryWriteInfo> GetSinglePartitionCfgAreas() {
    ArrayList<MemoryWriteInfo> Cfgs = new ArrayList<>();
    // Returns an empty list when no single partition data was gathered. CfgSize is narrowed to
    // int.
    if (SPD != null) {
      Cfgs.add(new MemoryWriteInfo((int) SPD.CfgSize, MemTypes.RI_CFG, SPD.CfgStart));
    }
    return (Cfgs);
  }

  @Override
  public Collection<MemoryWriteInfo> GetConfigsAreas() {
    ArrayList<MemoryWriteInfo> Cfgs = new ArrayList<>();
    int BytesPerAddr = MemoryData[MemTypes.RI_CFG.ordinal()].bytesPerAddr;
    if (MemoryData[MemTypes.RI_CFG.ordinal()].EndAddress != -1L) {
      int Size;
      MemData M = MemoryData[MemTypes.RI_CFG.ordinal()];
      Size = (int) ((M.EndAddress + 1 - M.StartAddress) * BytesPerAddr);
      Cfgs.add(new MemoryWriteInfo(Size, MemTypes.RI_CFG, M.StartAddress));
    }
    // The extra config areas are skipped when their end is -1 or 0; the main config area is
    // skipped only when its end is -1.
    if ((MemoryData[MemTypes.RI_LOWERBOOT_CFG_ALT.ordinal()].EndAddress != -1) &&
            (MemoryData[MemTypes.RI_LOWERBOOT_CFG_ALT.ordinal()].EndAddress != 0)) {
      int Size;
      MemData M = MemoryData[MemTypes.RI_LOWERBOOT_CFG_ALT.ordinal()];
      // Every area is sized with the main config area's bytes per address. The range is inclusive,
      // so Start 0x10 and End 0x1F at 2 bytes per address give 32.
      Size = (int) ((M.EndAddress + 1 - M.StartAddress) * BytesPerAddr);
      Cfgs.add(new MemoryWriteInfo(Size, MemTypes.RI_LOWERBOOT_CFG_ALT, M.StartAddress));
    }
    if ((MemoryData[MemTypes.RI_BOOTFLASH1_CFG.ordinal()].EndAddress != -1) &&
            (MemoryData[MemTypes.RI_BOOTFLASH1_CFG.ordinal()].EndAddress != 0)) {
      int Size;
      MemData M = MemoryData[MemTypes.RI_BOOTFLASH1_CFG.ordinal()];
      Size = (int) ((M.EndAddress + 1 - M.StartAddress) * BytesPerAddr);
      Cfgs.add(new MemoryWriteInfo(Size, MemTypes.RI_BOOTFLASH1_CFG, M.StartAddress));
    }
    if ((MemoryData[MemTypes.RI_BOOTFLASH1_CFG_ALT.ordinal()].EndAddress != -1) &&
            (MemoryData[MemTypes.RI_BOOTFLASH1_CFG_ALT.ordinal()].EndAddress != 0)) {
      int Size;
      MemData M = MemoryData[MemTypes.RI_BOOTFLASH1_CFG_ALT.ordinal()];
      Size = (int) ((M.EndAddress + 1 - M.StartAddress) * BytesPerAddr);
      Cfgs.add(new MemoryWriteInfo(Size, MemTypes.RI_BOOTFLASH1_CFG_ALT, M.StartAddress));
    }
    if ((MemoryData[MemTypes.RI_BOOTFLASH2_CFG.ordinal()].EndAddress != -1) &&
            (MemoryData[MemTypes.RI_BOOTFLASH2_CFG.ordinal()].EndAddress != 0)) {
      int Size;
      MemData M = MemoryData[MemTypes.RI_BOOTFLASH2_CFG.ordinal()];
      Size = (int) ((M.EndAddress + 1 - M.StartAddress) * BytesPerAddr);
      Cfgs.add(new MemoryWriteInfo(Size, MemTypes.RI_BOOTFLASH2_CFG, M.StartAddress));
    }
    if ((MemoryData[MemTypes.RI_BOOTFLASH2_CFG_ALT.ordinal()].EndAddress != -1) &&
            (MemoryData[MemTypes.RI_BOOTFLASH2_CFG_ALT.ordinal()].EndAddress != 0)) {
      int Size;
      MemData M = MemoryData[MemTypes.RI_BOOTFLASH2_CFG_ALT.ordinal()];
      Size = (int) ((M.EndAddress + 1 - M.StartAddress) * BytesPerAddr);
      Cfgs.add(new MemoryWriteInfo(Size, MemTypes.RI_BOOTFLASH2_CFG_ALT, M.StartAddress));
    }
    return (Cfgs);
  }

  @Override
  public Collection<BitInfoAndName> GetCfgFieldAdjustVals() {
    return (CfgFieldAdjustVals);
  }

  @Override
  public boolean HasPin(String PinName) {
      boolean RetVal = false;
      // Only "PGM" is recognised; any other name gives false, and a null name throws.
      if (PinName.equals("PGM")){
        RetVal = HasPGMPin;
      }
      return(RetVal);
  }

  @Override
  public boolean NeedsBrackets() {
    return(SendBrackets);
  }

  @Override
  public Class GetDebugExecMemType() {
    return(DebugExecMemType);
  }

  protected void GetBuildInfo() {
    // assembly must be set before this is called. If the checker or the field setting is missing,
    // InDualPanelMode keeps its earlier value.
    ConfigBitsCheckerInterface CfgChkr = assembly.getLookup().lookup(ConfigBitsCheckerInterface.class);
    if (CfgChkr != null){
      if (SupportsDualPanelMode) {
        FieldSetting FS = CfgChkr.GetFieldSetting(105);
        if (FS != null) {
          // Any setting name starting with "DUAL" turns dual panel mode on; every other name turns
          // it off.
          if (FS.Name.startsWith("DUAL")) {  // NOI18N
            InDualPanelMode = true;
          } else {
            InDualPanelMode = false;
          }
        }
      }
    }
  }

  /**
   *
   * get info designed for use with SinglePartitionedDevices
   * at this time only dual panel mode is supported
   */
  protected void GetSinglePartitionInfo(xPIC pic) {
    // Reset first so stale data from an earlier device never survives. SPD stays null when dual
    // panel is unsupported or the partition is absent.
    SPD = null;
    if (SupportsDualPanelMode) {
      SPD = new SinglePartitionData();

      // The device's partition map is looked up under the key "only".
      xMemoryPartition MP = (xMemoryPartition) pic.getIDOntoPartition().get("only");  // NOI18N
      if (MP != null){
        Pair<Long, Long> range = MP.getInstRange();
        SPD.PgmStart = range.first;
        // The range's upper bound is exclusive, so one is subtracted to get the inclusive end.
        SPD.PgmEnd = range.second - 1;
        long Size = (range.second - range.first) *
                MemoryData[MemTypes.RI_PGM.ordinal()].bytesPerAddr;
        // The program size is passed through the family before it is stored, and Size is narrowed
        // to int on the way. The config size below is stored without that step.
        SPD.PgmSize = RIFamily.GetActualMemByteSize(0, (int) Size);
        range = MP.getDCRRange();
        SPD.CfgStart = range.first;
        SPD.CfgEnd = range.second - 1;
        SPD.CfgSize = (range.second - range.first) *
                MemoryData[MemTypes.RI_CFG.ordinal()].bytesPerAddr;
      } else {
        SPD = null;
      }
    }
  }
}
