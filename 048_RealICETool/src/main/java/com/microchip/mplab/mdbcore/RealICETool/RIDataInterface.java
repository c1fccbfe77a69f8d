/*
 * Declares the contract through which the rest of the tool reads and changes per-session data:
 * memory region geometry and selection, firmware file names and versions, programming and debug
 * options, power-monitor and trace settings, and device facts. Memory kinds are passed two ways,
 * as the MemTypes enum for the region getters and setters and as a Class object for the debug
 * executive and range-string methods, so callers must use the form each method takes. Most state
 * comes in Get/Set pairs, but several values, such as the ICD type, trace settings and hardware
 * breakpoint count, have only a getter here. Init is the only method that declares a checked
 * exception.
 */
package com.microchip.mplab.mdbcore.RealICETool;

import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.mdbcore.RealICETool.utils.BitInfo;
import com.microchip.mplab.mdbcore.RealICETool.utils.BitInfoAndName;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;
import com.microchip.mplab.mdbcore.TargetMemoryTransferMgr.MemoryTransfer;
import com.microchip.mplab.mdbcore.ToolExecMediator.ToolExecMediator;
import com.microchip.mplab.mdbcore.memory.MemoryModel;
import com.microchip.mplab.mdbcore.translator.interfaces.ITranslator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

public interface RIDataInterface 
{
	/**
	 * Holds the same number as the count of MemTypes constants declared below (33), but the
	 * language does not tie the two together, so adding or removing a constant leaves this value
	 * unchanged.
	 */
	public static final int MAX_MPLAB_MEMORIES = 33;
	
	/**
	 * Enum constants take ordinals in declaration order, so inserting a constant anywhere but the
	 * end shifts the ordinal of every later one, which matters to any code that stores, compares
	 * or indexes by ordinal().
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
		RI_ICD_EN_MIDV4, 
		RI_ICD_EN_MIDV6
	};

	/**
	 * Region kinds used as the key for the GetMemData and SetMemData methods below; the same
	 * ordinal rule as ICDTypes applies, so appending after RI_IMOLA_RAM_CODESPACE is the only
	 * change that keeps existing ordinals.
	 */
	public enum MemTypes
	{
		RI_PGM,
		RI_CFG,
		RI_EE,
		RI_FILE,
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
		RI_BOOTFLASH2_CFG_ALT,
		RI_PGM2,
		RI_CFG2,
		RI_STACK,
		RI_FBOOT,

		/* Lowerboot Alias   */
		RI_LOWERBOOT_ALIAS_LP,
		/* Upperboot Alias   */
		RI_UPPERBOOT_ALIAS_LP,
		/* Bootflash1 Alias. */
		RI_BOOTFLASH1_LP,
		/* Bootflash2 Alias. */
		RI_BOOTFLASH2_LP,
		
		RI_DEVSEL,
		RI_IMOLA_RAM_CODESPACE
	};

	/**
	 * Takes the device-family access, the address translator and the tool's execution mediator in
	 * one call; failure surfaces as the checked RIExceptions, which every caller must catch or
	 * declare.
	 */
	public void Init(RIFamilyBaseInterface DsdAccess, 
			ITranslator Translator, 
			ToolExecMediator RealICEMediator) throws RIExceptions;
	
	public String GetDebugExecPrefix();

	public String GetDebugExecFileName();	

	public String GetRIDirectory();

	public String GetFullDebugExecFilePath();	

	public long GetDebugExecStartAddr();

	/**
	 * The memory kind is passed here as a Class object, unlike the MemTypes-keyed methods, and
	 * matches the type GetDebugExecMemType returns.
	 */
	public void SetDebugExecStartAddr(long StartAddr, Class MemType);

	public String GetFullProgramExecFilePath();

	public long GetProgramExecStartAddr();

	
	/**
	 * The methods from here to GetMemDataBlankVal each take a MemTypes key and describe one
	 * region: its address range, byte sizing, address step, program and read selections with their
	 * bounds, and its blank value. Addresses and sizes are long, while bytes-per-address and
	 * bytes-per-word are returned as byte.
	 */
	public long  GetMemDataStartAddr(MemTypes MemType);
	public long  GetMemDataEndAddr(MemTypes MemType);
	/**
	 * Only the end address has a setter, so a region's start address can be read but not changed
	 * through this interface.
	 */
	public void  SetMemDataEndAddr(MemTypes MemType, long EndAddr);
	public long  GetMemDataByteSize(MemTypes MemType);
	public byte  GetMemDataBytesPerAddr(MemTypes MemType);
	public byte  GetMemDataBytesPerWord(MemTypes MemType);
	public int  GetMemDataAddrInc(MemTypes MemType);
	public boolean GetMemDataMemSel4Pgm(MemTypes MemType);
	/**
	 * The program selection has a setter for its flag and for both bounds, while the read
	 * selection offers only getters.
	 */
	public void SetMemDataMemSel4Pgm(MemTypes MemType, boolean MemSel4Pgm);
	public long GetMemDataSelPgmStartAddr(MemTypes MemType);
	public long GetMemDataSelPgmEndAddr(MemTypes MemType);
	public void SetMemDataSelPgmStartAddr(MemTypes MemType, long SelPgmStartAddr);
	public void SetMemDataSelPgmEndAddr(MemTypes MemType, long SelPgmEndAddr);
	public boolean GetMemDataMemSel4Read(MemTypes MemType);
	public long GetMemDataSelReadStartAddr(MemTypes MemType);
	public long GetMemDataSelReadEndAddr(MemTypes MemType);
	public int GetMemDataPgmBoundary(MemTypes MemType);
	public long GetTotalByteSize(MemTypes MemType);
	public long GetPgmSelectedByteSize(MemTypes MemType);
	public boolean GetEraseAllB4Pgming();
	public long GetMemDataBlankVal(MemTypes MemType);

	public boolean GetUseFRCInDebugMode();

	public void SetProductionProgrammer(boolean ProdProgrammer);

	public boolean GetProductionProgrammer();

	public void SetUseFRCInDebugMode(boolean UseFRCInDebugMode);

	public boolean GetReadInDebugMode();

	public void SetReadInDebugMode(boolean ReadInDebugMode);

	public boolean IsPgmExecDirty();

	public void SetPgmExecIsDirty(boolean IsPgmExecDirty);

	public ICDTypes GetICDType();

	public boolean GetUseHighVoltageOnMclr();

	public void SetUseHighVoltageOnMclr(boolean UseHighVoltageOnMclr);

    public boolean GetUseLVP();
	
    public void SetUseLVP(boolean UseLVP);
	
	public boolean GetAutoCalculateRange();	

	/**
	 * Firmware versions use two separate types, SysVersion and SysVersion2, and each has its own
	 * setter and getter pair in this interface.
	 */
	public void SetCurrentFirmwareVersions(SysVersion CurrentFirmwareVersions);

	public void SetCurrentFirmwareVersions2(SysVersion2 CurrentFirmwareVersions);

	public void SetLatestFWFile(String LatestFWFile);

	public void SetLatestAppFile(String LatestAppFile);

	public void SetLatestRSFile(String LatestRSFile);

	public void SetLatestFPGAFile(String LatestFPGAFile);

	public void SetBootLoaderFile(String BootLoaderFile);

	public byte GetAlgType();

	public void SetAlgType(byte AlgType);

	public SysVersion GetCurrentFirmwareVersions();

	public SysVersion2 GetCurrentFirmwareVersions2();

	public RIVer GetLatestFirmwareVersion();

	public int GetNumHWBreakpoints();

	public void SetDBDirectory(String DBDirectory);

	/**
	 * Region settings can also be read or replaced as a whole array of RIData.MemData, alongside
	 * the per-field MemTypes methods above.
	 */
	public RIData.MemData[] GetMemDataSettings();

	public void SetMemDataSettings(RIData.MemData[] MemDataSettings);

	public boolean GetIsPreservePgmMem();

	public boolean GetIsPreserveEEPROMMem();

	public boolean GetIsPreserveIDMem();

	public boolean GetIsPreserveBootFlash();

	public void SetPreservePgmMem(boolean IsPreservePgmMem);

	public void SetPreserveEEPROMMem(boolean IsPreserveEEPROMMem);

	public void SetPreserveIDMem(boolean IsPreserveIDMem);

	public void SetPreserveBootFlash(boolean IsPreserveBootFlash);

	public long GetPreservePgmMemStart();

	public long GetPreservePgmMemEnd();

	public boolean GetIsDownloadAllFirmwareSelected();

	/**
	 * Unlike SetManualDownloadSelected, this setter takes no argument, so the interface gives no
	 * way to pass false for this option.
	 */
	public void SetDownloadAllFirmwareSelected();

	public void SetManualDownloadSelected(boolean _selected);

	public String GetLatestAppFile(boolean SplitName);

	public String GetLatestRSFile(boolean SplitName);

	public String GetLatestFPGAFile(boolean SplitName);

	public String GetLatestBootLoaderFile(boolean SplitName);

	public String GetLatestManualBootLoaderFile(boolean b);

	public String GetLatestPowerMonitorFile(boolean b);

	public int GetRequiredAgorithmType();

	public RIDevDataBaseInfo GetDDS();

	public void SetDDS(RIDevDataBaseInfo DDS);

	/**
	 * These config-bit getters return maps keyed by Long, so lookups must use Long keys; an
	 * Integer key never equals a Long of the same value and will not match.
	 */
	public Map<Long, Long> GetReqCfgBitsInfo();

	public Map<Long, Long> GetInitValCfgBitsInfo();

	public Map<Long, Long> GetSinglePartitionBlankCfgBitsInfo();

	public Map<Long, Long> GetSinglePartitionCfgReqBitsInfo();

	public MemoryTransfer[] GetShadowRemaps();

	public Map<Long, BitInfo> GetShadowBits();

	public boolean GetResetSWOnRun();

	public void SetHasPgmExec(boolean HasPgmExec);

	public boolean GetHasPgmExec();

	public int GetSWBPInstruction();

	public boolean GetHasFlash();
	public boolean GetHasDataFlash();

	public boolean GetAreSoftwareBPsSelected();
	public void SetSoftwareBPsSelected(boolean SoftwareBPsSelected);
	public boolean GetIsToolPower();

	public float GetToolPowerLevel();

	public String GetDeviceName();

	public boolean DoesHeaderUseSameId();

	public boolean IsHighVoltagePart();

	public boolean IsManualDownloadSelected();

	public String GetFirmwareDownloadFilePath();

	public FamilyDefinitions.SubFamily GetSubFamily();

	public String GetProgrammerToGoImageName();

	public int GetTraceMethod();
	public int GetTraceType();
	public boolean GetIsJumpTraceEnabled();

	public boolean GetIsNewFirmwareSelected();
	public void SetIsNewFirmwareSelected(boolean IsNewFirmwareSelected);

	public void SetProgramMemory(MemoryModel ProgramMemory);

	public int GetAltHdrDevId();

	public int GetTargetInstructionSpeed();

	public int GetTargetInstructionSpeedUnits();

	public ProbeSetupData GetExternalTriggerInfo();

	public RIVer GetSoftwareBPVersion();

	public boolean GetAreDynBPsSupported();

	public RIVer GetDynamicBPVersion();

	public boolean GetIsRuntimeReadSupported();

	public RIVer GetRuntimeReadFWVersion();

	public RIVer GetStackSnapshotFWVersion();

	public long GetOriginalPgmMemEndAddr();

	public boolean SupportsVariableSpeedPgm();

	public int GetVariableSpeedPgmScalar();

	public RIVer GetVariableSpeedFWVersion();

	public void SetPluginBoardName(String PluginBoardName);

	public String GetPluginBoardName();

	public int GetPluginBoardId();

	public int GetRunTimeStatusDelayOverride();

	public String GetIDRevision(Long IDAddress);

	public boolean GetPowerModuleEnabled();

	public void SetPowerModuleEnabled(boolean enablePowerModule);

	public int GetPowerModuleSampleRate();

	public void SetPowerModuleSampleRate(int sampleRate);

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
	public boolean IsInDualPanelMode();
	public boolean SupportsDualPanel();

	/**
	 * Declared without public, but interface methods are implicitly public, so this has the same
	 * access as its neighbours.
	 */
	void SetDoNotEraseAuxMem(boolean DoNotEraseAuxMem);

	public boolean GetDoNotEraseAuxMem();

	void SetClearPowerMonBuffers(boolean ClearPowerMonBuffers);

	public boolean GetClearPowerMonBuffers();

	public float GetTargetVDDVoltage();

	public void SetVoltages(SysVoltages voltages);

	public boolean ConfigSizeTooLarge();

	/**
	 * This and a few other methods, such as getWriteLockInfo, begin with a lowercase get; Java
	 * names are case-sensitive, so callers must match that spelling exactly.
	 */
	public RIVer getDefaultFirmwareVersion();

	public boolean getUseTimeStampsWithTraceProfiling();

	public boolean GetHasStackMem();

	public boolean GetProgramCalMem();

	public boolean GetUserIDisOTP();

	public boolean GetSendIndividualConfigWords();

	public boolean GetBlankCheckCfgsOnHost();

	public boolean GetFLPEnabled();

	public long GetRegisterAddr(String RegName);

	public boolean HasSerialNumberMem();

	public Collection<MemoryWriteInfo> GetConfigsAreas();

	public Collection<MemoryWriteInfo> GetSinglePartitionCfgAreas();

	public Collection<BitInfoAndName> GetCfgFieldAdjustVals();

	public boolean HasPin(String PinVal);

	public boolean NeedsBrackets();

	/**
	 * Returns a Class, the same form that SetDebugExecStartAddr, GetMemRangesString and
	 * GetPreserveMemRangesString take, rather than a MemTypes value.
	 */
	public Class GetDebugExecMemType();

	public boolean GetIsDeviceGreen();

	public String GetMemRangesString(Class MemType);

	public String GetPreserveMemRangesString(Class MemType);

	public boolean GetHasDIAandDCI();

	public boolean GetDisableStatusPolling();

	public boolean GetIsSlaveWithNoDebugBit();

	public boolean GetIsMasterDevice();

	public void AlwaysSetProgramConfigs(boolean AlwaysSetProgramConfigs);

	public boolean GetAlwaysProgramConfigs();

	public ArrayList<BitInfo> getWriteLockInfo();

	public void setTargetIsWriteLocked(boolean TargetIsWriteLocked);

	public boolean getIsTargetWriteLocked();

	public boolean getSupportsSecureJTAGEntry();	
}
