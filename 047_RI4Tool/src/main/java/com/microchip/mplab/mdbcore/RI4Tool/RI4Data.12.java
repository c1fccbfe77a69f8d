package com.microchip.mplab.mdbcore.RI4Tool;

import com.microchip.crownking.Pair;
import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.BasicInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.DeviceInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.MemInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.OperationInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.RegInfo;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4InitInterface;
import com.microchip.mplab.libs.toolpacksupport.interfaces.ToolPackRelease;
import com.microchip.mplab.logger.logqueue.LogQueue;
import com.microchip.mplab.mdbcore.RI4Tool.controllerstack.ControllerStackManager;
import com.microchip.mplab.mdbcore.RI4Tool.data.helpers.BackupCfgsHandler;
import com.microchip.mplab.mdbcore.RI4Tool.data.helpers.DisjointedMemData;
import com.microchip.mplab.mdbcore.RI4Tool.data.helpers.MemData;
import com.microchip.mplab.mdbcore.RI4Tool.data.helpers.RangeOffset;
import com.microchip.mplab.mdbcore.RI4Tool.debuggermodules.DebuggerModuleInterface;
import com.microchip.mplab.mdbcore.RI4Tool.families.RI4FamilyInterface;
import com.microchip.mplab.mdbcore.RI4Tool.toolxml.XmlInfo;
import com.microchip.mplab.mdbcore.RI4Tool.utils.FieldVal;
import com.microchip.mplab.mdbcore.RI4Tool.utils.LogAssist;
import com.microchip.mplab.mdbcore.RI4Tool.utils.MemRegionAndData;
import com.microchip.mplab.mdbcore.RI4Tool.utils.MemoryRange;
import com.microchip.mplab.mdbcore.RI4Tool.utils.NameRegInfo;
import com.microchip.mplab.mdbcore.RealICETool.RIMessagesInterface;
import com.microchip.mplab.mdbcore.RealICETool.RIVer;
import com.microchip.mplab.mdbcore.RealICETool.utils.BitInfo;
import com.microchip.mplab.mdbcore.TargetMemoryTransferMgr.MemoryTransfer;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.registerview.interfaces.RegisterViewProvider;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class RI4Data implements RI4DataInterface {

	public Collection<FieldVal> getDALReadWriteInfo() {
		ArrayList<FieldVal> vals = new ArrayList<FieldVal>();
		// dalInfo is a TreeMap, so the values come back in ascending key order; the list is a new
		// copy each call, so changes to it do not alter the map.
		for (Map.Entry<Long, FieldVal> entry : dalInfo.entrySet()) {
			vals.add(entry.getValue());
		}
		return vals;
	}

	public boolean usePythonScripting() {
		// The architecture check is case-insensitive, and any name containing "cortex" or "arm"
		// enables Python scripting; a null architecture always disables it.
		if ((atdfArchitecture !=null) && (atdfArchitecture.toLowerCase().contains("cortex") || atdfArchitecture.toLowerCase().contains("arm"))) {
			return true;
		}
		return false;
	}
	public boolean hasAlternativesToPython() {
		return true;
	}
	
	public void SetControllerBaseClass(final String className) {
		this.ControllerBaseClass = className;
	}

	public DeviceInfo getControllerDeviceInfo() {
		// The cast is to the same declared type, so any DeviceInfo set through
		// setControllerDeviceinfo is returned as it stands.
		return (DeviceInfo) DevInfo;
	}
	
	public void setControllerDeviceinfo(DeviceInfo deviceInfo){
		this.DevInfo = deviceInfo;
	}

	public void setPlatformName(String platformName) {
		this.platformName = platformName;
	}
	protected String platformName;
	public String getPlatformName() {
		return platformName;
	}
	public void setPlatformID(String platformID) {
		this.platformID = platformID;
		
	}
	protected String platformID;
	public String getPlatformID() {
		return this.platformID;
	}
	
	
	protected String packName;
	/**
	 * A TreeMap keeps the entries ordered by key, which fixes the order in which
	 * getDALReadWriteInfo lists them.
	 */
	protected Map<Long, FieldVal> dalInfo = new TreeMap<Long, FieldVal>();
	
	

	// scripts.xml is looked up in the zipped v2 form first, then the plain v2 file, then the legacy forms
	private void getScriptStreamFromToolPack(String fileName, DocumentAndError result) {
		// Any name other than scripts.xml is read as a single document from the selected tool
		// pack, with no zipped or v2 lookup.
		if (!"scripts.xml".equals(fileName)) {
			result.doc = toolPackRelease.getDocument(fileName);
			// A missing document is not thrown; the caller gets a null doc plus a formatted error
			// naming the file, platform and pack version.
			if (result.doc == null) {
				result.error = String.format(Msgs.GetString("FILE_NOT_FOUND_IN_SPECIFIC_PACK"),
						fileName, getPlatformName(), toolPackRelease.getVersion());
			}
			return;
		}

		// The four lookups run in order and each runs only while the document is still null, so
		// the first form found wins and later forms are never read.
		result.doc = toolPackRelease.getZippedDocument("scripts-v2.zip", "scripts-v2.xml");

		if (result.doc == null) {
			result.doc = toolPackRelease.getDocument("scripts-v2.xml");
		}

		if (result.doc == null) {
			result.doc = toolPackRelease.getZippedDocument("scripts.zip", fileName);
		}

		if (result.doc == null) {
			result.doc = toolPackRelease.getDocument(fileName);
		}

		// The error is set only after every form has failed, and it names the requested file
		// rather than the v2 names that were also tried.
		if (result.doc == null) {
			result.error = String.format(Msgs.GetString("FILE_NOT_FOUND_IN_SPECIFIC_PACK"),
					fileName, getPlatformName(), toolPackRelease.getVersion());
		}

	}

	public static final String TOOL_PACK_VENDOR = "Microchip";
	public static final String TOOL_PACK_CGROUP = "MPLABX";
	public static final String TOOL_PACK_CCLASS = "ToolFirmware";
	protected String selectedToolPackVersion;
	protected String latestToolPackVersion;
	protected boolean useFWFromLatestToolPack;
	protected boolean useFWFromSpecificToolPack;
	protected ToolPackRelease toolPackRelease;
	public ToolPackRelease getToolPackRelease() {
		return toolPackRelease;
	}
	protected ControllerStackManager stackManager;
	public ControllerStackManager getControllerStackManager() {
		return this.stackManager;
	}
	public void setControllerStackManager(ControllerStackManager manager) {
		this.stackManager = manager;
	}

	public int getTargetInstructionSpeed(){
		return targetInstructionSpeed;
	}

	public int getTraceMethod(){
		return traceMethod;
	}

	public int getTraceType(){
		return traceType;
	}
	public void setTraceType(int type){
		traceType = type;
	}
	public boolean getStallCPUIfTraceFull(){
		return traceFullCPUStall;
	}
	public boolean getFLPEnabled(){
		return flpEnabled;
	}
	public boolean getJumpTraceEnabled(){
		return jumpTraceEnabled;
	}
	//Defaults to 1000.
	public int getItmBaudeRate(){
		return itmBaudRate;
	}

	//////////////////////////////////////////////////////////////////////////////////////////
	/////////////// Trace related functions ///////////////
	//////////////////////////////////////////////////////////////////////////////////////////
	public int getTargetClockFrequency(){
		return targetClockSpeed;
	}

	public List<Path> getDfpPtgFiles(){
		List<Path> filePaths = new ArrayList<>();
		// The pack location may be null, in which case no script paths are returned.
		Path loc = Asmbly.GetPackDeviceInfo().getAbsolutePackLocation();
		if (loc != null) {
			for (String s : getPtgScriptFileNames(DevName, loc)) {
				Path fullPath = loc.resolve(s);
				filePaths.add(fullPath);
			}
		}
				
		return filePaths;
	}

	protected List<String> getPtgScriptFileNames(String deviceName, Path loc) {
		List<String> results = new ArrayList<>();
		// A null location or one that is not a directory yields an empty list rather than an
		// exception.
		if (loc == null || !Files.isDirectory(loc)) {
			return results;
		}
	
		// The walk visits every directory named "scripts" at any depth below the pack root, so
		// several scripts folders can each add files.
		try (Stream<Path> allPaths = Files.walk(loc)) {
			allPaths.filter(Files::isDirectory)
				.filter(dir -> dir.getFileName().toString().equals("scripts"))
				.forEach(scriptsDir -> {
					// 1) Add any top-level scripts/ptg_*.mpy
					try (Stream<Path> files = Files.list(scriptsDir)) {
						// Only regular files named ptg_*.mpy are taken; for example ptg_erase.mpy
						// matches while ptg_erase.py or myptg_erase.mpy do not.
						files.filter(Files::isRegularFile)
							 .filter(p -> {
							 	String name = p.getFileName().toString();
							 	return name.startsWith("ptg_") && name.endsWith(".mpy");
							 })
							 .forEach(p -> results.add(loc.relativize(p).toString()));
					} catch (IOException ignore) {}
	
					// 2) Add any scripts/<deviceName>/ptg_*.mpy
					Path deviceDir = scriptsDir.resolve(deviceName);
					if (Files.isDirectory(deviceDir)) {
						try (Stream<Path> files = Files.list(deviceDir)) {
							files.filter(Files::isRegularFile)
								 .filter(p -> {
									String name = p.getFileName().toString();
									return name.startsWith("ptg_") && name.endsWith(".mpy");
								 })
								 .forEach(p -> results.add(loc.relativize(p).toString()));
						} catch (IOException ignore) {}
					}
				});
		} catch (IOException ignored) {}
	
		return results;
	}
	

	public String getPluginBoardName() {
		return PluginBoardName;
	}

	protected boolean traceProfilingTimeStamp = false;
	public boolean getUseTimeStampsWithTraceProfiling() {
		return traceProfilingTimeStamp;
	}
	
	protected String etmTraceIniFilePath  = "";
	public String getEtmTraceIniFilePath () {
		return etmTraceIniFilePath ;
	}
	public Collection<MemRegionAndData> getMemRegAndDataFromRanges(RI4DataInterface.RI4MemTypes type) {
		// The returned value of this conversion is not used here.
		MemoryHandler.RIMemToMPLABMem(type);
		// Memory data is indexed by the ordinal of the memory type, so the array order must follow
		// the declaration order of RI4MemTypes.
		MemData md=MemoryData[type.ordinal()];
		ArrayList<MemData> mds = new ArrayList<MemData>();
		if(md != null) {
			// Disjointed memory is split into its separate pieces so that each contiguous block
			// becomes its own region; a null entry gives an empty collection.
			if (md instanceof DisjointedMemData)
				mds.addAll(((DisjointedMemData) md).getMemDatas(false));
			else
				mds.add(md);
		}
		// Each region is built with the literal 4 as its second argument, the same for every
		// memory type.
		return mds.stream().map(x -> new MemRegionAndData(new MemoryRange(x.StartAddress, x.EndAddress, x.type,
				false, x.isProgrammable, x.isBackup), 4)).collect(Collectors.toList());
	}

	private boolean isImportantAvrConfigField(String FieldName) {
		// Matching is case-insensitive, because the field name is upper-cased before it is
		// compared with the fixed list.
		return Arrays.asList("DWEN", "OCDEN", "JTAGEN", "SPIEN", "EESAVE", "BROWSAVE", "CRCSRC").contains(FieldName.toUpperCase());
	}

	protected boolean supportsTraceDataOverUsbEndpoint = true;
	public boolean supportsTraceDataOverUsbEndpoint(){
		return supportsTraceDataOverUsbEndpoint;
	}
	/**
	 * Long.MAX_VALUE serves as the starting mask until it is set elsewhere.
	 */
	protected long fBootMask = Long.MAX_VALUE;

	public long getFBootMask() {
		return fBootMask;
	}

	protected boolean supportsICSPDIS = false;
	public boolean getSupportsICSPDIS() {
		return supportsICSPDIS;
	}
	protected SmartPgmOptions smartOptions = SmartPgmOptions.debug;
	public SmartPgmOptions getSmartPgmOption() {return smartOptions;}

	protected BLEOptions bluetoothOptions = BLEOptions.DO_NOT_CHANGE;
	public BLEOptions GetBTSelection() { return bluetoothOptions; }
	public void setBleSel(BLEOptions ble) {bluetoothOptions = ble;}

	// config backups, consumed by BackupCfgsHandler
	protected Map<Long,Pair<Long,String>> cfgBackups = null;

	public OperationInfo getConfigBackupInfo(OperationInfo opInfo) {
		// The handler is built fresh on every call from the family's backup suffix; cfgBackups
		// starts as null and is passed through unchanged when never filled.
		return new BackupCfgsHandler(Family_2.getConfigBackupSuffix()).adjustForConfigBackups(opInfo, cfgBackups);
	}

	public boolean supportsMemType(RI4DataInterface.RI4MemTypes type, OperationInfo.Operation op) {
		return true;
	}

	protected ArrayList<String> EmulRegsWeCareAbout = new ArrayList<String>();
	protected Assembly Asmbly;
	protected RIMessagesInterface Msgs;
	protected String DevName;
	String HdrName = "";
	String PluginBoardName = "";
	protected MemData[] MemoryData;
	protected xPIC ExPic;
	boolean SupportsDualPanelMode = false;
	boolean InDualPanelMode = false;
	protected boolean HasStackMem = false;
	protected long OriginalPgmMemStartAddr;
	protected long OriginalPgmMemEndAddr;
	protected boolean HasFlashMem = false;
	protected boolean HasDataFlashMem = false;
	protected boolean UserIDIsOTP = false;
	protected boolean hasCfgAndUserIDInUserPage = false;
	protected Pair<Long, Long> userPageRange = null;
	protected ArrayList<MemoryTransfer> ShadowRegRemaps = new ArrayList<MemoryTransfer>();
	protected Map<Long, BitInfo> ShadowBits = new HashMap<Long, BitInfo>();
	protected FieldVal DevIdInfo;
	protected ArrayList<FieldVal> BackBugInfo = new ArrayList<FieldVal>();
	protected ArrayList<FieldVal> SlaveBKBugBits = new ArrayList<FieldVal>();
	protected Map<Long, String> IdRevisions = new TreeMap<Long, String>();
	protected String IDRevisionName = "";
	boolean HasRevisionId = false;
	protected boolean SupportsHighVoltageMclr = false;
	protected float DefaultVDDVoltage = 0.0F;
	/**
	 * Both limits start at Float.MAX_VALUE, so a voltage check against them fails until real
	 * limits are loaded.
	 */
	protected float VddMin = Float.MAX_VALUE;
	protected float VddMax = Float.MAX_VALUE;
	protected boolean HighVoltagePart = false;
	/**
	 * One hardware breakpoint and no data breakpoints are assumed until device data replaces these
	 * values.
	 */
	protected int NumHWBps = 1;
	protected int NumDataBPs = 0;
	protected float ToolPowerLevel = 0.0F;
	protected String ToolPowerString = "";
	protected boolean MaintainPower = false;
	boolean HasVPPFirst = false;
	boolean UseVPPFirst = false;
	protected boolean HasSerialNum = false;
	protected Map<Long, Long> CfgRequiredBits = new TreeMap<Long, Long>();
	protected Map<Long, Long> CfgUnusedBits = new TreeMap<Long, Long>();
	protected Map<Long, Long> CfgBlankVals = new TreeMap<Long, Long>();
	protected Map<Long, Long> SinglePartitionCfgRequiredBits = new TreeMap<Long, Long>();
	protected Map<Long, Long> SinglePartitionCfgBlankVals = new TreeMap<Long, Long>();
	protected Map<String, Long> EmulRegsByName = new TreeMap<String, Long>();
	MemInfo[] SinglePartitionMIs;
	protected MemData[] SinglePartitionMemoryData;
	protected RI4FamilyInterface Family_2;
	protected DebuggerModuleInterface DebugMod;
	protected XmlInfo.ToolType xmlToolType = XmlInfo.ToolType.ice4;
	public String ToolXMLFile = "ice4.ice4";
	public String ToolEmuFile = "RI4ToolBase.emu";
	public String ToolEmuFilePath = "content/emu";
	public String ToolJarFile = "ice4files.jar";
	boolean HdrDevSelInFlash = false;
	String EmulationEngineName = "";
	/**
	 * A version of all zeros means no firmware version is known yet, so any comparison against a
	 * real version treats it as older.
	 */
	protected RIVer CurrentFirmwareVersion = new RIVer((byte) 0, (byte) 0, (byte) 0, (byte) 0);
	RIVer SoftwareBPVer = new RIVer((byte) 0, (byte) 0, (byte) 0, (byte) 0);
	protected boolean runtimeSWBPs = false;
	RIVer DynamicBPVer = new RIVer((byte) 0, (byte) 0, (byte) 0, (byte) 0);
	RIVer RuntimeReadsVer = new RIVer((byte) 0, (byte) 0, (byte) 0, (byte) 0);
	boolean SupportsDynBPs = false;
	boolean SupportsRuntimeReads = false;
	protected RegisterViewProvider registerViewProvider = null;
	protected long DebugExecStartAddr;
	protected boolean AutoCalculateRanges = true;
	protected RI4ControllerExceptionHandler RI4ExHandler;
	protected FamilyDefinitions.Family xPICFamily;
	protected FamilyDefinitions.SubFamily sFamily;
	protected String atdfArchitecture;
	protected String ControllerBaseClass = "";
	protected String controllerProgrammerType = "";
	protected boolean UseFRCInDebugMode = false;
	protected boolean UseSWBps = false;
	protected boolean EraseAllB4Pgming = true;
	protected boolean DoNotEraseAuxMem = false;
	protected boolean PreserveEEPROM = false;
	protected boolean PreserveDataFlash = false;
	protected boolean PreserveUserIdMem = false;
	protected boolean PreservePgmMem = false;
	protected long PreservePgmStart = 0L;
	protected long PreservePgmEnd = 0L;
	protected boolean UseLVP = false;
	protected boolean CanUseLVP = false;
	protected boolean ManualFWDownloadSelected = false;
	protected boolean PowerFromTool = false;
	/**
	 * ToolBusy is volatile so that a change made on one thread is seen by others without locking.
	 */
	protected volatile boolean ToolBusy = false;
	protected int LEDBrightnesst = 5;
	protected ProgramHandler PgmHndlr;
	protected ControlPointHandler CPHdnlr;
	protected DebugHandler DbgHndlr;
	protected ConnectionHandler ConnectHndlr;
	protected RI4InitInterface ControllerInitProvider;
	protected MemoryHandler MemHndlr;
	protected RunLoopHandler RunLoopHndlr;
	protected RI4DataInterface.PGCPGDConfig PGCCfg = RI4DataInterface.PGCPGDConfig.PullDown;
	protected RI4DataInterface.PGCPGDConfig PGDCfg = RI4DataInterface.PGCPGDConfig.PullDown;
	/**
	 * Both pull resistor values start at 4700, matching the pull-down default of PGCCfg and
	 * PGDCfg.
	 */
	int PGCResistorValue = 4700;
	int PGDResistorValue = 4700;
	protected DeviceInfo DevInfo = new DeviceInfo();
	protected BasicInfo BasInfo = new BasicInfo();
	protected String FWDownloadFilePath = "";
	protected String ToolDataJarFile = "ice4files.jar";
	protected String JAMFileName = "update.jam";
	protected String FWFilePrefix = "ice4";
	protected boolean ReadInDebugMode = false;
	protected boolean HasWormMemory = false;
	protected long WormStartAddr;
	protected long WormEndAddr;
	protected byte[] MacAddr = null;
	protected boolean HasPGMPin = false;
	protected float LVPThreshold = 0.0F;
	protected int EraseLatches = 0;
	protected int PgmSpeed = 1;
	protected String PgmMemRangeString = "";
	protected String InstRAMMemRangeString = "";
	protected String EEDataMemRangeString = "";
	protected String DataFlashMemRangeString = "";
	protected String PrsrvPgmMemRangeString = "";
	protected String PrsrvEEDataMemRangeString = "";
	protected String PrsrvDataFlashMemRangeString = "";
	protected boolean InDebugMode = true;
	protected boolean HasDIAandDCIMemory = false;
	protected boolean UseJTAGProgramming = false;
	protected Object TInfo = null;
	boolean NumBPsInvalid = false;
	/**
	 * Long.MAX_VALUE marks that no device ID has been read yet.
	 */
	long TargetDeviceID = Long.MAX_VALUE;
	boolean IsSlave = false;
	boolean IsMaster = false;
	Map<String, Boolean> SlaveDebugSettings = new HashMap<String, Boolean>();
	protected LogAssist LA;
	protected boolean HoldMCLRInReset = false;
	boolean pgmMemIsRAM = false;
	ArrayList<FieldVal> writeLockInfo = null;
	boolean targetIsWriteLocked = false;
	/**
	 * Integer.MAX_VALUE marks that no tool is attached yet, for both the product and vendor IDs.
	 */
	int attachedToolPID = Integer.MAX_VALUE;
	int attachedToolVID = Integer.MAX_VALUE;
	private boolean doNotChangeFW = false;
	protected boolean programCalMem = false;
	private boolean isUsb = true;
	protected boolean containsDisjointedConfigs = false;
	protected boolean hasInvalidCfgDefaults = false;
	protected String programmerToGoPath = "";
	protected boolean sendPTGImageTotool = true;
	protected boolean supportsPTG = false;
	protected boolean programDeviceWithPTG = true;
	protected boolean supportsStackSnapshot = false;
	protected int stackSnapshotLevels = 0;
	protected RIVer stackSnapshotFWsupportVer = new RIVer((byte) 0, (byte) 0, (byte) 0, (byte) 0);
	protected boolean supportsLiveConnect = false;
	protected boolean getDualPanelRangesTheNewWay = false;
	protected boolean doingSimultaneousDebug = false;
	protected boolean needsSeperateSWBPDebugExec = false;
	protected RegInfo PIC32JTAGOverrideData;
	protected int traceType = 0;
	protected int traceMethod = 0;
	protected int targetInstructionSpeed;
	protected int targetInstructionSpeedUnits;
	protected int traceBytes = 0;
	protected boolean traceFullCPUStall = false;
	protected boolean enableTrace = false;
	protected int traceLines = 0;
	protected boolean flpEnabled = false;
	boolean jumpTraceEnabled = false;
	/**
	 * This is the value getItmBaudeRate returns when nothing else sets it.
	 */
	int itmBaudRate = 1000;
	boolean supportsItmTrace = false;
	int targetClockSpeed;
	boolean powerModuleEnabled = false;
	Map<Long, NameRegInfo> nmmrMap = new TreeMap<Long, NameRegInfo>();
	String ComInterface = "SWD";
	/**
	 * The default interface is SWD at a speed of 2000.
	 */
	long ComSpeed = 2000L;
	private String physicalActivation = "nohv";
	private boolean runTimers = false;
	private boolean toolPropertyMessagesDisplayed = false;
	protected LogQueue lQueueProvider;
	protected List<RangeOffset> programmingRangeOffsets = new ArrayList<RangeOffset>();
}
