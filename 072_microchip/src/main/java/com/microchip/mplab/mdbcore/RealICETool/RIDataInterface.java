/*
 * Defines the contract the tool code uses to read and change session settings: debug and program
 * executive files and addresses, per-region memory ranges and selections keyed by MemTypes,
 * programming and debug options, firmware versions and update files, breakpoint, trace and
 * external trigger data, and power-monitor settings. Init receives a RIFamilyBaseInterface and is
 * the only member that declares RIExceptions. Many values come as Get/Set pairs, and several are
 * read-only. Apart from its two enums and one constant, the interface holds no state.
 */
package com.microchip.mplab.mdbcore.RealICETool;

import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.mdbcore.RealICETool.utils.BitInfo;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;
import com.microchip.mplab.mdbcore.TargetMemoryTransferMgr.MemoryTransfer;
import com.microchip.mplab.mdbcore.memory.MemoryModel;

import java.util.Map;

public interface RIDataInterface
{

    /**
     * Caps the number of memory regions at 30, which is above the 23 constants MemTypes declares.
     */
    public final static int MAX_MPLAB_MEMORIES = 30;

    public void Init(RIFamilyBaseInterface currRIFamilyBase) throws RIExceptions;

    /**
     * gets the debug executable prefix
     */
    public java.lang.String GetDebugExecPrefix();

    public String GetDebugExecFileName();

    public String GetRIDirectory();

    public String GetFullDebugExecFilePath();

    public long GetDebugExecStartAddr();

    public void SetDebugExecStartAddr(long address, Class family);

    public String GetFullProgramExecFilePath();

    public long GetProgramExecStartAddr();

    /**
     * The members from here through GetMemDataBlankVal take a MemTypes key, so each region has its
     * own addresses, sizes, addressing granularity, program and read selections, boundary and
     * blank value.
     */
    public long GetMemDataStartAddr(MemTypes memType);

    public long GetMemDataEndAddr(MemTypes memType);

    /**
     * Only the end address has a setter; the start address is read-only through this interface.
     */
    public void SetMemDataEndAddr(MemTypes memType, long endAddress);

    public long GetMemDataByteSize(MemTypes memType);

    public byte GetMemDataBytesPerAddr(MemTypes memType);

    public byte GetMemDataBytesPerWord(MemTypes memType);

    public int GetMemDataAddrInc(MemTypes memType);

    public boolean GetMemDataMemSel4Pgm(MemTypes memType);

    /**
     * Program selection can be switched on and its range set, while read selection and its range
     * are read-only here.
     */
    public void SetMemDataMemSel4Pgm(MemTypes memType, boolean memSel);

    public long GetMemDataSelPgmStartAddr(MemTypes memType);

    public long GetMemDataSelPgmEndAddr(MemTypes memType);

    public void SetMemDataSelPgmStartAddr(MemTypes memType, long address);

    public void SetMemDataSelPgmEndAddr(MemTypes memType, long address);

    public boolean GetMemDataMemSel4Read(MemTypes memType);

    public long GetMemDataSelReadStartAddr(MemTypes memType);

    public long GetMemDataSelReadEndAddr(MemTypes memType);

    public int GetMemDataPgmBoundary(MemTypes memType);

    public long GetTotalByteSize(MemTypes memType);

    public long GetPgmSelectedByteSize(MemTypes memType);

    public boolean GetEraseAllB4Pgming();

    public long GetMemDataBlankVal(MemTypes memType);

    public boolean GetUseFRCInDebugMode();

    public void SetProductionProgrammer(boolean b);

    public void SetUseFRCInDebugMode(boolean b);

    public boolean GetReadInDebugMode();

    public void SetReadInDebugMode(boolean b);

    /**
     * The dirty flag and the has-executive flag each have their own getter and setter pair.
     */
    public boolean IsPgmExecDirty();

    public void SetPgmExecIsDirty(boolean b);

    /**
     * Lists 15 ICD variants; GetICDType returns one of them.
     */
    public enum ICDTypes
    {

        RI_ICD_DAYTONA,
        RI_ICD_V5,
        RI_ICD_V4,
        RI_ICD_V3,
        RI_ICD_V2,
        RI_ICD_EN_MIDV1,
        RI_ICD_EN_MIDV2,
        RI_ICD_MIDRANGE,
        RI_ICD_30FEMULATION,
        RI_ICD_18FEGG_V1,
        RI_ICD_18F,
        RI_ICD_727V2,
        RI_ICD_EN_MIDV3,
        RI_ICD_10F320,
        RI_ICD_EN_MIDV4
    }

    public ICDTypes GetICDType();

    public boolean GetUseHighVoltageOnMclr();

    public void SetUseHighVoltageOnMclr(boolean b);

    public boolean GetUseLVP();

    public void SetUseLVP(boolean b);

    public boolean GetAutoCalculateRange();

    /**
     * Firmware versions are tracked in two separate types, SysVersion and SysVersion2, each with
     * its own setter and getter.
     */
    public void SetCurrentFirmwareVersions(SysVersion currFirmwareVersion);

    public void SetCurrentFirmwareVersions2(SysVersion2 currFirmwareVersion2);
    
    public void SetLatestFWFile(String dir);

    public void SetLatestAppFile(String dir);

    public void SetLatestRSFile(String dir);

    public void SetLatestFPGAFile(String dir);

    public void SetBootLoaderFile(String dir);

    public byte GetAlgType();

    public void SetAlgType(byte b);

    public SysVersion GetCurrentFirmwareVersions();

    public SysVersion2 GetCurrentFirmwareVersions2();

    public RIVer GetLatestFirmwareVersion();

    public int GetNumHWBreakpoints();

    public void SetDBDirectory(String dir);

    public RIData.MemData[] GetMemDataSettings();

    public void SetMemDataSettings(RIData.MemData[] memDataObj);

    public boolean GetIsPreservePgmMem();

    public boolean GetIsPreserveEEPROMMem();

    public boolean GetIsPreserveIDMem();

    public boolean GetIsPreserveBootFlash();

    public long GetPreservePgmMemStart();

    public long GetPreservePgmMemEnd();

    public boolean GetIsDownloadAllFirmwareSelected();

    /**
     * These file getters take a boolean and return a path string.
     */
    public String GetLatestAppFile(boolean b);

    public String GetLatestRSFile(boolean b);

    public String GetLatestFPGAFile(boolean b);

    public String GetLatestBootLoaderFile(boolean b);

    public String GetLatestManualBootLoaderFile(boolean b);

    public String GetLatestPowerMonitorFile(boolean b);

    public int GetRequiredAgorithmType();

    /**
     * Declares 23 memory kinds, used as the key by the per-region memory members above.
     */
    public enum MemTypes
    {

        RI_PGM, RI_CFG, RI_EE, RI_FILE,
        RI_USERID,
        RI_BTCFG,
        RI_TEST,
        RI_CAL,
        RI_EMUL,
        RI_NMMR,
        RI_PERIPH,
        RI_AUX,
        RI_PIC32_FREEZE_EMU,
        RI_LOWERBOOT_ALIAS,
        RI_UPPERBOOT_ALIAS,
        RI_BOOTFLASH1,
        RI_BOOTFLASH2,
        RI_LOWERBOOT_CFG,
        RI_LOWERBOOT_CFG_ALT,
        RI_BOOTFLASH1_CFG,
        RI_BOOTFLASH1_CFG_ALT,
        RI_BOOTFLASH2_CFG,
        RI_BOOTFLASH2_CFG_ALT
    };

    public RIDevDataBaseInfo GetDDS();

    /**
     * Configuration bit information maps Long keys to Long values, while shadow bits map Long keys
     * to BitInfo.
     */
    public Map<Long, Long> GetReqCfgBitsInfo();

    public Map<Long, Long> GetInitValCfgBitsInfo();

    public MemoryTransfer[] GetShadowRemaps();

    public Map<Long, BitInfo> GetShadowBits();

    public boolean GetResetSWOnRun();

    public void SetHasPgmExec(boolean b);

    public boolean GetHasPgmExec();

    public int GetSWBPInstruction();

    public boolean GetHasFlash();

    public boolean GetAreSoftwareBPsSelected();

    public void SetSoftwareBPsSelected(boolean b);

    public boolean GetIsToolPower();

    public float GetToolPowerLevel();

    public String GetDeviceName();

    public boolean DoesHeaderUseSameId();

    public boolean IsHighVoltagePart();

    public boolean IsManualDownloadSelected();

    public String GetFirmwareDownloadFilePath();

    public FamilyDefinitions.SubFamily GetSubFamily();

    /**
     * PgmToGoInfo.SetImageName stores at most 26 characters of a name string.
     */
    public String GetProgrammerToGoImageName();

    public int GetTraceMethod();

    public int GetTraceType();

    public boolean GetIsJumpTraceEnabled();

    public boolean GetIsNewFirmwareSelected();

    public void SetIsNewFirmwareSelected(boolean b);

    public void SetProgramMemory(MemoryModel mm);

    public int GetAltHdrDevId();

    public int GetTargetInstructionSpeed();

    public int GetTargetInstructionSpeedUnits();

    /**
     * Returns a ProbeSetupData, which holds eight pins serialized as 64 bytes.
     */
    public ProbeSetupData GetExternalTriggerInfo();

    public RIVer GetSoftwareBPVersion();

    /**
     * Dynamic breakpoints, runtime read, variable-speed programming and the power monitor each
     * pair a boolean support getter with an RIVer version getter.
     */
    public boolean GetAreDynBPsSupported();

    public RIVer GetDynamicBPVersion();

    public boolean GetIsRuntimeReadSupported();

    public RIVer GetRuntimeReadFWVersion();

    public long GetOriginalPgmMemEndAddr();

    public boolean SupportsVariableSpeedPgm();

    public int GetVariableSpeedPgmScalar();

    public RIVer GetVariableSpeedFWVersion();

    public void SetPluginBoardName(String pluginBoardName);

    public String GetPluginBoardName();

    public int GetPluginBoardId();

    public int GetRunTimeStatusDelayOverride();

    public String GetIDRevision(Long l);

    public boolean GetPowerModuleEnabled();

    public void SetPowerModuleEnabled(boolean powerModuleEnabled);

    public int GetPowerModuleSampleRate();

    public void SetPowerModuleSampleRate(int sampleRate);

    /**
     * PMonDescriptor stores this enum as the int code 0, 1 or 2, and reads any other code back as
     * PowerDataOnly.
     */
    public void SetPowerModuleSampleType(PMonDescriptor.PMonSampling sampleType);

    public boolean GetPowerModuleBreak();

    public int GetPowerModuleBreakLevel();

    public boolean GetPowerModuleResetTimestamp();

    public int GetPowerModuleRegion();

    public PMonDescriptor.PMonSampling GetPowerModuleSampleType();

    public boolean GetPowerModuleFilter();

    public RIVer GetMinPModFWVersion();

    public boolean GetIsPowerMonSupported();

    public float GetDefaultVDDVoltage();

    public boolean GetAutoDownloadFirmware();

    public boolean CanPGMUsingVPPFirst();

    public boolean GetHasRevisionId();

    public boolean GetStallCPUIfTraceFull();

    public String GetHeaderName();

    public String GetEmulationEngineName();
}
