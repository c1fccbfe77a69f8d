/*
 * Declares the data contract the RI4 tool code relies on when it works with the controller
 * library. It covers the memory layout per memory type, device and family facts, tool and
 * programming options, and firmware and trace settings, along with the shared handler objects.
 * Many members come in getter/setter pairs (program, debug, connection, memory, run-loop and
 * control-point handlers, PID/VID, ICSP selection, trace type and others), so one implementing
 * object holds state that separate parts of the tool set and read. RI4ControllerExceptionHandler
 * reads its message table and log queue through this interface in its constructor. It also
 * consults the ICSP selection, the slave flag and the debug bit info while building messages. Only
 * one interface method, getCommunicationInterface, has a default body.
 */
package com.microchip.mplab.mdbcore.RI4Tool;

import com.microchip.crownking.Pair;
import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.BasicInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.DeviceInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.MemInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.OperationInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.ToolInfo;
import com.microchip.mplab.libs.RI4ToolsController.MemoryTypes;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4InitInterface;
import com.microchip.mplab.libs.toolpacksupport.interfaces.ToolPackRelease;
import com.microchip.mplab.logger.logqueue.LogQueue;
import com.microchip.mplab.mdbcore.RI4Tool.controllerstack.ControllerStackManager;
import com.microchip.mplab.mdbcore.RI4Tool.data.helpers.MemData;
import com.microchip.mplab.mdbcore.RI4Tool.data.helpers.RangeOffset;
import com.microchip.mplab.mdbcore.RI4Tool.debuggermodules.DebuggerModuleInterface;
import com.microchip.mplab.mdbcore.RI4Tool.families.RI4FamilyInterface;
import com.microchip.mplab.mdbcore.RI4Tool.toolxml.XmlInfo;
import com.microchip.mplab.mdbcore.RI4Tool.utils.FieldVal;
import com.microchip.mplab.mdbcore.RI4Tool.utils.MemRegionAndData;
import com.microchip.mplab.mdbcore.RI4Tool.utils.RI4MemoryWriteInfo;
import com.microchip.mplab.mdbcore.RealICETool.RIMessagesInterface;
import com.microchip.mplab.mdbcore.RealICETool.RIVer;
import com.microchip.mplab.mdbcore.RealICETool.utils.BitInfo;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;
import com.microchip.mplab.mdbcore.TargetMemoryTransferMgr.MemoryTransfer;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.usedmemoryutil.MemoryRegion;

import java.io.InputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Data interface used with the RealICE4 Controller library.
 */
public interface RI4DataInterface {
    /**
     * Memory kinds used as the key for the per-type queries here, such as GetMemData, HasMemType,
     * GetMemRangesString, GetPreserveMem and getMradsByType; RI_USEROTP and RI_SERIAL_NUM are
     * marked internal-only, RI_NMMR is marked read-only, and several constants carry no
     * description.
     */
    enum RI4MemTypes {
        RI_PGM /* program memory */,
        RI_CFG /* configuration (FUSES) */,
        RI_EE /* eeprom memory */,
        RI_FILE /* File Registers */,
        RI_USERID /* userid memory */,
        RI_BTCFG /* boot mode configuration */,
        RI_TEST /* test memory */,
        RI_CAL /*calibration memory*/,
        RI_EMUL /*emulation memory*/,
        RI_NMMR /*Non-Memory Mapped Registers, read only*/,
        RI_PERIPH /*Eeprom/efuses/xa4ram*/,
        RI_AUX /*AUX mem*/,
        RI_PIC32_FREEZE_EMU /*Special freeze peripherals*/,
        RI_LOWERBOOT_ALIAS /*lower boot alias memory*/,
        RI_UPPERBOOT_ALIAS /*upper boot alias memory*/,
        RI_BOOTFLASH1 /*boot flash memory partition 1*/,
        RI_BOOTFLASH2 /*boot flash memory partition 2*/,
        RI_LOWERBOOT_CFG /*lower boot config memory*/,
        RI_LOWERBOOT_CFG_ALT,
        RI_BOOTFLASH1_CFG /*boot flash config memory partition 1*/,
        RI_BOOTFLASH1_CFG_ALT,
        RI_BOOTFLASH2_CFG /*boot flash config memory partition 2*/,
        RI_BOOTFLASH2_CFG_ALT,
        RI_PGM2 /*program memory*/,
        RI_CFG2 /*configuration (FUSES)*/,
        RI_STACK /*stack memory*/,
        RI_FBOOT,
        RI_LOWERBOOT_ALIAS_LP /*lower boot alias memory*/,
        RI_UPPERBOOT_ALIAS_LP /*upper boot alias memory*/,
        RI_BOOTFLASH1_LP /*boot flash memory partition 1*/,
        RI_BOOTFLASH2_LP /*boot flash memory partition 2*/,
        RI_DEVSEL,
        RI_FLASH_DATA,
        RI_DATA_FLASH,
        RI_USEROTP /*special use internal only*/,
        RI_SERIAL_NUM /*special use internal only*/,
        RI_CFGWORM,
        RI_INSTRUCTION_RAM,
        RI_EDS,
        RI_LOCK_BITS,
        RI_DCI,
        RI_DIA,
        RI_RWW,
        RI_OTP_CONFIG;
    }

    /**
     * Pin option for the PGC and PGD lines, reported separately by GetPGCConfiguration and
     * GetPGDConfiguration, next to the integer values from GetPGCResistorValue and
     * GetPGDResistorValue.
     */
    enum PGCPGDConfig{
      None, PullUp, PullDown;
    }

    /**
     * Constants are lower-case, so name() and valueOf work directly with the strings never, debug
     * and both; getSmartPgmOption returns one of them.
     */
    enum SmartPgmOptions {never, debug, both};
    /**
     * Each constant carries a text value distinct from its name: DO_NOT_CHANGE gives
     * do.not.change, ON gives on, OFF gives off. Code that stores or compares the text form must
     * use getValue, since name() would give DO_NOT_CHANGE.
     */
    enum BLEOptions {
        DO_NOT_CHANGE("do.not.change"), ON("on"), OFF("off");
        private final String value;
        BLEOptions(String value){
            this.value = value;
        }
        public String getValue(){
            return value;
        }
    }

    /**
     * Each GetMemData* query returns one attribute of the layout for a single memory type;
     * GetMemData returns the whole MemData for that type, and HasMemType reports whether the type
     * is present.
     */
    public int GetMemDataAddrInc(RI4MemTypes MType);

    public byte GetMemDataBytesPerWord(RI4MemTypes MType);
    public long GetMemDataStartAddr(RI4MemTypes MType);
    public int GetMemDataBytesPerAddr(RI4MemTypes MType);
    public boolean GetMemDataMemSel4Pgm(RI4MemTypes MType);
    public long GetMemDataEndAddr(RI4MemTypes MType);
    public long GetMemDataBlankVal(RI4MemTypes MType);
    public int GetMemDataBoundary(RI4MemTypes MType);


    public boolean IsInDualPanelMode();
    public String GetEmulationEngineName();
    public long GetRegisterAddr(String Category);

    public int GetNumHWBreakpoints();
    public int GetNumDataBreakpoints();
    public long GetDebugExecStartAddr();
    public void SetDebugExecStartAddr(long ExecStartAddr, Class RIDllClass);
    public boolean GetAutoCalculateRanges();

    public MemData GetMemData(RI4MemTypes MType);
    public boolean HasMemType(RI4MemTypes MType);
    public String GetControllerBaseClass();
    public void SetControllerBaseClass(String ControllerBaseClassName);

    public FieldVal GetDeviceIdInfo();

    public Map<Long, BitInfo> GetShadowBits();

    public RIMessagesInterface GetRIMessages();

    /**
     * Converts bytes to an end address.
     */
    public long ConvertBytes2EndAddr(RI4MemTypes MType, long StartAddr, long NumBytes);

    /**
     * Overload of the byte-to-end-address conversion that takes its inputs from an
     * RI4MemoryWriteInfo instead of separate type, start and length arguments.
     */
    public long ConvertBytes2EndAddr(RI4MemoryWriteInfo WI);
    /**
     * Works in the other direction: turns a count of addresses starting at StartAddr into a byte
     * count for the given memory type.
     */
    public long ConvertAddrs2Bytes(RI4MemTypes MType, long StartAddr, long NumAddrs);

    public Assembly GetAssembly();
    public RI4FamilyInterface GetFamily();
    /**
     * The returned handler calls GetRIMessages and getLogQueueProvider in its constructor, so both
     * must be usable before the handler is built.
     */
    public RI4ControllerExceptionHandler GetRI4ExHandler();
    public FamilyDefinitions.SubFamily GetSubFamily();
    public FamilyDefinitions.Family GetXPICFamily();
    public String GetAtdfArchitecture();
    public DebuggerModuleInterface GetDebuggerModule();
    /**
     * Handler accessors come in get/set pairs, so one part of the tool can install a handler
     * object that other parts later fetch through the getter.
     */
    public ProgramHandler GetProgramHandler();
    public void SetProgramHandler(ProgramHandler ProgramHandler);
    public String GetDeviceName();
    public String GetHeaderName();
    public void SetIDRevsionName(long DegRevId);
    public String GetIDRevisionName();
    public boolean IsHeaderBeingUsed();
    public boolean GetUseFRCInDebugMode();
    public MemoryTransfer[] GetShadowRemaps();
    /**
     * Config masks and blank values are both Long-to-Long maps; the single-partition variants
     * further down use the same shape.
     */
    public Map<Long,Long> GetConfigRequiredMasks();
    public Map<Long,Long> GetConfigBlankVals();
    public boolean GetAreDynBPsSupported();
    public RIVer GetDynamicBPVersion();
    public RIVer GetCurrentFirmwareVersion();
    public boolean GetAreSoftwareBPsSelected();
    public void SetSoftwareBPsSelected(boolean SoftwareBPsSelected);
    public void SetToolBusy(boolean ToolBusy);
    public boolean IsToolBusy();
    public boolean WaitForTool(long Timeout_ns);
    public MemData[] GetMemDatas();
    public boolean GetUseLVP();
    public boolean IsHighVoltagePart();
    public boolean GetIsToolPower();
    public ControlPointHandler GetControlPointHandler();
    public void SetControlPointHandler(ControlPointHandler ControlPointHandler);
    public PGCPGDConfig GetPGCConfiguration();
    public PGCPGDConfig GetPGDConfiguration();
    public int GetPGCResistorValue();
    public int GetPGDResistorValue();
    /**
     * Java is case-sensitive, so GetControllerDeviceInfo here and getControllerDeviceInfo further
     * down are two separate methods that every implementation must provide; only the lower-case
     * one has a setter, setControllerDeviceinfo.
     */
    public DeviceInfo GetControllerDeviceInfo();
    public void SetToolProperties(Properties props);
    public boolean GetEraseBeforeProgram();
    public float GetToolPowerLevel();
    public int GetLEDBrightness();
    public void SetDebugHandler(DebugHandler DebugHandler);
    public DebugHandler GetDebugHandler();
    public ArrayList<FieldVal> GetDebugBitInfo();

    public ArrayList<FieldVal> GetUnusedConfigVals();
    public String GetDownloadFirmwareFile();
    public String GetToolDataJarFileName();
    public void SetConnectHandler(ConnectionHandler ConnectHandler);
    public ConnectionHandler GetConnectionHandler();
    public String GetFWManifestFileName();
    public boolean GetUseDefaultFirmware();
    public String GetFWFilePrefix();
    public boolean GetIsRuntimeReadSupported();
    public boolean GetReadInDebugMode();
    public void SetReadInDebugMode(boolean ReadInDebugMode);
    public boolean GetHasRevisionID();
    public void SetMacAddr(byte[] MacAddress);
    public byte[] GetMacAddr();
    public boolean GetHasWormMemory();
    public long GetWormStartAddr();
    public long GetWormEndAddr();
    public boolean HasPin(String PinName);
    public boolean GetCanUseLVP();
    public float GetLVPThresholdVoltage();
    public int GetEraseLatches();
    public void SetDebugMode(boolean InDebugMode);
    /**
     * Single-partition counterparts of GetMemDatas, GetConfigBlankVals and GetConfigRequiredMasks,
     * plus a MemInfo array from the controller library.
     */
    public MemInfo[] GetSinglePartitionMemInfo();
    public void SetControllerInitProvider(RI4InitInterface InitProvider);
    public RI4InitInterface GetControllerInitProvider();
    public MemData[] GetSinglePartitionMemDatas();
    public Map<Long,Long> GetSinglePartitionConfigBlankVals();
    public Map<Long,Long> GetSinglePartitionConfigRequiredMasks();
    public ArrayList<MemoryRegion> GetMemRanges(Class RIDllClass);
    /**
     * Both script streams declare RIExceptions, so a caller has to handle a failure to open either
     * one.
     */
    public InputStream GetScriptsStream() throws RIExceptions;
    public InputStream GetToolScriptsStream() throws RIExceptions;
    public BasicInfo GetControllerBasicInfo();
    public boolean GetUseVPPFirst();
    public int GetPgmSpeed();

    public String GetMemRangesString(RI4MemTypes MType);
    public String GetPreserveMemRangesString(RI4MemTypes MType);
    public boolean GetPreserveMem(RI4MemTypes MType);

    public Pair<Long, Long> instToByteAddrIfNeeded(Pair<Long, Long> addr);
    public Pair<Long, Long> byteToInstAddrIfNeeded(Pair<Long, Long> addr);

    public boolean GetUserIDIsOTP();
    public boolean GetHasCfgAndUserIDInUserPage();
    public long GetUserPageStartAddr();
    public long GetUserPageEndAddr();

    public boolean hasDisjointedConfigs();
    public void determineInvalidCfgDefaults();
    public boolean hasInvalidCfgDefaults();
    public boolean canAddCfgToEraseOp();
    public boolean GetInDebugMode();
    public boolean SupportsDualParition();

    public MemoryHandler GetMemoryHandler();
    public void SetMemoryHandler(MemoryHandler MemoryHandler);
    public boolean HasProgramSpeedSetting();
    /**
     * Tool info travels as a plain Object in both directions, so a caller must cast the result to
     * whatever type was stored with SetToolInfo.
     */
    public Object GetTooInfo();
    public void SetToolInfo(Object ToolInfo);
    /**
     * The exception handler reads this: a Wire4 selection adds an extra hint line when the device
     * ID cannot be read.
     */
    public ToolInfo.ICSPSel GetICSPSelection();
    public void SetICSPSelection(ToolInfo.ICSPSel ICSPSelection);
    public RunLoopHandler GetRunLoopHandler();
    public void SetRunLoopHandler(RunLoopHandler RunLoopHandler);


    public ArrayList<FieldVal> GetSlaveDebugBitsInfo();
    public void SetTargetDeviceID(long DeviceID);
    public long GetTargetDeviceID();
    public boolean GetMaintainPower();
    public void SetEmulRegsToRetrieve(ArrayList<String> Regs);
    public long GetEmulRegAddr(String RegName);
    /**
     * The exception handler checks this together with an empty GetDebugBitInfo list when the
     * target cannot enter debug mode.
     */
    public boolean GetIsSlave();
    public void SetSlaveDebugOptions(Map<String,Boolean> SlaveDebugOptions);
    public boolean GetIsMasterDevice();
    public boolean GetIsMCLRHoldInReset();
    public void SetMCLRHoldInReset(boolean MCLRHoldInReset);
    public float GetMinVdd();
    public float GetMaxVdd();
    public String GetToolPowerString();

    public ArrayList<FieldVal> getWriteLockInfo();

    public void setTargetIsWriteLocked(boolean IsTargetLocked);
    public boolean getIsTargetWriteLocked();

    public void setToolPID(int PID);
    public int getToolPID();

    public void setToolVID(int VID);
    public int getToolVID();

    public void setToolEmuFileName(String EmuFileName);

    public boolean getDontUpdateFW();
    public void setDontUpdateFW(boolean DontUpdateFW);
    public void setIsUsb(boolean IsUsb);
    public boolean getIsUsb();

    public ArrayList<MemRegionAndData> getMradsByType(RI4MemTypes Type, RI4DataInterface Data);
    public ArrayList<MemData>getMemDatasByType(RI4MemTypes Type);
    public ArrayList<Long> getCfgRequiredAddrs();

    public void setToolJarFileName(String ToolJarFileName);

    public void setFWFilePrefix(String FWFilePrefix);

    public boolean getProgramCalibrationMemory();

    /**
     * Default body: an implementation that does not override this reports icsp. It is a separate
     * method from GetComInterface, which has no default and must always be implemented.
     */
    public default String getCommunicationInterface() {return "icsp";}

    public RI4MemTypes getEncompassingInstructionMemType(long address);

    public String getProgrammerToGoPath();

    public boolean getSendPTGImageToTool();
    public boolean supportsProgrammerToGo();
    public void setProgrammerToGoProgramDevice(boolean programDevice);
    public boolean getProgrammertoGoProgramDevice();

    public boolean getSupportsRuntimeSWBPs();
    public boolean getSupportsStackSnapshot();
    public int getStackSnapshotLevels();
    public RIVer getStackSnapshotMinFWVersion();
    public Collection<FieldVal> getDALReadWriteInfo();

    public boolean useAllExecutableRegions();

    public boolean usePythonScripting();
    public boolean hasAlternativesToPython();

    public DeviceInfo getControllerDeviceInfo();
    public void setControllerDeviceinfo(DeviceInfo controllerDeviceinfo);

    public void setPlatformName(String platformName);
    public String getPlatformName();

    public void setPlatformID(String platformID);
    public String getPlatformID();

    public boolean useFWFromLatestToolPack();
    public boolean useFWFromSpecificToolPack();
    public ToolPackRelease getToolPackRelease();

    public ControllerStackManager getControllerStackManager();
    public void setControllerStackManager(ControllerStackManager controllerStackManager);

    public boolean isVeryLargeDevice();

    public RI4MemTypes getInstructionMemPhysicalType(long instructionAddress);

    public boolean isAddressInRAM(long address);

    public boolean getDoNoEraseAuxMem();

    public boolean getDoingSimultaneousDebug();
    public boolean getCanDoSimultaneousDebug();

    public void setToolXMLFileName(String toolXmlFileName);
    public void setXmlToolType(XmlInfo.ToolType xmlToolType);
    public String getPluginBoardName();

    public int getTargetInstructionSpeed();

    public int getTraceType();
    public void setTraceType(int TraceType);
    public int getTraceMethod();
    public boolean getUseTimeStampsWithTraceProfiling();
    public String getEtmTraceIniFilePath();
    public boolean getStallCPUIfTraceFull();
    public boolean getFLPEnabled();
    public boolean getJumpTraceEnabled();
    public int getItmBaudeRate();
    public int getTargetClockFrequency();

    public List<Path> getDfpPtgFiles();

    public String getPhysicalActivation();

    public boolean getRunTimers();

    public String GetComInterface();
    public long GetComSpeed();
    public MemoryTypes.Type resolveControllerMemType(MemoryTypes.Type Type, long Address);

    /**
     * The exception handler calls dumpQueue on this provider for device ID read failures and
     * communication errors, and reports the path it returns.
     */
    public LogQueue getLogQueueProvider();

    public List<RangeOffset> getProgrammingRangeOffsets();

    public boolean supportsTraceDataOverUsbEndpoint();

    public long getFBootMask();

    public boolean getSupportsICSPDIS();

    public SmartPgmOptions getSmartPgmOption();

    /**
     * Returns a BLEOptions constant, and setBleSel takes the same enum, so the string form is only
     * available through getValue.
     */
    public BLEOptions GetBTSelection();

    void setBleSel(BLEOptions option);

    public OperationInfo getConfigBackupInfo(OperationInfo oi);

    /**
     * Support is queried per memory type and per controller operation, so one answer covers only
     * that pair.
     */
    public boolean supportsMemType(RI4MemTypes memType, OperationInfo.Operation operation);

}
