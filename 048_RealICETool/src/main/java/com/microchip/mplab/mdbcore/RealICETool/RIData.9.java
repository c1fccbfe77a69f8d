package com.microchip.mplab.mdbcore.RealICETool;
import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.mdbcore.RealICETool.utils.BitInfo;
import com.microchip.mplab.mdbcore.RealICETool.utils.BitInfoAndName;
import com.microchip.mplab.mdbcore.TargetMemoryTransferMgr.MemoryTransfer;
import com.microchip.mplab.mdbcore.ToolExecMediator.ToolExecMediator;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.memory.MemoryModel;
import com.microchip.mplab.mdbcore.registerview.interfaces.RegisterViewProvider;
import com.microchip.mplab.mdbcore.translator.interfaces.ITranslator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class RIData implements RIDataInterface
{
    protected String DebugExecPrefix = "RIDE_";
    protected String DebugExecFileName;
    protected String FullDebugExecFilePath;
    protected String RIDirectory;
    protected String DBDirectory;
    protected long DebugExecStartAddr;

    protected String ProgramExecPrefix;
    protected String ProgramExecFileName;
    protected String FullProgramExecFilePath;
    protected long ProgramExecStartAddr;

    protected MemData[] MemoryData;
    
    protected boolean EraseAllB4Pgming = true;
    protected boolean UseFRCInDebugMode = false;
    protected boolean ReadInDebugMode = false;
    protected boolean PreserveUserIdMem = false;
    protected boolean PreserveBootFlashMem = false;
    protected boolean PreserveEEPROM = false;
    protected boolean PreservePgmMem = false;
    protected long    PreservePgmStart = 0;
    protected long    PreservePgmEnd = 0;

    
    protected boolean UseHighVoltageOnMclr = false;
    protected boolean SupportsHighVoltageMclr = false;
    protected boolean PgmAfterBuild = false;
    protected boolean RunAfterPgm = false;
    protected boolean HighVoltagePart = false;
    protected boolean UseLVP = false;
    protected boolean DownloadPgmExec = false;
    protected boolean HasPgmExec = false;

    protected SysVersion CurrentFirmwareVersions;
    protected SysVersion2 CurrentFirmwareVersions2;

    protected String LatestFirmwareFile;
    protected RIVer LatestFirmwareVersion;
    protected RIVer DefaultFirmwareVersion;
    protected String LatestAppFile;
    protected String LatestRSFile;
    protected String LatestFPGAFile;
    protected String LatestBootloaderFile;
    protected String ManualBootloaderFile;
    protected String LatestPowerMonitorFile;
    protected byte AlgType = 0x00;

    protected RIDataInterface.ICDTypes ICDType;

    public String AP_PREFIX = "RIAP_";
    public String FW_PREFIX = "RIFW_";
    public String RS_PREFIX = "RIRS_";
    public String POWERMON_PREFIX = "RIPM_";
    public String FPGA_PREFIX = "RI_FPGA_";
    public String BOOT_TYPE_STR = "99_";
    public String GENERIC_FPGA_TYPE = "00_";
    /**
     * Built once when the object is created, from the field values at that moment, giving
     * "RIAP_99_". Changing AP_PREFIX or BOOT_TYPE_STR later does not update it, and it must stay
     * declared after both.
     */
    public String BOOT_PREFIX = AP_PREFIX + BOOT_TYPE_STR;


    public static final RIVer   MinMPLABXFWVer = new RIVer((byte) 0,(byte) 1,(byte) 38,(byte) 16);
    public static final RIVer   MinPwrMonFWUpgradeVer = new RIVer((byte) 0,(byte) 1,(byte) 21,(byte) 39);
    protected int RequiredFirmwareType = 7;
    protected int APNameSize = 18;
    protected int RSNameSize = 15;
    protected int PowerMonNameSize = 15;
    protected int FPGANameSize = 22;

    public String ToolXMLFile = "rice.rice";
    public String ToolJarFile = "REALICE.jar";
    public String ToolHdrFile = "MPHeader.xml";
    public String ToolHdrFilePath = "xml";
    public String ToolHdrJarFile = "mplabinfo.jar";
    public String ToolEmuFilePath = "content/emu";
    public String ToolEmuFile = "RIDbgToolManager.emu";


    protected String DeviceName;
    protected String HeaderName = "";
    protected String PluginBoard = "";
    protected int PluginBoardId = 1;
    public RIDevDataBaseInfo DDSInfo = new RIDevDataBaseInfo();
    public SinglePartitionData SPD = null;
    /**
     * TreeMap keyed by address, so iteration runs in ascending address order; a second put for the
     * same address replaces the first value.
     */
    protected Map<Long, Long> CfgRequiredBits = new TreeMap<Long, Long>();
    protected Map<Long, Long> CfgBlankVals = new TreeMap<Long, Long >();
    protected Map<Long, Long> SingePartitionCfgBlankValues = new TreeMap<Long, Long >();
    protected Map<Long, Long> SingePartitionCfgRequiredBits = new TreeMap<Long, Long>();

    protected RIFamilyBaseInterface RIFamily;
    protected ITranslator translator;
    protected ToolExecMediator toolMediator;

    protected int NumHWBps = 1;
    protected int TraceBytes = 0;
    protected boolean TraceFullCPUStall = false;
    protected boolean EnableTrace = false;
    protected int TraceLines = 0;
    protected boolean AutoDownloadFirmware = false;
    protected boolean UseSWBps = false;
    protected boolean AutoCalculateRanges = true;
    /**
     * HashMap, so iteration order is not defined, unlike the config maps above.
     */
    protected Map<Long, BitInfo> ShadowBits = new HashMap<Long, BitInfo>();
    protected ArrayList<MemoryTransfer> ShadowRegRemaps = new ArrayList<MemoryTransfer>();
    protected boolean ResetSWOnRun = true;

    protected RIMessagesInterface DataMessages = null;

    protected FamilyDefinitions.SubFamily PicSubFamily = null;

    protected int SWBpInstruction = 0;
    protected long OriginalPgmMemStartAddr;
    protected long OriginalPgmMemEndAddr;

    protected boolean HasFlashMem = false;
    protected boolean HasDataFlashMem = false;
    protected boolean PowerFromTool = false;
    protected float ToolPowerLevel = 0;

    protected boolean HdrUsesSameIdAsProduction = false;
    protected String HeaderDbgEng = null;

    public boolean SupportsVariablePgmSpeed = false;
    protected String FirmwareDownloadFilePath = "";
    protected boolean ManualFWDownloadSelected = false;
    protected String SpecialInstructionININame = "RISpecialInstructions.ini";
    /**
     * Static, so the setting is shared by every RIData instance rather than held per tool.
     */
    protected static boolean ComTimeoutsOff = false;
    protected String POTGImageName = "";

    int TraceType = 0;
    int TraceMethod = 0;
    int TargetInstructionSpeed;
    int TargetInstructionSpeedUnits;

    boolean NewFirmwareSelected = false;
    MemoryModel PgmMemory = null;
    int AlternatHdrId = 0;
    ProbeSetupData ExternalTriggers = new ProbeSetupData();
    RIVer SoftwareBPVer = new RIVer((byte) 0, (byte) 0, (byte) 0, (byte) 0);
    RIVer DynamicBPVer = new RIVer((byte) 0, (byte) 0, (byte) 0, (byte) 0);
    RIVer RuntimeReadsVer = new RIVer((byte) 0, (byte) 0, (byte) 0, (byte) 0);
    boolean SupportsDynBPs = false;
    boolean SupportsRuntimeReads = false;
    public RIVer VariablePgmSpeedVer = new RIVer((byte) 0, (byte) 0, (byte) 0, (byte) 0);
    public RIVer PowerModuleFWVer = new RIVer((byte) 0, (byte) 0, (byte) 0, (byte) 0);
    public RIVer MinStackSnapshotVer = new RIVer((byte) 0, (byte) 0, (byte) 0, (byte) 0);
    int PgmSpeedScalar = 2;
    /**
     * Stays -1 until something assigns it; GetRunTimeStatusDelayOverride returns the raw value.
     */
    int StatusSpeedOverride = -1;
    /**
     * TreeMap with natural ordering: a lookup with a null key throws NullPointerException instead
     * of returning null.
     */
    protected Map<Long, String> IdRevisions = new TreeMap<Long, String >(); //map of ID Value and revision
    protected Assembly assembly = null;
    protected RegisterViewProvider registerViewProvider = null;

    protected float DefaultVDDVoltage = 0;
    /**
     * Both bounds start at Float.MAX_VALUE and keep that value until assigned.
     */
    protected float VddMin = Float.MAX_VALUE;
    protected float VddMax = Float.MAX_VALUE;

    //Power Monitoring
    boolean PowerModuleEnabled = false;
    PMonDescriptor.PMonSampling PowerModuleSample = PMonDescriptor.PMonSampling.PowerDataOnly;
    int PowerModuleInterval = 1000;
    boolean PowerModuleBreak = false;
    int PowerModuleBreakLevel=10000;
    boolean PowerModuleResetTimestamp = false;
    int PowerModuleRegion=0;
    boolean PowerModuleFilter=true;
    boolean DownloadAllFirmware = false;
    boolean HasVPPFirst = false;
    boolean HasRevisionId = false;
    boolean AllowsHighVoltageOnMCLR = false;
    String EmulationEngineName = "";
    boolean JumpTraceEnabled = false;
    boolean InDualPanelMode = false;
    boolean SupportsDualPanelMode = false;
    boolean DoNotEraseAuxMem = false;
    boolean ClearPowerMonBuffersOnRun = true;
    protected SysVoltages Voltages = null;
    protected boolean ConfigsTooLarge = false;
    protected boolean TraceProfilingTimeStamp = false;
    protected boolean HasStackMem = false;
    protected boolean ProgramCalMem = false;
    protected boolean UserIDIsOTP = false;

    protected xPIC ExPIC;
    protected boolean SendIndividualConfigs = false;
    protected boolean BlankCheckCfgsOnHost = false;
    protected boolean FLPEnabled = false;
    protected boolean HasSerialNum = false;
    protected boolean SendBrackets = false;
    boolean HdrDevSelInFlash = false;
    protected Map<Long, Long> CfgVerifyAdjustVals = new TreeMap<Long, Long>();
    protected ArrayList<BitInfoAndName> CfgFieldAdjustVals = new ArrayList<BitInfoAndName>();
    protected boolean BackBugInfoFound = false;
    protected boolean HasPGMPin = false;

    protected Class DebugExecMemType;
    protected boolean IsDeviceGreen = false;

    protected String PgmMemRangeString = "";
    protected String InstRAMMemRangeString = "";
    protected String EEDataMemRangeString = "";
    protected String PrsrvPgmMemRangeString = "";
    protected String PrsrvEEDataMemRangeString = "";
    protected boolean ProductionProgrammerMode = true;
    protected boolean HasDIAandDCI = false;
    protected boolean DisableStatusPolling = false;
    protected boolean IsSlave = false;
    protected boolean IsMaster = false;
    protected boolean AlwaysPgmCfgs = false;
    protected ArrayList<BitInfo> writeLockEntries = new ArrayList<BitInfo>();
    boolean targetIsWriteLocked = false;
    boolean supportsSecureJTAG = false;

    /**
     * Inner, non-static class, so each instance is tied to an enclosing RIData.
     */
    public class SinglePartitionData
    {
        public long PgmStart;
        public long PgmEnd;
        public long PgmSize;
        public long CfgStart;
        public long CfgEnd;
        public long CfgSize;
    }

    protected void DetermineFirmwareFiles(String Path) throws Exception
    {
        boolean DefaultDir = true;
        // Saved so the catch block can put the firmware version back if anything below throws.
        RIVer TempRIVer = LatestFirmwareVersion;
        String Temp;
        try
        {
            // Acts only for a manual selection with a non-null, non-empty path; otherwise nothing
            // changes, including LatestFirmwareVersion and NewFirmwareSelected.
            if (ManualFWDownloadSelected && (Path != null) && (!Path.isEmpty()))
            {
                //test if this is a new firmware
                if (!FirmwareDownloadFilePath.equals(Path))
                {
                    NewFirmwareSelected = true;
                }
                FirmwareDownloadFilePath = Path;

                // A path containing ".jar" is reduced to its last segment and looked up in the
                // default directory, e.g. "a/b/RIFW_x.jar" gives "RIFW_x.jar". With no "/" in the
                // path, lastIndexOf gives -1, so substring(0) keeps the whole string.
                if (Path.contains(".jar"))
                {
                    Temp = Path.substring(Path.lastIndexOf("/")+1);
                }
                else
                {
                    // Any other path is passed whole, with DefaultDir false.
                    DefaultDir = false;
                    Temp = Path;
                }

                if (Temp != null)
                {
                    GetFWDownloadFiles(Temp, DefaultDir);
                    // The download call above needed the full path, but the version is read from
                    // the file name alone, so the directory part is stripped only after that call.
                    if (!DefaultDir)
                    {
                        Temp = Path.substring(Path.lastIndexOf("/")+1);
                    }
                    // The offset passed is the length of FW_PREFIX, 5 for "RIFW_", so parsing
                    // starts after the prefix.
                    LatestFirmwareVersion =  GetFileVersion(Temp,FW_PREFIX.length());

                }
            }
        }
        catch(Exception Ex)
        {
            // drop the manual selection and restore the previous firmware version
            ManualFWDownloadSelected = false;
            FirmwareDownloadFilePath = "";
            NewFirmwareSelected = false;
            LatestFirmwareVersion = TempRIVer;
            // The state is rolled back before the rethrow, so callers see the original exception
            // with the previous version in place.
            throw Ex;
        }
    }

    /**
     * MemoryData is indexed by the enum ordinal, so the array must follow MemTypes order and cover
     * every constant. An EndAddress of 0 is taken to mean the device has no such memory.
     */
    public boolean HasMem(MemTypes Type)
    {
        boolean RetVal = false;

        if (MemoryData[Type.ordinal()].EndAddress != 0) RetVal = true;

        return RetVal;
    }

    public void SetHasPgmExec(boolean HasExec)
    {
        HasPgmExec = HasExec;
    }

    public boolean GetHasPgmExec()
    {
        return HasPgmExec;
    }

    public int GetSWBPInstruction()
    {
        return SWBpInstruction;
    }

    public boolean GetHasFlash()
    {
        return HasFlashMem;
    }

    public boolean GetHasDataFlash()
    {
        return HasDataFlashMem;
    }

    public boolean GetAreSoftwareBPsSelected()
    {
        return UseSWBps;
    }

    public void SetSoftwareBPsSelected(boolean Selected)
    {
        UseSWBps = Selected;
    }

    public boolean GetIsToolPower()
    {
        return PowerFromTool;
    }

    public float GetToolPowerLevel()
    {
        return ToolPowerLevel;
    }

    public String GetDeviceName()
    {
        return DeviceName;
    }

    public void SetHeaderName(String Header)
    {
        HeaderName = Header;
    }

    @Override
    public String GetHeaderName()
    {
        return HeaderName;
    }

    @Override
    public boolean DoesHeaderUseSameId()
    {
         return HdrUsesSameIdAsProduction;
    }

    @Override
    public boolean IsHighVoltagePart()
    {
        return HighVoltagePart;
    }

    public boolean IsManualDownloadSelected()
    {
        return ManualFWDownloadSelected;
    }

    public void SetManualDownloadSelected(boolean Selected)
    {
        ManualFWDownloadSelected = Selected;
    }

    public String GetFirmwareDownloadFilePath()
    {
         return FirmwareDownloadFilePath;
    }

    @Override
    public FamilyDefinitions.SubFamily GetSubFamily()
    {
        return PicSubFamily;
    }

    public boolean GetIsPreservePgmMem()
    {
        return PreservePgmMem;
    }

    public boolean GetIsPreserveEEPROMMem()
    {
        return PreserveEEPROM;
    }

    public boolean GetIsPreserveIDMem()
    {
        return PreserveUserIdMem;
    }

    public boolean GetIsPreserveBootFlash()
    {
        return PreserveBootFlashMem;
    }

    public void SetPreservePgmMem(boolean Set)
    {
        PreservePgmMem = Set;
    }

    public void SetPreserveEEPROMMem(boolean Set)
    {
        PreserveEEPROM = Set;
    }

    public void SetPreserveIDMem(boolean Set)
    {
        PreserveUserIdMem = Set;
    }


    public void SetPreserveBootFlash(boolean Set)
    {
        PreserveBootFlashMem = Set;
    }

    public long GetPreservePgmMemStart()
    {
        return PreservePgmStart;
    }

    public long GetPreservePgmMemEnd()
    {
        return PreservePgmEnd;
    }

    public boolean GetIsDownloadAllFirmwareSelected()
    {
        return DownloadAllFirmware;
    }

    /**
     * Only ever sets the flag to true; nothing in this class clears it.
     */
    public void SetDownloadAllFirmwareSelected()
    {
        DownloadAllFirmware = true;
    }

    public String GetProgrammerToGoImageName()
    {
        return POTGImageName;
    }

    public int GetTraceMethod()
    {
        return TraceMethod;
    }

    public int GetTraceType()
    {
        return TraceType;
    }

    public boolean GetIsJumpTraceEnabled()
    {
        return JumpTraceEnabled;
    }

    public boolean GetIsNewFirmwareSelected()
    {
        return NewFirmwareSelected;
    }

    public void SetIsNewFirmwareSelected(boolean Selected)
    {
        NewFirmwareSelected = Selected;
    }


    public void SetProgramMemory(MemoryModel Mem)
    {
        PgmMemory = Mem;
    }

	public int GetAltHdrDevId()
	{
		return AlternatHdrId;
	}

    public int GetTargetInstructionSpeed()
    {
        return TargetInstructionSpeed;
    }


    public int GetTargetInstructionSpeedUnits()
    {
        return TargetInstructionSpeedUnits;
    }


    public ProbeSetupData GetExternalTriggerInfo()
    {
        return ExternalTriggers;
    }

    public RIVer GetSoftwareBPVersion()
    {
        return SoftwareBPVer;
    }


    public boolean GetAreDynBPsSupported()
    {
        return SupportsDynBPs;
    }


    public RIVer GetDynamicBPVersion()
    {
        return DynamicBPVer;
    }

    public boolean GetIsRuntimeReadSupported()
    {
        return SupportsRuntimeReads;
    }


    public RIVer GetRuntimeReadFWVersion()
    {
        return RuntimeReadsVer;
    }


    public RIVer GetStackSnapshotFWVersion()
    {
        return MinStackSnapshotVer;
    }


    public void SetPluginBoardName(String Name)
    {
        PluginBoard = Name;
    }


    public String GetPluginBoardName()
    {
        return PluginBoard;
    }


    public int GetPluginBoardId()
    {
        return PluginBoardId;
    }

    public int GetRunTimeStatusDelayOverride()
    {
        return StatusSpeedOverride;
    }
    @Override
    public String GetIDRevision(Long RevVal)
    {
        // Returns null when the ID value has no revision entry.
        return IdRevisions.get(RevVal);
    }

    @Override
    public boolean GetPowerModuleEnabled()
    {
        return PowerModuleEnabled;
    }

    @Override
    public void SetPowerModuleEnabled(boolean Enabled)
    {
        PowerModuleEnabled = Enabled;
    }

    @Override
    public int GetPowerModuleSampleRate()
    {
        return PowerModuleInterval;
    }


    public void SetPowerModuleSampleRate(int Rate)
    {
        PowerModuleInterval = Rate;
    }


    public void SetPowerModuleSampleType(PMonDescriptor.PMonSampling Type)
    {
        PowerModuleSample = Type;
    }

    public PMonDescriptor.PMonSampling GetPowerModuleSampleType()
    {
        return PowerModuleSample;
    }

    public boolean GetPowerModuleBreak()
    {
        return PowerModuleBreak;
    }

    public int GetPowerModuleBreakLevel()
    {
        return PowerModuleBreakLevel;
    }

    public boolean GetPowerModuleResetTimestamp()
    {
        return PowerModuleResetTimestamp;
    }

    public int GetPowerModuleRegion()
    {
        return PowerModuleRegion;
    }

    public boolean GetPowerModuleFilter()
    {
        return PowerModuleFilter;
    }

    public RIVer GetMinPModFWVersion()
    {
        return PowerModuleFWVer;
    }

    /**
     * Always reports support, whatever the device or firmware.
     */
    public boolean GetIsPowerMonSupported()
    {
        return true;
    }

    public float GetDefaultVDDVoltage()
    {
        return DefaultVDDVoltage;
    }

    @Override
    public boolean GetAutoDownloadFirmware()
    {
        return AutoDownloadFirmware;
    }

    public boolean CanPGMUsingVPPFirst()
    {
        return HasVPPFirst;
    }

    @Override
    public boolean GetHasRevisionId()
    {
        return HasRevisionId;
    }
    @Override
    public boolean GetStallCPUIfTraceFull()
    {
        return TraceFullCPUStall;
    }

}
