/*
 * Holds the device and tool database that the RI4 controller code reads while programming and
 * debugging a target. The constructor allocates one MemData per RI4MemTypes value in MemoryData,
 * indexed by ordinal. Init then fills the table in a fixed order: the tool XML, then the device
 * description walk in GetDeviceInfo (memory ranges, MemInfo entries, configuration masks), then
 * header, emulation and controller data. SetToolProperties must run after Init, because it checks
 * which memory types exist before copying project options into the same entries and flags. Most
 * other members are getters and setters over this shared state. Several helpers replace a
 * MemoryData slot with a DisjointedMemData when a memory space is split into separate ranges.
 */
package com.microchip.mplab.mdbcore.RI4Tool;

import com.microchip.crownking.Pair;
import com.microchip.crownking.edc.Region;
import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.crownkingx.xMemoryPartition;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.BasicInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.MemInfo;
import com.microchip.mplab.libs.RI4ToolsController.MemoryTypes;
import com.microchip.mplab.libs.toolpacksupport.interfaces.ToolPackRelease;
import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.logger.logqueue.LogQueue;
import com.microchip.mplab.logger.logqueue.MplabLogQueueFactory;
import com.microchip.mplab.mdbcore.RI4Tool.data.helpers.DisjointedMemData;
import com.microchip.mplab.mdbcore.RI4Tool.data.helpers.MemData;
import com.microchip.mplab.mdbcore.RI4Tool.debuggermodules.DebuggerModuleInterface;
import com.microchip.mplab.mdbcore.RI4Tool.families.RI4FamilyInterface;
import com.microchip.mplab.mdbcore.RI4Tool.utils.FieldVal;
import com.microchip.mplab.mdbcore.RI4Tool.utils.LogAssist;
import com.microchip.mplab.mdbcore.RI4Tool.utils.MemoryRange;
import com.microchip.mplab.mdbcore.RealICETool.RIMessagesInterface;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.registerview.interfaces.RegisterViewProvider;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Set;
import org.w3c.dom.Node;
import static com.microchip.mplab.mdbcore.RI4Tool.RI4DataInterface.RI4MemTypes.*;
import com.microchip.crownking.edc.Power;
import com.microchip.crownking.edc.Programming;
import com.microchip.crownking.edc.RegisterMap;
import com.microchip.crownking.edc.SFR;
import com.microchip.mplab.crownkingx.xMemTraits;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.DeviceInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.RegInfo;
import com.microchip.mplab.mdbcore.ConfigBitsChecker.ConfigBitsCheckerInterface;
import com.microchip.mplab.mdbcore.ConfigBitsChecker.ConfigFieldInfo;
import com.microchip.mplab.mdbcore.RI4Tool.data.helpers.BackupCfgsHandler;
import com.microchip.mplab.mdbcore.RI4Tool.data.helpers.BootConfigDataHandler;
import com.microchip.mplab.mdbcore.RI4Tool.data.helpers.DataBoundaryHelper;
import com.microchip.mplab.mdbcore.RI4Tool.data.helpers.RangeOffset;
import com.microchip.mplab.mdbcore.RI4Tool.utils.HelpfulMethods;
import com.microchip.mplab.mdbcore.RealICETool.utils.BitInfo;
import com.microchip.mplab.mdbcore.RealICETool.utils.XMLHelpers;
import com.microchip.mplab.mdbcore.TargetMemoryTransferMgr.MemoryTransfer;
import com.microchip.mplab.mdbcore.memory.ComponentMemory;
import com.microchip.mplab.mdbcore.memory.MemoryModel;
import com.microchip.mplab.mdbcore.memory.memorytypes.NMMR;
import com.microchip.mplab.mdbcore.memory.memorytypes.ProgramMemory;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;
import com.microchip.crownking.edc.Bitfield;
import com.microchip.mplab.crownkingx.xRegion;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.FieldInfo;
import com.microchip.mplab.mdbcore.RI4Tool.data.helpers.AdjustPointHandler;
import com.microchip.mplab.mdbcore.RI4Tool.families.RI4ClassicMidrangeFamily;
import com.microchip.mplab.mdbcore.RI4Tool.families.RI4Family;
import com.microchip.mplab.mdbcore.RI4Tool.toolxml.XmlInfo;
import com.microchip.mplab.mdbcore.RI4Tool.utils.NameRegInfo;
import java.util.Arrays;
import java.util.Optional;
import javax.xml.parsers.ParserConfigurationException;
import com.microchip.crownking.edc.DCR;
import com.microchip.crownking.edc.Option;
import com.microchip.crownking.edc.PIC;
import com.microchip.crownking.edc.edcDendron;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.ToolInfo;
import com.microchip.mplab.mdbcore.ConfigBitsChecker.FieldSetting;
import com.microchip.mplab.mdbcore.memory.MultiPartition;
import com.microchip.mplab.mdbcore.memory.memorytypes.ConfigurationBits;
import com.microchip.crownking.edc.AC;
import com.microchip.crownking.mplabinfo.DeviceSupport;
import com.microchip.mplab.libs.MPLABDocumentLocator.MPLABDocumentLocator;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.HeaderInfo;
import com.microchip.mplab.mdbcore.RI4Tool.toolxml.ToolXMLParser;
import com.microchip.mplab.mdbcore.RealICETool.RIVer;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ISymbol;
import com.microchip.mplab.mdbcore.memory.memorytypes.BootMemory;
import com.microchip.mplab.mdbcore.registerview.interfaces.SFRegister;
import com.microchip.mplab.mdbcore.translator.interfaces.ITranslator;
import java.io.InputStream;
import org.w3c.dom.Document;
import com.microchip.mplab.mdbcore.RI4Tool.utils.RI4MemoryWriteInfo;
import java.util.Collection;
import org.openide.util.Exceptions;
import com.microchip.mplab.mdbcore.RI4Tool.opt.ProgramSpeedSelections;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIUsefulFunctions;
import java.util.Properties;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4InitInterface;
import com.microchip.mplab.libs.atmelice.device.DeviceInfoFactory;
import com.microchip.mplab.libs.atmelice.device.DeviceQuery;
import com.microchip.mplab.libs.atmelice.device.atdf.ProgDbgInterfaceType;
import com.microchip.mplab.libs.atmelice.implementations.InterfaceSpeed;
import com.microchip.mplab.mdbcore.RI4Tool.opt.RI4ToolpackCapabilityProvider;
import com.microchip.mplab.mdbcore.RI4Tool.utils.MemRegionAndData;
import com.microchip.mplab.mdbcore.usedmemoryutil.MemoryRegion;
import java.util.Collections;
import java.util.Objects;
import java.util.stream.Collectors;
import com.microchip.mplab.libs.atmelice.device.DeviceContextFactory;
import com.microchip.mplab.libs.atmelice.device.atdf.AvrToolsDeviceFileType;
import com.microchip.mplab.mdbcore.RI4Tool.utils.RI4ToolInfo;
import com.microchip.mplab.mdbcore.RealICETool.RIDocLocator;
import com.microchip.mplab.open.util.pathretrieval.PathRetrieval;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import org.openide.util.Utilities;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.OperationInfo;
import com.microchip.mplab.mdbcore.RI4Tool.controllerstack.ControllerStackManager;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

/**
 * Implements RI4DataInterface; the program, control point, debug, run loop and connection handlers
 * are attached through setters and share this one instance.
 */
public class RI4Data implements RI4DataInterface
{
	protected Assembly Asmbly;
	protected RIMessagesInterface Msgs;
	/**
	 * Device name, also used for name-based checks such as PIC32MZ parts with W, the PIC18F field
	 * exclusions, the two named FPGA devices for simultaneous debug and the interface speed
	 * fallback.
	 */
	protected String DevName;
	/**
	 * Header name; empty means no header is used, which is what IsHeaderBeingUsed tests.
	 */
	String HdrName = "";
	String PluginBoardName = "";
	/**
	 * One entry per RI4MemTypes value, indexed by ordinal. A slot may later be swapped for a
	 * DisjointedMemData (program, config, boot config, FBOOT, OTP config), so fetch it through
	 * GetMemData rather than keeping an old reference.
	 */
	protected MemData[] MemoryData;

	/**
	 * Device description read by nearly every method here.
	 */
	protected xPIC ExPic;
	/**
	 * Set in GetDeviceInfo when the device maps any partition IDs. It gates GetBuildInfo's
	 * dual-panel check, the BTMODE handling in GetConfigInfo and both single-partition copies.
	 */
	boolean SupportsDualPanelMode = false;

    /**
     * Background debug enable fields found by processCfgField; Init only logs when the list stays
     * empty, and GetDebugBitInfo hands out a copy.
     */
    protected ArrayList<FieldVal> BackBugInfo = new ArrayList<>();

	/**
	 * Snapshot of the MemInfo array and of MemoryData with the device viewed as one partition;
	 * both stay null unless SupportsDualPanelMode is true.
	 */
	MemInfo[] SinglePartitionMIs;
	protected MemData[] SinglePartitionMemoryData;
	/**
	 * Family hooks that adjust addresses, boundaries and masks; Init stores the same object here
	 * and in Family_2.
	 */
	protected RI4FamilyInterface Family;
	protected DebuggerModuleInterface DebugMod;
	/**
	 * Resolves register names for GetRegisterAddr; may be null when the assembly's lookup has no
	 * provider.
	 */
	protected RegisterViewProvider registerViewProvider = null;

	protected RI4ControllerExceptionHandler RI4ExHandler;
	/**
	 * Family, subfamily and ATDF architecture taken from the device in the constructor;
	 * GetDeviceInfo refreshes the subfamily.
	 */
	protected FamilyDefinitions.Family xPICFamily;
    protected FamilyDefinitions.SubFamily sFamily;
	protected String atdfArchitecture;
	/**
	 * Program and control point handlers attached by the controller and reached by others through
	 * this object.
	 */
	protected ProgramHandler PgmHndlr;
	protected ControlPointHandler CPHdnlr;
	

	/**
	 * Pin configuration and resistor values sent to the tool. These defaults (pull-down, 4700 ohm)
	 * stand until SetToolProperties reads the project options, where the resistor is given in
	 * kilohms and multiplied by 1000.
	 */
	protected PGCPGDConfig PGCCfg = PGCPGDConfig.PullDown;
	protected PGCPGDConfig PGDCfg = PGCPGDConfig.PullDown;
	int PGCResistorValue = 4700;
	int PGDResistorValue = 4700;
	/**
	 * Basic controller info; the constructor hands it the debug log queue.
	 */
	protected BasicInfo BasInfo = new BasicInfo();
	
	/**
	 * Log helper built in the constructor on the same queue as BasInfo.
	 */
	protected LogAssist LA;
	   
	protected ToolPackRelease toolPackRelease;
        /**
         * Log queue writing to debugtool.txt in the project directory, shared with LogAssist and
         * BasInfo.
         */
        protected LogQueue lQueueProvider;
	/**
	 * Names the system property that GetScriptsStream reads, by the same literal text, to load a
	 * scripts file from disk.
	 */
	private static final String ICD4SCRIPTSXML_PROPERTY_NAME = "icd4.scripts.xml";
	
	/**
	 * Captures the assembly's device identity and allocates the MemoryData table; nothing is read
	 * from the device description yet, which waits for Init. Any failure here, including a missing
	 * device on the assembly, is reported as a MAJOR RIExceptions carrying only the localized
	 * FAILED_INITING_DATABASE text, so the underlying cause is not passed on.
	 */
	public RI4Data(RIMessagesInterface msgs,Assembly a) throws RIExceptions
	{
		    try
            {
            // The log file sits in the project's directory as resolved by the log queue factory,
            // under the fixed name debugtool.txt.
            lQueueProvider=MplabLogQueueFactory.getProvider(Paths.get(MplabLogQueueFactory.getMPLABXProjectDirectory(a.GetDirectory())+"/debugtool.txt"));
               
            BasInfo.setLogQueue(lQueueProvider);
			
			DevName = a.GetDeviceName();
			Msgs = msgs;
			Asmbly = a;
                        toolPackRelease = Asmbly.GetToolPackRelease();
			HdrName = a.GetHeaderName();
			ExPic = a.GetDevice();
			xPICFamily = ExPic.getFamily();
                        sFamily=ExPic.getSubFamily();
			atdfArchitecture = ExPic.getArchitecture();
			int i;
			// One MemData per enum constant, so MemoryData[t.ordinal()] is valid for every type.
			// Each starts unselected for programming and tagged with its own type, so later clones
			// and copies keep it.
			int Size = RI4MemTypes.values().length;
			MemoryData = new MemData[Size];
			
			for (i = 0; i < Size; i++)
			{
				MemoryData[i] = new MemData();
				MemoryData[i].MemSelected4Pgm = false;
				MemoryData[i].type = RI4MemTypes.values()[i];
			}
			
			// The lookup may return null; GetRegisterAddr checks for that before resolving names.
			registerViewProvider = a.getLookup().lookup(RegisterViewProvider.class);		
			PluginBoardName = a.GetPluginBoardName();
		
			// The exception handler and log helper are built last because both use values set
			// above, this instance and the log queue.
			RI4ExHandler = new RI4ControllerExceptionHandler(this);
			LA=new LogAssist(Msgs,lQueueProvider);
            }
		    catch (Exception Ex){
		        throw new RIExceptions(msgs.GetString("FAILED_INITING_DATABASE"),RIExceptions.Type.MAJOR);
            }

	}
	
	/**
	 * Order here is required. The family must be stored before GetToolXMLData, which passes the
	 * programmer type to Family_2, and GetToolXMLData must finish before GetDeviceInfo, which
	 * hands controllerProgrammerType to the family's boundary adjustments. GetDeviceInfo in turn
	 * fills CfgRequiredBits and CfgBlankVals before GetPCInfo copies them into DevInfo. Any step
	 * can throw RIExceptions and abort the rest.
	 */
	public void Init(RI4FamilyInterface RFamily, int vid, int pid) throws RIExceptions
	{
	        // Both fields receive the same object; some methods read Family and others Family_2.
	        Family=Family_2=RFamily;
		setToolVID(vid);
		setToolPID(pid);
		getPhysicalMemoryMakeup();
		GetToolXMLData();
		GetDeviceInfo();
		
		GetPCInfo();
		// Only logged, not an error: devices without a recognised background debug field simply
		// leave BackBugInfo empty.
		if(BackBugInfo.isEmpty())
		    MPLABLogger.mplog.fine("RI4Level2Error:No backbug bit found");
	}
	
	public void SetDebuggerModule(DebuggerModuleInterface DbgrInt)
	{
		DebugMod = DbgrInt;
	}	
	
	@Override
	public ProgramHandler GetProgramHandler()
	{
		return PgmHndlr;
	}
	
	@Override
	public void SetProgramHandler(ProgramHandler PH)
	{
		PgmHndlr = PH;
	}
	
	@Override
	public ControlPointHandler GetControlPointHandler()
	{
		return CPHdnlr;
	}
	
	@Override
	public void SetControlPointHandler(ControlPointHandler CPH)
	{
		CPHdnlr = CPH;
	}
	
	@Override
	public PGCPGDConfig GetPGCConfiguration()
	{
		return PGCCfg;
	}
	
	@Override
	public PGCPGDConfig GetPGDConfiguration()
	{
		return PGDCfg;
	}
	
	@Override
	public int GetPGCResistorValue()
	{
		return PGCResistorValue;
	}
	
	@Override
	public int GetPGDResistorValue()
	{
		return PGDResistorValue;
	}
	
	/**
	 * Builds the copies used when a dual-panel-capable device runs as one panel. Each MemInfo and
	 * MemData is copied, then the second panel's program and config entries get EndAddress 0 and
	 * the first program and config ranges are widened to the whole single partition. Partition
	 * ranges end exclusively, so one is subtracted: an instruction range of (0x0, 0x15800) gives
	 * Start 0x0 and End 0x157FF. It runs from GetDeviceInfo after GetConfigInfo, so the FBOOT
	 * entry taken at the end already reflects any BTMODE field.
	 */
	public void GetSinglePartitionDeviceInfo(xPIC pic, MemInfo[] MIs) throws RIExceptions
	{
            if(!SupportsDualPanelMode) return;
            int i=0;

            // Copies rather than references, so later edits to MemoryData or the live MemInfo
            // array do not reach the single-partition view.
            SinglePartitionMIs = new MemInfo[MIs.length];
            SinglePartitionMemoryData = new MemData[MemoryData.length];
            for(MemInfo MI:MIs){
                SinglePartitionMIs[i++] = MI.Copy();
            }
            i=0;
            for(MemData MD:MemoryData){
                SinglePartitionMemoryData[i++] = MD.Clone();
            }

            // Clears the second panel's end addresses in the single-partition view.
            SinglePartitionMemoryData[RI4DataInterface.RI4MemTypes.RI_PGM2.ordinal()].EndAddress = 0;
            SinglePartitionMemoryData[RI4DataInterface.RI4MemTypes.RI_CFG2.ordinal()].EndAddress = 0;
            
            // Same partition choice as GetDeviceInfo's non-dual path: the partition named only,
            // else the main one.
            xMemoryPartition MP = (xMemoryPartition)pic.getIDOntoPartition().get("only");
            if (MP == null) // didn't find "only"
            {
                MP = pic.getMainPartition();
            }
            Pair<Long, Long> range = MP.getInstRange();
            SinglePartitionMemoryData[RI4DataInterface.RI4MemTypes.RI_PGM.ordinal()].StartAddress = range.first;
            SinglePartitionMemoryData[RI4DataInterface.RI4MemTypes.RI_PGM.ordinal()].EndAddress = range.second - 1;
            SinglePartitionMIs[MemoryTypes.Type.Pgm.ordinal()].setStartAddr(range.first);
            SinglePartitionMIs[MemoryTypes.Type.Pgm.ordinal()].setEndAddr(range.second - 1);

            range = MP.getDCRRange();
            SinglePartitionMemoryData[RI4DataInterface.RI4MemTypes.RI_CFG.ordinal()].StartAddress = range.first;
            SinglePartitionMemoryData[RI4DataInterface.RI4MemTypes.RI_CFG.ordinal()].EndAddress = range.second - 1;
            SinglePartitionMIs[MemoryTypes.Type.Cfg.ordinal()].setStartAddr(range.first);
            SinglePartitionMIs[MemoryTypes.Type.Cfg.ordinal()].setEndAddr(range.second - 1);

            SinglePartitionMemoryData[RI4DataInterface.RI4MemTypes.RI_FBOOT.ordinal()] = MemoryData[RI4DataInterface.RI4MemTypes.RI_FBOOT.ordinal()].Clone();
	}

    /**
     * Replaces MemoryData[mDataIndex] with a new DisjointedMemData and adds one inclusive range
     * per non-OTP DCR region of the given partition, tagged with the region ID; a region whose ID
     * ends with the family's backup suffix is flagged as a backup. When getMainPartition is true,
     * DCR regions of the main partition named in the family's set are added too, but only when the
     * existing ranges give no region ID for them. Must run after the family is set, since it asks
     * it for the suffix, boundary and region names.
     */
    protected void getDisjointedConfgRanges(int mDataIndex, xMemoryPartition partition, boolean getMainPartition) {
        int regionSize = partition.getDCRRegions().size();
         DisjointedMemData memDatas = new DisjointedMemData();
         MemoryData[mDataIndex] = memDatas;
         String backupSuffix=Family.getConfigBackupSuffix();
         for(int num =0; num<regionSize;num++){
             Region dcrRegion = new Region(partition.getDCRRegions().get(num));
             // OTP regions are not added as configuration ranges
             if (!dcrRegion.isOTP()) {
                 // Region ends are exclusive, so one is subtracted: a region from 0x300000 to
                 // 0x300010 becomes the range 0x300000..0x30000F.
                 MemoryRange memRange = new MemoryRange(dcrRegion.getRealBeginAddr(), dcrRegion.getRealEndAddr() - 1, RI4DataInterface.RI4MemTypes.RI_CFG, false, true, false);
                 String id = dcrRegion.getID();
                 // An empty suffix means the family has no backup configs, so nothing is flagged.
                 if (!backupSuffix.isEmpty() && id.endsWith(backupSuffix)) {
                     memRange.isBackup = true;
                 }
                 memDatas.addNewRange(memRange,id);
                 // Recomputed for each kept region; the value depends only on the partition's
                 // config sector page size, with the RI_CFG entry's current boundary as the
                 // fallback, and is then passed through the family.
                 MemoryData[mDataIndex].PgmBoundary = Family.getConfigBoundary(getPageSize(partition, RI4DataInterface.RI4MemTypes.RI_CFG, MemoryData[RI4DataInterface.RI4MemTypes.RI_CFG.ordinal()].PgmBoundary));
             }
         }
         if(getMainPartition){
             //if it is empty - the main partition isn't interesting.
             Set<String> MainRegions= Family.getMainPartitionConfigRegions();
             if(!MainRegions.isEmpty()){
                 regionSize = ExPic.getMainPartition().getDCRRegions().size();
                 for(int num =0; num<regionSize;num++){
                     Region dcrRegion = new Region(ExPic.getMainPartition().getDCRRegions().get(num));
                     if(MainRegions.contains(dcrRegion.getID())){
                         MemoryRange memRange = new MemoryRange(dcrRegion.getRealBeginAddr(), dcrRegion.getRealEndAddr() - 1, RI4DataInterface.RI4MemTypes.RI_CFG, false, true, false);
                         String id = dcrRegion.getID();
                         if (!backupSuffix.isEmpty() && id.endsWith(backupSuffix)) {
                             memRange.isBackup = true;
                         }
                         
                         // Skips a main-partition region when a range with a region ID already
                         // covers it, so the same region is not listed twice.
                         if(memDatas.getRegionId(memRange).isEmpty()){
                             memDatas.addNewRange(memRange,id);
                         }
                     }
                 }
             }
             
         }
    }

	/**
	 * Set by GetBuildInfo from a system property, the config bits checker or the program memory
	 * mode; decides which partitions GetDeviceInfo and GetConfigInfo read.
	 */
	boolean InDualPanelMode = false;

	protected boolean HasStackMem = false;
	/**
	 * Program memory range as found in GetDeviceInfo, before the family translates it; the end is
	 * recomputed when auxiliary memory is split off.
	 */
	protected long OriginalPgmMemStartAddr;
    protected long OriginalPgmMemEndAddr;
	protected boolean HasFlashMem = false;
	protected boolean HasDataFlashMem = false;
	
	protected boolean UserIDIsOTP = false;
	
	/**
	 * Shadow register remaps from NMMR locations to their SFR addresses, and the visibility bit
	 * for each shadow address, both filled in GetDeviceInfo.
	 */
	protected ArrayList<MemoryTransfer> ShadowRegRemaps = new ArrayList<MemoryTransfer>();
	protected Map<Long, BitInfo> ShadowBits = new HashMap<Long, BitInfo>();

	/**
	 * Device ID value, mask and address from the main partition.
	 */
	protected FieldVal DevIdInfo;
	/**
	 * Slave core debug bits from the config bits checker; GetSlaveDebugBitsInfo turns them into
	 * the values to write.
	 */
	protected ArrayList<FieldVal> SlaveBKBugBits = new ArrayList<FieldVal>();

	/**
	 * Device ID value to revision list text, read from DEVIDToRev entries; SetIDRevsionName looks
	 * up a read ID here.
	 */
	protected Map<Long, String> IdRevisions = new TreeMap<Long, String>();
  // These were collected from the .pic files
	boolean HasRevisionId = false;

	protected boolean SupportsHighVoltageMclr = false;
	/**
	 * Voltage limits start at Float.MAX_VALUE and are replaced when the device has power data;
	 * GetDeviceInfo then moves ToolPowerLevel to the default VDD if it lies outside the limits.
	 */
	protected float DefaultVDDVoltage = 0;
	protected float VddMin = Float.MAX_VALUE;
	protected float VddMax = Float.MAX_VALUE;
	protected boolean HighVoltagePart = false;
	/**
	 * Hardware breakpoint count; stays 1 unless the device or the emu file supplies one, and
	 * NumBPsInvalid marks that the device did not.
	 */
	protected int NumHWBps = 1;
	protected float ToolPowerLevel = 0;

	boolean HasVPPFirst = false;
	/**
	 * Programmer type from the tool XML, passed to the family's boundary adjustments.
	 */
	protected String controllerProgrammerType = "";

	/**
	 * CanUseLVP reflects the device's LVP support; UseLVP is the choice, defaulted in
	 * GetDeviceInfo and overridden by SetToolProperties.
	 */
	protected boolean UseLVP = false;
	protected boolean CanUseLVP = false;

	protected DeviceInfo DevInfo = new DeviceInfo();

	/**
	 * WORM hole range, inclusive, when the program partition has one.
	 */
	protected boolean HasWormMemory = false;
	protected long WormStartAddr;
	protected long WormEndAddr;

	/**
	 * Voltage below which DevInfo is told to use row erase; 0 turns that off.
	 */
	protected float LVPThreshold = 0;
	/**
	 * Erase block size, made equal to or larger than the program boundary in GetDeviceInfo.
	 */
	protected int EraseLatches = 0;
	/**
	 * Hex start-end text of the EE and data flash ranges, such as f000-f0ff, returned by
	 * GetMemRangesString.
	 */
	protected String EEDataMemRangeString = "";
	protected String DataFlashMemRangeString = "";

	boolean NumBPsInvalid = false;

	/**
	 * IsSlave comes from the device being a slave core, IsMaster from it naming slave cores; a
	 * core can have neither.
	 */
	boolean IsSlave = false;
	boolean IsMaster = false;

	/**
	 * Null unless the main partition has ICSP write-inhibit memory, so callers of getWriteLockInfo
	 * must allow for null.
	 */
	ArrayList<FieldVal> writeLockInfo = null;
	/**
	 * Set by GetBuildInfo when the device allows dual panel but no panel setting is found; picks
	 * how the second program range is read.
	 */
	protected boolean getDualPanelRangesTheNewWay = false;
	/**
	 * Address offsets for file register regions that carry a virtual program offset.
	 */
	protected List<RangeOffset> programmingRangeOffsets = new ArrayList<RangeOffset>();
	/**
	 * Config backup data gathered at the end of GetDeviceInfo and used by getConfigBackupInfo.
	 */
	protected Map<Long, Pair<Long, String>> cfgBackups = null;

	/**
	 * Walks the device description and fills MemoryData, a fresh MemInfo array, the configuration
	 * masks and DevInfo. Program memory is read first because boot, RWW, test, calibration and aux
	 * entries copy its word size, boundary and blank value. After the memory spaces come device
	 * ID, revisions, power, breakpoints, programming data, config fields, single-partition copies,
	 * pins, LVP, slave debug bits, the PC address, SFR and NMMR data and config backups. Any
	 * exception is rethrown as a MAJOR RIExceptions with its localized message appended.
	 */
	protected void GetDeviceInfo() throws RIExceptions {
		try {
			// Every MemInfo starts as absent; each section below marks its own type as existing
			// only when the device has it.
			MemInfo[] MIs = new MemInfo[MemoryTypes.Type.values().length];
			for (int x = 0; x < MIs.length; x++) {
				MIs[x] = new MemInfo();
				MIs[x].setExists(false);
			}

			xPIC PI = ExPic;
			MemoryModel PgmMemory = (MemoryModel) Asmbly.getLookup().lookup(ProgramMemory.class);
			xMemoryPartition MP, TempPartition = null;
			Pair<Long, Long> range = null;
			int Iters = 0;
			ComponentMemory PgmMem = null;
			ComponentMemory AuxMem = null;
			long AuxMemResetVectorSize = 0;
			xMemTraits MemT = PI.getMemTraits();
			MemT.getConfigWORMWordTraits();
			xMemTraits.WordTraits CFGTraits = MemT.getConfigFuseWordTraits();
			xMemTraits.WordTraits TestTraits = MemT.getTestWordTraits();
			xMemTraits.WordTraits UserIDTraits = MemT.getUserIDWordTraits();
			xMemTraits.WordTraits UserOTPTraits = MemT.getUserOTPWordTraits();
			xMemTraits.WordTraits EETraits = MemT.getEEDataWordTraits();
			xMemTraits.WordTraits PgmTraits = MemT.getCodeWordTraits();
			xMemTraits.WordTraits GPRTraits = MemT.getFileRegsWordTraits();
			xMemTraits.WordTraits NMMRTraits = MemT.getNMMRWordTraits();
			xMemTraits.WordTraits FlashTraits = MemT.getFlashDataWordTraits();
			xMemTraits.WordTraits EmulTraits = MemT.getEmulRegsWordTraits();
			xMemTraits.WordTraits DataFlashTraits = MemT.getDataFlashWordTraits();
			xMemTraits.WordTraits CalTraits = MemT.getCalDataWordTraits();
			xMemTraits.WordTraits PeriphTraits = MemT.getPeriphWordTraits();
			xMemTraits.WordTraits uniqueIdTraits = MemT.getUniqueIDWordTraits();
			xMemTraits.WordTraits cfgOtpTraits = MemT.getConfigFuseOTPWordTraits();
			XMLHelpers XMH = new XMLHelpers();
			HelpfulMethods HM = new HelpfulMethods();
			DataBoundaryHelper dbh = new DataBoundaryHelper(Family);

			// Slave and master flags are read independently of each other.
			IsSlave = PI.isSlaveCore();
			if (!PI.getSlaveCoreNames().isEmpty()) {
				IsMaster = true;
			}

			sFamily = PI.getSubFamily();

			// Any named partition means the part can run in dual-panel mode; this must be known
			// before GetBuildInfo below.
			if (!PI.getIDOntoPartition().isEmpty()) {
				SupportsDualPanelMode = true;
			}

			if (PI.getMemTraits().hasHWStack()) {
				HasStackMem = true;
			}

			// Must run here: it reads SupportsDualPanelMode just set and decides InDualPanelMode,
			// which picks the partition read next.
			GetBuildInfo();

			// Get Program Memory
			if (InDualPanelMode) {
				MP = (xMemoryPartition) PI.getIDOntoPartition().get("first");
			} else {
				MP = (xMemoryPartition) PI.getIDOntoPartition().get("only");
				if (MP == null) {
					MP = PI.getMainPartition();
				}

				// Auxiliary memory is only split out when the partition reports an aux code range
				// and a program memory model exists. The model's component memories are taken by
				// position: the first is main program memory, the second aux memory, and the size
				// of a third, less one, extends the aux range.
				if (PgmMemory != null && MP.getAuxCodeRange().second != 0) {
					Iterator MemIter = PgmMemory.GetComponentMemories().iterator();
					while (MemIter.hasNext()) {
						++Iters;
						ComponentMemory Temp = (ComponentMemory) MemIter.next();
						if (Iters == 1) {
							PgmMem = Temp;
						}

						if (Iters == 2) {
							AuxMem = Temp;
						}

						if (Iters == 3) {
							AuxMemResetVectorSize = Temp.Size() - 1;
						}
					}
				}
			}

			// WORM memory
			if (HasWormMemory = MP.hasWORM()) {
				range = MP.getWORMHoleRange();
				WormStartAddr = range.first;
				// Partition ranges end exclusively, so one is subtracted for the inclusive end
				// kept here.
				WormEndAddr = range.second - 1;
			}

			// May replace the RI_PGM slot with a DisjointedMemData holding every executable
			// region. The pair it returns has EndAddress + 1 as its second value, so the
			// subtraction below gives the inclusive end back. A null range or a zero end skips the
			// whole program block, including the second panel.
			range = getPGMMemDataRange(MP, MIs);
			if (range != null && range.second != 0) {
				MemoryData[RI_PGM.ordinal()].StartAddress = range.first;
				OriginalPgmMemStartAddr = range.first;
				MemoryData[RI_PGM.ordinal()].EndAddress = range.second - 1;
				OriginalPgmMemEndAddr = range.second - 1;
				// Word size and address increment go through the family first; bytes per address
				// is their quotient, so 4-byte words with an increment of 2 give 2.
				long wordSize = Family.getWordSize(PgmTraits.getWordSize());
				MemoryData[RI_PGM.ordinal()].bytesPerWord = (byte) wordSize;
				long addrInc = Family.getAddrInc(PgmTraits.getAddrInc());
				MemoryData[RI_PGM.ordinal()].AddrInc = (int) addrInc;
				MemoryData[RI_PGM.ordinal()].bytesPerAddr = (byte) (wordSize / addrInc);
				// The family may translate the start and end; the OriginalPgmMem fields keep the
				// untranslated values.
				long startAddr = Family.getStartAddr(MemoryData[RI_PGM.ordinal()].StartAddress);
				MemoryData[RI_PGM.ordinal()].StartAddress = startAddr;
				long endAddr = Family.getEndAddr(MemoryData[RI_PGM.ordinal()].EndAddress);
				MemoryData[RI_PGM.ordinal()].EndAddress = endAddr;
				MemoryData[RI_PGM.ordinal()].PgmBoundary = dbh.determinePgmMemBoundary(PI, MP, Msgs.GetString("NO_PGM_MEM_BOUNDARY"));
				
				// Erase size and program boundary are made equal to the larger of the two: a
				// boundary of 128 with an erase size of 1024 gives both 1024. The family then
				// adjusts each one separately for this device and programmer type.
				EraseLatches = determineEraseBoundary(PI, MP);
				
				if (EraseLatches > MemoryData[RI_PGM.ordinal()].PgmBoundary) {
					MemoryData[RI_PGM.ordinal()].PgmBoundary = EraseLatches;
				} else if (MemoryData[RI_PGM.ordinal()].PgmBoundary > EraseLatches) {
					EraseLatches = MemoryData[RI_PGM.ordinal()].PgmBoundary;
				}

				MemoryData[RI_PGM.ordinal()].PgmBoundary = Family.getAdjustedPgmMemBoundary(DevName, MemoryData[RI_PGM.ordinal()].PgmBoundary, controllerProgrammerType);
				EraseLatches = Family.getAdjustedPgmMemEraseBoundary(DevName, EraseLatches, controllerProgrammerType);

				MemoryData[RI_PGM.ordinal()].FriendlyName = Msgs.GetString("PROGRAM_MEMORY");
				MIs[MemoryTypes.Type.Pgm.ordinal()].setExists(true);
				MIs[MemoryTypes.Type.Pgm.ordinal()].setStartAddr(MemoryData[RI_PGM.ordinal()].StartAddress);
				MIs[MemoryTypes.Type.Pgm.ordinal()].setEndAddr(MemoryData[RI_PGM.ordinal()].EndAddress);
				MIs[MemoryTypes.Type.Pgm.ordinal()].setRowSize(MemoryData[RI_PGM.ordinal()].PgmBoundary);
				MIs[MemoryTypes.Type.Pgm.ordinal()].setWidthProgram(MemoryData[RI_PGM.ordinal()].bytesPerWord);
				MIs[MemoryTypes.Type.Pgm.ordinal()].setAddrInc(MemoryData[RI_PGM.ordinal()].AddrInc);
				MIs[MemoryTypes.Type.Pgm.ordinal()].setMask((int) PgmTraits.getImplMask());

				// The value is parsed as hex after dropping its first two characters, which
				// expects a 0x prefix.
				String Val = XMH.GetNodeAttributeText("/PIC/ArchDef/MemTraits/", "edc:wordinit", PI);
				if (Val == null) {
					// Fall back to the wordinit value stored in CodeMemTraits
					Val = XMH.GetNodeAttributeText("/PIC/ArchDef/MemTraits/CodeMemTraits", "edc:wordinit", PI);
				}
				if (Val != null) {
					MemoryData[RI_PGM.ordinal()].BlankValue = Long.parseLong(Val.substring(2), 16);
					MIs[MemoryTypes.Type.Pgm.ordinal()].setBlankValue((int) MemoryData[RI_PGM.ordinal()].BlankValue);
				}

				// With aux memory, component sizes are in bytes and are divided by bytes per
				// address. Aux base 0x7FC000, aux size 0x3000 and 2 bytes per address give 0x1800
				// addresses; a third component of size 4 adds 3, so the aux end is 0x7FC000 +
				// 0x1800 + 3 - 1 = 0x7FD802. Program memory's end is recomputed the same way from
				// the first component and replaces the value set above.
				if (AuxMem != null) {
					long BaseAddr, Bytes;
					BaseAddr = AuxMem.BaseAddress();
					Bytes = MemoryData[RI_PGM.ordinal()].bytesPerAddr;
					MemoryData[RI_AUX.ordinal()].StartAddress = BaseAddr;
					MemoryData[RI_AUX.ordinal()].EndAddress = BaseAddr + (AuxMem.Size() / Bytes) + AuxMemResetVectorSize - 1;

					BaseAddr = MemoryData[RI_PGM.ordinal()].StartAddress;
					OriginalPgmMemEndAddr = BaseAddr + (PgmMem.Size() / Bytes) - 1;
					MemoryData[RI_PGM.ordinal()].EndAddress = OriginalPgmMemEndAddr;

					MemoryData[RI_AUX.ordinal()].PgmBoundary = MemoryData[RI_PGM.ordinal()].PgmBoundary;
					MemoryData[RI_AUX.ordinal()].bytesPerAddr = MemoryData[RI_PGM.ordinal()].bytesPerAddr;
					MemoryData[RI_AUX.ordinal()].bytesPerWord = MemoryData[RI_PGM.ordinal()].bytesPerWord;
				}

				// Second program panel in dual panel mode
				if (InDualPanelMode) {
					if (getDualPanelRangesTheNewWay) {
						range = PI.getProgramSubSpaceRangeByID("second");
					} else {
						MP = (xMemoryPartition) PI.getIDOntoPartition().get("second");
						range = MP.getInstRange();
					}

					MemoryData[RI_PGM2.ordinal()].StartAddress = range.first;
					MemoryData[RI_PGM2.ordinal()].EndAddress = range.second - 1;
					MemoryData[RI_PGM2.ordinal()].bytesPerWord = (byte) PgmTraits.getWordSize();
					MemoryData[RI_PGM2.ordinal()].bytesPerAddr = (byte) (PgmTraits.getWordSize() / PgmTraits.getAddrInc());
					MemoryData[RI_PGM2.ordinal()].AddrInc = (int) PgmTraits.getAddrInc();
					MemoryData[RI_PGM2.ordinal()].PgmBoundary = MemoryData[RI_PGM.ordinal()].PgmBoundary;
					MemoryData[RI_PGM2.ordinal()].BlankValue = MemoryData[RI_PGM.ordinal()].BlankValue;
					MemoryData[RI_PGM2.ordinal()].FriendlyName = Msgs.GetString("PROGRAM_MEMORY");
					MemoryData[RI_PGM2.ordinal()].type = RI_PGM2;
				}
			}

			// From here on, reads use the main partition, except in the config section, which
			// chooses its own.
			MP = PI.getMainPartition();

			// Two fixed entries with an all-ones mask, one at the start of the write-inhibit range
			// and one at its last word (end minus bytes per word); getWriteLockInfo returns them.
			if (MP.hasICSPWriteInhibitMemory()) {
				
				writeLockInfo = new ArrayList<FieldVal>();
				int bytesPerWord = MemoryData[RI_PGM.ordinal()].bytesPerWord;
				Pair<Long, Long> writeInhibitRange = MP.getICSPWriteInhibitRange();
				writeLockInfo.add(new FieldVal(0x6D63L, -1L, writeInhibitRange.first));
				writeLockInfo.add(new FieldVal(0x6870L, -1L, 
						writeInhibitRange.second - bytesPerWord));
			}
			
			// Get Calibration Memory
			if (MP.hasCalibrationMemory()) {
				// Skipped when the device has calibration memory but no calibration traits; the
				// row size is borrowed from program memory.
				if (CalTraits != null) {
					range = MP.getCalibrationRange();
					MemoryData[RI_CAL.ordinal()].StartAddress = range.first;
					MemoryData[RI_CAL.ordinal()].EndAddress = range.second - 1;
					MemoryData[RI_CAL.ordinal()].bytesPerWord = (byte) CalTraits.getWordSize();
					MemoryData[RI_CAL.ordinal()].bytesPerAddr = (byte) (CalTraits.getWordSize() / CalTraits.getAddrInc());
					MemoryData[RI_CAL.ordinal()].AddrInc = (int) CalTraits.getAddrInc();

					MIs[MemoryTypes.Type.Calibration.ordinal()].setExists(true);
					MIs[MemoryTypes.Type.Calibration.ordinal()].setStartAddr(MemoryData[RI_CAL.ordinal()].StartAddress);
					MIs[MemoryTypes.Type.Calibration.ordinal()].setEndAddr(MemoryData[RI_CAL.ordinal()].EndAddress);
					MIs[MemoryTypes.Type.Calibration.ordinal()].setRowSize(MemoryData[RI_PGM.ordinal()].PgmBoundary);
					MIs[MemoryTypes.Type.Calibration.ordinal()].setWidthProgram(MemoryData[RI_CAL.ordinal()].bytesPerWord);
					MIs[MemoryTypes.Type.Calibration.ordinal()].setAddrInc(MemoryData[RI_CAL.ordinal()].AddrInc);
					MIs[MemoryTypes.Type.Calibration.ordinal()].setMask((int) CalTraits.getImplMask());
				}
			}

			// RWW (Read While Write) region
			if (MP.getIDOntoRegion().get("RWW") != null) {
				Node rwwNode = MP.getIDOntoRegion().get("RWW");
				Region rwwRegion = new Region(rwwNode);
				MemoryData[RI_RWW.ordinal()].StartAddress = rwwRegion.getBeginAddr();
				MemoryData[RI_RWW.ordinal()].EndAddress = rwwRegion.getEndAddr() - 1;
				MemoryData[RI_RWW.ordinal()].bytesPerWord = MemoryData[RI_PGM.ordinal()].bytesPerWord;
				MemoryData[RI_RWW.ordinal()].AddrInc = MemoryData[RI_PGM.ordinal()].AddrInc;
				MemoryData[RI_RWW.ordinal()].bytesPerAddr = MemoryData[RI_PGM.ordinal()].bytesPerAddr;
				MemoryData[RI_RWW.ordinal()].PgmBoundary = MemoryData[RI_PGM.ordinal()].PgmBoundary;
				MemoryData[RI_RWW.ordinal()].FriendlyName = Msgs.GetString("RWW_MEMORY");
				MemoryData[RI_RWW.ordinal()].SelectedPgmStartAddress = MemoryData[RI_RWW.ordinal()].StartAddress;
				MemoryData[RI_RWW.ordinal()].SelectedPgmEndAddress = MemoryData[RI_RWW.ordinal()].EndAddress;

				MIs[MemoryTypes.Type.RWW.ordinal()].setExists(true);
				MIs[MemoryTypes.Type.RWW.ordinal()].setStartAddr(MemoryData[RI_RWW.ordinal()].StartAddress);
				MIs[MemoryTypes.Type.RWW.ordinal()].setEndAddr(MemoryData[RI_RWW.ordinal()].EndAddress);
				MIs[MemoryTypes.Type.RWW.ordinal()].setRowSize(MemoryData[RI_RWW.ordinal()].PgmBoundary);
				MIs[MemoryTypes.Type.RWW.ordinal()].setWidthProgram(MemoryData[RI_RWW.ordinal()].bytesPerWord);
				MIs[MemoryTypes.Type.RWW.ordinal()].setAddrInc(MemoryData[RI_RWW.ordinal()].AddrInc);
				MIs[MemoryTypes.Type.RWW.ordinal()].setMask((int) PgmTraits.getImplMask());
			}

			// EE data needs both the region and its traits. The EE traits node is scanned for the
			// first attribute whose name contains magicoffset; its hex value, with any 0x removed,
			// becomes the MemInfo magic offset, which stays 0 when absent.
			if (MP.hasEEData()) {
				if (EETraits != null) {
					Node eeT = PI.walk(PI.getDoc(), "/PIC/ArchDef/MemTraits/EEDataMemTraits");
					long mOffset = 0;
					if (eeT != null) {
						NamedNodeMap atts = eeT.getAttributes();
						if (atts != null) {
							for (int y = 0; y < atts.getLength(); y++) {
								Node attr = atts.item(y);
								String name = attr.getNodeName();

								if (name.contains("magicoffset")) {
									String val = attr.getNodeValue().toLowerCase();
									val = val.replace("0x", "");
									mOffset = Integer.parseInt(val, 16);
									break;
								}
							}
						}
					}

					// The magic EE range is used, not a plain region range; its inclusive text
					// form, such as f000-f0ff, is kept for GetMemRangesString.
					range = MP.getMagicEEDataRange();
					MemoryData[RI_EE.ordinal()].StartAddress = range.first;
					MemoryData[RI_EE.ordinal()].EndAddress = range.second - 1;
					EEDataMemRangeString = String.format("%x-%x", range.first, range.second - 1);
					MemoryData[RI_EE.ordinal()].bytesPerWord = (byte) EETraits.getWordSize();
					MemoryData[RI_EE.ordinal()].bytesPerAddr = (byte) (EETraits.getWordSize() / EETraits.getAddrInc());
					MemoryData[RI_EE.ordinal()].AddrInc = (int) EETraits.getAddrInc();
					MemoryData[RI_EE.ordinal()].SelectedPgmStartAddress = MemoryData[RI_EE.ordinal()].StartAddress;
					MemoryData[RI_EE.ordinal()].SelectedPgmEndAddress = MemoryData[RI_EE.ordinal()].EndAddress;
					MemoryData[RI_EE.ordinal()].FriendlyName = Msgs.GetString("EEDATA_MEMORY");
					MemoryData[RI_EE.ordinal()].BlankValue = EETraits.getInitValue();
					MemoryData[RI_EE.ordinal()].type = RI4MemTypes.RI_EE;
					// The EE write boundary is the device's EE data latch count.
					MemoryData[RI_EE.ordinal()].PgmBoundary = (int) PI.getProgramming().getEedataLatches();

					MIs[MemoryTypes.Type.EEData.ordinal()].setExists(true);
					MIs[MemoryTypes.Type.EEData.ordinal()].setStartAddr(MemoryData[RI_EE.ordinal()].StartAddress);
					MIs[MemoryTypes.Type.EEData.ordinal()].setEndAddr(MemoryData[RI_EE.ordinal()].EndAddress);
					MIs[MemoryTypes.Type.EEData.ordinal()].setRowSize(MemoryData[RI_EE.ordinal()].PgmBoundary);
					MIs[MemoryTypes.Type.EEData.ordinal()].setWidthProgram(MemoryData[RI_EE.ordinal()].bytesPerWord);
					MIs[MemoryTypes.Type.EEData.ordinal()].setAddrInc(MemoryData[RI_EE.ordinal()].AddrInc);
					MIs[MemoryTypes.Type.EEData.ordinal()].setMask((int) EETraits.getImplMask());
					MIs[MemoryTypes.Type.EEData.ordinal()].setMagicOffset(mOffset);
					MIs[MemoryTypes.Type.EEData.ordinal()].setBlankValue((int) MemoryData[RI_EE.ordinal()].BlankValue);
				}
			}

			// Get flash data memory if present
			if (MP.hasFlashData()) {
				if (FlashTraits != null) {
					range = MP.getFlashDataRange();
					MemoryData[RI_FLASH_DATA.ordinal()].StartAddress = range.first;
					MemoryData[RI_FLASH_DATA.ordinal()].EndAddress = range.second - 1;
					MemoryData[RI_FLASH_DATA.ordinal()].bytesPerAddr = (byte) (FlashTraits.getWordSize() / FlashTraits.getAddrInc());
					MemoryData[RI_FLASH_DATA.ordinal()].bytesPerWord = (byte) FlashTraits.getWordSize();
					MemoryData[RI_FLASH_DATA.ordinal()].AddrInc = (int) FlashTraits.getAddrInc();
					MemoryData[RI_FLASH_DATA.ordinal()].SelectedPgmStartAddress = MemoryData[RI_FLASH_DATA.ordinal()].StartAddress;
					MemoryData[RI_FLASH_DATA.ordinal()].SelectedPgmEndAddress = MemoryData[RI_FLASH_DATA.ordinal()].EndAddress;
					MemoryData[RI_FLASH_DATA.ordinal()].FriendlyName = Msgs.GetString("FLASH_DATA_MEMORY");
					MemoryData[RI_FLASH_DATA.ordinal()].BlankValue = FlashTraits.getInitValue();
					MemoryData[RI_FLASH_DATA.ordinal()].type = RI4MemTypes.RI_FLASH_DATA;

					// Also chooses flash-data rather than EE timing and latch reads in the
					// programming section below.
					HasFlashMem = true;

					MIs[MemoryTypes.Type.FlashData.ordinal()].setExists(true);
					MIs[MemoryTypes.Type.FlashData.ordinal()].setStartAddr(MemoryData[RI_FLASH_DATA.ordinal()].StartAddress);
					MIs[MemoryTypes.Type.FlashData.ordinal()].setEndAddr(MemoryData[RI_FLASH_DATA.ordinal()].EndAddress);
					MIs[MemoryTypes.Type.FlashData.ordinal()].setRowSize(MemoryData[RI_FLASH_DATA.ordinal()].PgmBoundary);
					MIs[MemoryTypes.Type.FlashData.ordinal()].setWidthProgram(MemoryData[RI_FLASH_DATA.ordinal()].bytesPerWord);
					MIs[MemoryTypes.Type.FlashData.ordinal()].setAddrInc(MemoryData[RI_FLASH_DATA.ordinal()].AddrInc);
					MIs[MemoryTypes.Type.FlashData.ordinal()].setMask((int) FlashTraits.getImplMask());
					MIs[MemoryTypes.Type.FlashData.ordinal()].setBlankValue((int) MemoryData[RI_FLASH_DATA.ordinal()].BlankValue);
				}
			}

			// Data flash space is treated like EE: its boundary is the EE data latch count and its
			// range text feeds GetMemRangesString.
			if (MP.hasDataFlashSpace()) {
				if (DataFlashTraits != null) {
					range = MP.getDataFlashSpaceRange();
					MemoryData[RI_DATA_FLASH.ordinal()].StartAddress = range.first;
					MemoryData[RI_DATA_FLASH.ordinal()].EndAddress = range.second - 1;
					DataFlashMemRangeString = String.format("%x-%x", range.first, range.second - 1);
					MemoryData[RI_DATA_FLASH.ordinal()].bytesPerAddr = (byte) (DataFlashTraits.getWordSize() / DataFlashTraits.getAddrInc());
					MemoryData[RI_DATA_FLASH.ordinal()].bytesPerWord = (byte) DataFlashTraits.getWordSize();
					MemoryData[RI_DATA_FLASH.ordinal()].AddrInc = (int) DataFlashTraits.getAddrInc();
					MemoryData[RI_DATA_FLASH.ordinal()].SelectedPgmStartAddress = MemoryData[RI_DATA_FLASH.ordinal()].StartAddress;
					MemoryData[RI_DATA_FLASH.ordinal()].SelectedPgmEndAddress = MemoryData[RI_DATA_FLASH.ordinal()].EndAddress;
					MemoryData[RI_DATA_FLASH.ordinal()].FriendlyName = Msgs.GetString("DATA_FLASH_MEMORY");
					MemoryData[RI_DATA_FLASH.ordinal()].BlankValue = DataFlashTraits.getInitValue();
					MemoryData[RI_DATA_FLASH.ordinal()].PgmBoundary = (int) PI.getProgramming().getEedataLatches();
					MemoryData[RI_DATA_FLASH.ordinal()].type = RI4MemTypes.RI_DATA_FLASH;

					HasDataFlashMem = true;

					MIs[MemoryTypes.Type.DataFlash.ordinal()].setExists(true);
					MIs[MemoryTypes.Type.DataFlash.ordinal()].setStartAddr(MemoryData[RI_DATA_FLASH.ordinal()].StartAddress);
					MIs[MemoryTypes.Type.DataFlash.ordinal()].setEndAddr(MemoryData[RI_DATA_FLASH.ordinal()].EndAddress);
					MIs[MemoryTypes.Type.DataFlash.ordinal()].setRowSize(MemoryData[RI_DATA_FLASH.ordinal()].PgmBoundary);
					MIs[MemoryTypes.Type.DataFlash.ordinal()].setWidthProgram(MemoryData[RI_DATA_FLASH.ordinal()].bytesPerWord);
					MIs[MemoryTypes.Type.DataFlash.ordinal()].setAddrInc(MemoryData[RI_DATA_FLASH.ordinal()].AddrInc);
					MIs[MemoryTypes.Type.DataFlash.ordinal()].setMask((int) DataFlashTraits.getImplMask());
					MIs[MemoryTypes.Type.DataFlash.ordinal()].setBlankValue((int) MemoryData[RI_DATA_FLASH.ordinal()].BlankValue);
				}
			}

			// User ID has three cases: a normal user ID region, a user OTP space, or a user ID
			// region that is itself OTP. The OTP cases move the data into the RI_USEROTP slot and
			// set UserIDIsOTP. M points at the slot to fill and stays RI_USERID unless an OTP case
			// applies.
			range = null;
			MemData M = MemoryData[RI_USERID.ordinal()];
			boolean isUserIDOtp = MP.hasUserID() && new Region(MP.getUserIDRegions().get(0)).isOTP();

			if (MP.hasUserID() && UserIDTraits != null && !isUserIDOtp) {
				Region userId = new Region(MP.getUserIDRegions().get(0));

				// With one region its end is used; with several, the range runs from the first
				// region's start to the second region's end. Ends are exclusive here and are
				// reduced by one below.
				if (MP.getUserIDRegions().size() == 1) {
					range = new Pair<Long, Long>(userId.getRealBeginAddr(), userId.getRealEndAddr());

				} else {
					Region userId1 = new Region(MP.getUserIDRegions().get(1));
					range = new Pair<Long, Long>(userId.getRealBeginAddr(), userId1.getRealEndAddr());
				}
			} else if (MP.hasUserOTP() || isUserIDOtp) { // User ID located in OTP memory
				if (MP.hasUserOTP()) {
					range = MP.getUserOTPRange();
					// User OTP space brings its own word traits, used below in place of the user
					// ID traits.
					UserIDTraits = UserOTPTraits;
				} else { // User ID is OTP
					Region userId = new Region(MP.getUserIDRegions().get(0));
					range = range = new Pair<Long, Long>(userId.getRealBeginAddr(), userId.getRealEndAddr());
				}

				UserIDIsOTP = true;
				M = MemoryData[RI_USEROTP.ordinal()];
			}

			// Get User ID memory
			if (range != null && UserIDTraits != null) {
				M.StartAddress = range.first;
				M.EndAddress = range.second - 1;
				M.bytesPerAddr = (byte) (UserIDTraits.getWordSize() / UserIDTraits.getAddrInc());
				M.bytesPerWord = (byte) UserIDTraits.getWordSize();
				M.AddrInc = (int) UserIDTraits.getAddrInc();
				M.SelectedPgmStartAddress = M.StartAddress;
				M.SelectedPgmEndAddress = M.EndAddress;
				M.FriendlyName = Msgs.GetString("USERID_MEMORY");
				M.BlankValue = UserIDTraits.getInitValue();
				M.PgmBoundary = getPageSize(MP, RI_USERID, M.PgmBoundary);

				int Ord = MemoryTypes.Type.UserID.ordinal();
				if (UserIDIsOTP) {
					Ord = MemoryTypes.Type.UserOTP.ordinal();
				}

				MIs[Ord].setExists(true);
				MIs[Ord].setStartAddr(M.StartAddress);
				MIs[Ord].setEndAddr(M.EndAddress);
				MIs[Ord].setRowSize(M.PgmBoundary);
				MIs[Ord].setWidthProgram(M.bytesPerWord);
				MIs[Ord].setAddrInc(M.AddrInc);

				// Use the family's user ID mask if it has one, otherwise the traits' mask
				if (Family.GetUserIDMask(M.bytesPerWord) != Long.MAX_VALUE) {
					MIs[Ord].setMask((int) Family.GetUserIDMask(M.bytesPerWord));
				} else {
					MIs[Ord].setMask((int) UserIDTraits.getImplMask());
				}

				MIs[Ord].setBlankValue((int) M.BlankValue);
			}

			// PIC32MZ parts without W in their name read boot and config regions by fixed region
			// IDs; all other parts use the boot config and DCR data below.
			if (isClassicMZDevice(PI)) {
				GetPIC32MZBootAndConfigData(PI, CFGTraits, MIs);
				MemoryData[RI_BTCFG.ordinal()].BlankValue = MemoryData[RI_PGM.ordinal()].BlankValue;
				MIs[MemoryTypes.Type.BootFlash.ordinal()].setMask((int) PgmTraits.getImplMask());
			} else {
				// The boot config handler may return a MemData split into discontiguous regions,
				// which replaces the slot; otherwise the plain boot config range is used. The
				// programmable flag comes from the first boot config region.
				if (MP.hasBootConfig() && !Family.IgnoreBootConfig()) {
					BootConfigDataHandler bcdh = new BootConfigDataHandler(MP, Family, DevName);
					MemData bMData = bcdh.getDiscontiguousRegions(MemoryData[RI_BTCFG.ordinal()]);

					if (bMData != null) {
						MemoryData[RI_BTCFG.ordinal()] = bMData;
					} else {
						range = MP.getBootConfigRange();
						MemoryData[RI_BTCFG.ordinal()].StartAddress = range.first;
						MemoryData[RI_BTCFG.ordinal()].EndAddress = range.second - 1;
					}

					List<Node> bcRegions = MP.getBootConfigRegions();
					if (bcRegions != null && !bcRegions.isEmpty()) {
						MemoryData[RI_BTCFG.ordinal()].isProgrammable = bcdh.getIsProgrammable(bcRegions.get(0));
					}

					MemoryData[RI_BTCFG.ordinal()].bytesPerAddr = MemoryData[RI_PGM.ordinal()].bytesPerAddr;
					MemoryData[RI_BTCFG.ordinal()].BlankValue = MemoryData[RI_PGM.ordinal()].BlankValue;
					MemoryData[RI_BTCFG.ordinal()].bytesPerWord = MemoryData[RI_PGM.ordinal()].bytesPerWord;

					// The boot config boundary is its own latch count when non-zero; zero or a
					// failed read falls back to the program boundary.
					try {
						if (PI.getProgramming().getBootCfgLatches() == 0) {
							MemoryData[RI_BTCFG.ordinal()].PgmBoundary = MemoryData[RI_PGM.ordinal()].PgmBoundary;
						} else {
							MemoryData[RI_BTCFG.ordinal()].PgmBoundary = (int) PI.getProgramming().getBootCfgLatches();
						}
					} catch (Exception Ex) {
						MemoryData[RI_BTCFG.ordinal()].PgmBoundary = MemoryData[RI_PGM.ordinal()].PgmBoundary;
					}

					MemoryData[RI_BTCFG.ordinal()].SelectedPgmStartAddress = MemoryData[RI_BTCFG.ordinal()].StartAddress;
					MemoryData[RI_BTCFG.ordinal()].SelectedPgmEndAddress = MemoryData[RI_BTCFG.ordinal()].EndAddress;
					MemoryData[RI_BTCFG.ordinal()].FriendlyName = Msgs.GetString("BOOT_CONFIG_MEMORY");

					MIs[MemoryTypes.Type.BootFlash.ordinal()].setExists(true);
					MIs[MemoryTypes.Type.BootFlash.ordinal()].setRowSize(MemoryData[RI_BTCFG.ordinal()].PgmBoundary);
					MIs[MemoryTypes.Type.BootFlash.ordinal()].setWidthProgram(MemoryData[RI_BTCFG.ordinal()].bytesPerWord);
					MIs[MemoryTypes.Type.BootFlash.ordinal()].setAddrInc(MemoryData[RI_PGM.ordinal()].AddrInc);

					MIs[MemoryTypes.Type.BootFlash.ordinal()].setMask((int) PgmTraits.getImplMask());
					MIs[MemoryTypes.Type.BootFlash.ordinal()].setBlankValue((int) MemoryData[RI_BTCFG.ordinal()].BlankValue);
				}

				// Config memory needs DCR data and config traits. determineDisjointedConfigs must
				// run first because hasDisjointedConfigs, getDisjointedConfgRanges and
				// determineInvalidCfgDefaults below all depend on its flag.
				if (MP.hasDCR()) {
					if (CFGTraits != null) {
						determineDisjointedConfigs();

						if (InDualPanelMode) {
							// Dual panel reads the first panel's configs, otherwise the partition
							// named only, with the main partition as fallback for both.
							MP = (xMemoryPartition) PI.getIDOntoPartition().get("first");
						} else {
							MP = (xMemoryPartition) PI.getIDOntoPartition().get("only");
						}
						if (MP == null) {
							MP = PI.getMainPartition();
						}

						if (hasDisjointedConfigs()) {
							getDisjointedConfgRanges(RI_CFG.ordinal(), MP, true);
						}

						// Configs split into non-OTP and OTP ranges; the first one is the non-OTP range
						List<Pair<Long, Long>> configRanges = separateOtpConfigs(MP);

						range = configRanges.get(0);

						MemoryData[RI_CFG.ordinal()].StartAddress = range.first;
						MemoryData[RI_CFG.ordinal()].EndAddress = range.second;
						MemoryData[RI_CFG.ordinal()].bytesPerWord = (byte) CFGTraits.getWordSize();
						MemoryData[RI_CFG.ordinal()].bytesPerAddr = (byte) (CFGTraits.getWordSize() / CFGTraits.getAddrInc());
						MemoryData[RI_CFG.ordinal()].AddrInc = (int) CFGTraits.getAddrInc();
						MemoryData[RI_CFG.ordinal()].SelectedPgmStartAddress = MemoryData[RI_CFG.ordinal()].StartAddress;
						MemoryData[RI_CFG.ordinal()].SelectedPgmEndAddress = MemoryData[RI_CFG.ordinal()].EndAddress;
						MemoryData[RI_CFG.ordinal()].FriendlyName = Msgs.GetString("CONIFGURATION_MEMORY");
						MemoryData[RI_CFG.ordinal()].type = RI4MemTypes.RI_CFG;

						MIs[MemoryTypes.Type.Cfg.ordinal()].setExists(true);
						MIs[MemoryTypes.Type.Cfg.ordinal()].setStartAddr(MemoryData[RI_CFG.ordinal()].StartAddress);
						MIs[MemoryTypes.Type.Cfg.ordinal()].setEndAddr(MemoryData[RI_CFG.ordinal()].EndAddress);
						MIs[MemoryTypes.Type.Cfg.ordinal()].setRowSize(MemoryData[RI_CFG.ordinal()].PgmBoundary);
						MIs[MemoryTypes.Type.Cfg.ordinal()].setWidthProgram(MemoryData[RI_CFG.ordinal()].bytesPerWord);
						MIs[MemoryTypes.Type.Cfg.ordinal()].setAddrInc(MemoryData[RI_CFG.ordinal()].AddrInc);
						MIs[MemoryTypes.Type.Cfg.ordinal()].setMask((int) CFGTraits.getImplMask());

						// AVR and ARM devices need their config info adjusted
						if (ExPic.getFamily().equals(FamilyDefinitions.Family.AVR)) {
							adjustAVRConfigInfo(MP, CFGTraits);
						}

						if (ExPic.getFamily().equals(FamilyDefinitions.Family.ARM32BIT)) {
							adjustARMConfigInfo(MP, CFGTraits, MIs);
						}

						// In dual panel mode RI_CFG2 comes from the second partition
						if (InDualPanelMode) {
							MP = (xMemoryPartition) PI.getIDOntoPartition().get("second");
							range = MP.getDCRRange();

							if (hasDisjointedConfigs()) {
								getDisjointedConfgRanges(RI_CFG2.ordinal(), MP, false);
							}

							MemoryData[RI_CFG2.ordinal()].StartAddress = range.first;
							MemoryData[RI_CFG2.ordinal()].EndAddress = range.second - 1;
							MemoryData[RI_CFG2.ordinal()].bytesPerWord = (byte) CFGTraits.getWordSize();
							MemoryData[RI_CFG2.ordinal()].bytesPerAddr = (byte) (CFGTraits.getWordSize() / CFGTraits.getAddrInc());
							MemoryData[RI_CFG2.ordinal()].AddrInc = (int) CFGTraits.getAddrInc();
							MemoryData[RI_CFG2.ordinal()].SelectedPgmStartAddress = MemoryData[RI_CFG2.ordinal()].StartAddress;
							MemoryData[RI_CFG2.ordinal()].SelectedPgmEndAddress = MemoryData[RI_CFG2.ordinal()].EndAddress;
							MemoryData[RI_CFG2.ordinal()].FriendlyName = Msgs.GetString("CONIFGURATION_MEMORY");
							MemoryData[RI_CFG2.ordinal()].type = RI4MemTypes.RI_CFG2;
						}

						// If we have 2 config groups, fill out pertinent info for OTP configs
						if (configRanges.size() > 1) {
							addOTPConfigs(MIs[MemoryTypes.Type.OTPConfig.ordinal()], cfgOtpTraits);
						}
					}
				}
			}

			// Uses the partition last selected above, which is the main one unless the config
			// section chose another.
			setCfdAndUserIdInUserPage(MP);

			// Needs both the user page check just above and the split-config flag, so it runs
			// after them.
			determineInvalidCfgDefaults();

			// Get Test Memory
			MP = PI.getMainPartition();
			// Test memory takes its word size, increment and boundary from program memory; only
			// bytes per address comes from the test traits. DCI and DIA ranges start as clones of
			// the test entry and keep its layout.
			if (MP.hasTestMemory() && TestTraits != null) {
				range = MP.getTestRange();
				MemoryData[RI_TEST.ordinal()].StartAddress = range.first;
				MemoryData[RI_TEST.ordinal()].EndAddress = range.second - 1;
				MemoryData[RI_TEST.ordinal()].bytesPerAddr = (byte) (TestTraits.getWordSize() / TestTraits.getAddrInc());
				MemoryData[RI_TEST.ordinal()].SelectedPgmStartAddress = MemoryData[RI_TEST.ordinal()].StartAddress;
				MemoryData[RI_TEST.ordinal()].SelectedPgmEndAddress = MemoryData[RI_TEST.ordinal()].EndAddress;
				MemoryData[RI_TEST.ordinal()].bytesPerWord = MemoryData[RI_PGM.ordinal()].bytesPerWord;
				MemoryData[RI_TEST.ordinal()].AddrInc = MemoryData[RI_PGM.ordinal()].AddrInc;
				MemoryData[RI_TEST.ordinal()].PgmBoundary = MemoryData[RI_PGM.ordinal()].PgmBoundary;
				MemoryData[RI_TEST.ordinal()].type = RI4MemTypes.RI_TEST;

				MIs[MemoryTypes.Type.Test.ordinal()].setExists(true);
				MIs[MemoryTypes.Type.Test.ordinal()].setStartAddr(MemoryData[RI_TEST.ordinal()].StartAddress);
				MIs[MemoryTypes.Type.Test.ordinal()].setEndAddr(MemoryData[RI_TEST.ordinal()].EndAddress);
				MIs[MemoryTypes.Type.Test.ordinal()].setRowSize(MemoryData[RI_PGM.ordinal()].PgmBoundary);
				MIs[MemoryTypes.Type.Test.ordinal()].setWidthProgram(MemoryData[RI_PGM.ordinal()].bytesPerWord);
				MIs[MemoryTypes.Type.Test.ordinal()].setAddrInc(MemoryData[RI_PGM.ordinal()].AddrInc);
				MIs[MemoryTypes.Type.Test.ordinal()].setMask((int) TestTraits.getImplMask());

				if (MP.hasDCI()) {
					range = MP.getDCIRange();
					MemoryData[RI_DCI.ordinal()] = MemoryData[RI_TEST.ordinal()].Clone();

					MemoryData[RI_DCI.ordinal()].StartAddress = range.first;
					MemoryData[RI_DCI.ordinal()].EndAddress = range.second - 1;
					MemoryData[RI_DCI.ordinal()].SelectedPgmStartAddress = range.first;
					MemoryData[RI_DCI.ordinal()].SelectedPgmEndAddress = range.second - 1;
					MemoryData[RI_DCI.ordinal()].FriendlyName = "DCI";
					MemoryData[RI_DCI.ordinal()].type = RI4MemTypes.RI_DCI;

					MIs[MemoryTypes.Type.DCI.ordinal()].setExists(true);
					MIs[MemoryTypes.Type.DCI.ordinal()].setStartAddr(MemoryData[RI_DCI.ordinal()].StartAddress);
					MIs[MemoryTypes.Type.DCI.ordinal()].setEndAddr(MemoryData[RI_DCI.ordinal()].EndAddress);
					MIs[MemoryTypes.Type.DCI.ordinal()].setRowSize(MemoryData[RI_DCI.ordinal()].PgmBoundary);
					MIs[MemoryTypes.Type.DCI.ordinal()].setWidthProgram(MemoryData[RI_DCI.ordinal()].bytesPerWord);
					MIs[MemoryTypes.Type.DCI.ordinal()].setAddrInc(MemoryData[RI_DCI.ordinal()].AddrInc);
					MIs[MemoryTypes.Type.DCI.ordinal()].setMask((int) TestTraits.getImplMask());
				}

				if (MP.hasDIA()) {
					range = MP.getDIARange();
					MemoryData[RI_DIA.ordinal()] = MemoryData[RI_TEST.ordinal()].Clone();

					MemoryData[RI_DIA.ordinal()].StartAddress = range.first;
					MemoryData[RI_DIA.ordinal()].EndAddress = range.second - 1;
					MemoryData[RI_DIA.ordinal()].SelectedPgmStartAddress = range.first;
					MemoryData[RI_DIA.ordinal()].SelectedPgmEndAddress = range.second - 1;
					MemoryData[RI_DIA.ordinal()].FriendlyName = "DIA";
					MemoryData[RI_DIA.ordinal()].type = RI4MemTypes.RI_DIA;

					MIs[MemoryTypes.Type.DIA.ordinal()].setExists(true);
					MIs[MemoryTypes.Type.DIA.ordinal()].setStartAddr(MemoryData[RI_DIA.ordinal()].StartAddress);
					MIs[MemoryTypes.Type.DIA.ordinal()].setEndAddr(MemoryData[RI_DIA.ordinal()].EndAddress);
					MIs[MemoryTypes.Type.DIA.ordinal()].setRowSize(MemoryData[RI_DIA.ordinal()].PgmBoundary);
					MIs[MemoryTypes.Type.DIA.ordinal()].setWidthProgram(MemoryData[RI_DIA.ordinal()].bytesPerWord);
					MIs[MemoryTypes.Type.DIA.ordinal()].setAddrInc(MemoryData[RI_DIA.ordinal()].AddrInc);
					MIs[MemoryTypes.Type.DIA.ordinal()].setMask((int) TestTraits.getImplMask());
				}
			}

			// Get GPR space
			if (MP.hasGPR() || MP.hasDPR() || MP.hasSFR()) {
				if (GPRTraits != null) {
					if (MP.hasGPR()) {
						range = MP.getGPRRange();
						programmingRangeOffsets.addAll(createRangeOffsets(MP.getGPRRegions(), RI_FILE));
						MemoryData[RI_FILE.ordinal()].StartAddress = range.first;
						MemoryData[RI_FILE.ordinal()].EndAddress = range.second - 1;
					}

					MemoryData[RI_FILE.ordinal()].bytesPerWord = (byte) GPRTraits.getWordSize();
					MemoryData[RI_FILE.ordinal()].AddrInc = (int) GPRTraits.getAddrInc();
					MIs[MemoryTypes.Type.FileRegs.ordinal()].setAddrInc(MemoryData[RI_FILE.ordinal()].AddrInc);
					MIs[MemoryTypes.Type.FileRegs.ordinal()].setWidthProgram(MemoryData[RI_FILE.ordinal()].bytesPerWord);
				}
			}

			// Peripheral space is described only in the MemInfo; the MemData slot gets word size
			// and increment but no range.
			if (MP.hasSFR() && PeriphTraits != null) {
				MemoryData[RI_PERIPH.ordinal()].bytesPerWord = (byte) PeriphTraits.getWordSize();
				MemoryData[RI_PERIPH.ordinal()].AddrInc = (int) PeriphTraits.getAddrInc();
				range = MP.getSFRRange();
				MIs[MemoryTypes.Type.Periph.ordinal()].setExists(true);
				MIs[MemoryTypes.Type.Periph.ordinal()].setAddrInc(MemoryData[RI_PERIPH.ordinal()].AddrInc);
				MIs[MemoryTypes.Type.Periph.ordinal()].setWidthProgram(MemoryData[RI_PERIPH.ordinal()].bytesPerWord);
				MIs[MemoryTypes.Type.Periph.ordinal()].setStartAddr(range.first);
				MIs[MemoryTypes.Type.Periph.ordinal()].setEndAddr(range.second - 1);
				MIs[MemoryTypes.Type.Periph.ordinal()].setMask((int) PeriphTraits.getImplMask());
			}

			if (MP.hasNMMR() && NMMRTraits != null) {
				MemoryData[RI_NMMR.ordinal()].bytesPerWord = (byte) NMMRTraits.getWordSize();
				MemoryData[RI_NMMR.ordinal()].bytesPerAddr = (byte) (NMMRTraits.getWordSize() / NMMRTraits.getAddrInc());
				MemoryData[RI_NMMR.ordinal()].AddrInc = (int) NMMRTraits.getAddrInc();
				MIs[MemoryTypes.Type.NMMR.ordinal()].setAddrInc(MemoryData[RI_NMMR.ordinal()].AddrInc);
				MIs[MemoryTypes.Type.NMMR.ordinal()].setWidthProgram(MemoryData[RI_NMMR.ordinal()].bytesPerWord);
			}

			// Emulation registers record only a start address and word layout.
			if (PI.getMainPartition().hasEmulationRegs()) {
				range = PI.getMainPartition().getEmulationRegsRange();
				MemoryData[RI_EMUL.ordinal()].StartAddress = range.first;
				MemoryData[RI_EMUL.ordinal()].bytesPerWord = (byte) EmulTraits.getWordSize();
				MemoryData[RI_EMUL.ordinal()].AddrInc = (int) EmulTraits.getAddrInc();
				MIs[MemoryTypes.Type.Emulation.ordinal()].setAddrInc(MemoryData[RI_EMUL.ordinal()].AddrInc);
				MIs[MemoryTypes.Type.Emulation.ordinal()].setWidthProgram(MemoryData[RI_EMUL.ordinal()].bytesPerWord);
			}

			if (MP.hasCalibrationMemory()) {
				range = MP.getCalibrationRange();
			}

			// Unique ID goes to the serial number slot and the UDID MemInfo.
			if (MP.hasUniqueID()) {
				getMemoryInfo(MP.getUniqueIDRange(), uniqueIdTraits,
						MemoryData[RI_SERIAL_NUM.ordinal()], MIs[MemoryTypes.Type.UDID.ordinal()]);
			}

			// EDS window, traited like the emulation registers
			if (MP.hasEDSWindow()) {
				range = MP.getEDSWindowRange();
				MemoryData[RI_EDS.ordinal()].StartAddress = range.first;
				MemoryData[RI_EDS.ordinal()].EndAddress = range.second - 1;
				MemoryData[RI_EDS.ordinal()].bytesPerWord = (byte) EmulTraits.getWordSize();
				MemoryData[RI_EDS.ordinal()].AddrInc = (int) EmulTraits.getAddrInc();
				MemoryData[RI_EDS.ordinal()].type = RI4MemTypes.RI_EDS;

				MIs[MemoryTypes.Type.EDS.ordinal()].setAddrInc(MemoryData[RI_EDS.ordinal()].AddrInc);
				MIs[MemoryTypes.Type.EDS.ordinal()].setWidthProgram(MemoryData[RI_EDS.ordinal()].bytesPerWord);
			}

			// Collect the visibility bits of shadow SFRs and the remaps from their NMMR locations
			for (Map.Entry<Long, SFR> entry : PI.getMainPartition().getRegisterMap().getShadowSFRsByAddress().entrySet()) {
				int BytesPerAddr = MemoryData[RI_FILE.ordinal()].bytesPerAddr;
				int BytesPerWord = MemoryData[RI_FILE.ordinal()].bytesPerWord;
				long ToAddr = entry.getKey();
				SFR shadowSFR = entry.getValue();
				long ShadowBitAddr = shadowSFR.getVisibilityAddr();
				long Mask = shadowSFR.getVisibilityMask();
				long SetVal = shadowSFR.getVisibilityValue();
				BitInfo BI = new BitInfo(ShadowBitAddr, (int) Mask, (int) SetVal);
				if (!ShadowBits.containsKey(ShadowBitAddr)) { // sanity check
					ShadowBits.put(ShadowBitAddr, BI);
				}
				long FromAddr = shadowSFR.getNMMRID();
				long EndAddr = FromAddr + ((BytesPerWord / BytesPerAddr) - 1);
				ShadowRegRemaps.add(new MemoryTransfer(NMMR.class, FromAddr, EndAddr, ToAddr, BytesPerAddr, 4));
			}

			// The device ID MemInfo is byte-wide with a row size of 1 and mask Integer.MAX_VALUE;
			// its end is the range's exclusive end less one.
			DevIdInfo = new FieldVal(PI.getMainPartition().getDeviceIDValue(),
					PI.getMainPartition().getDeviceIDMask(),
					PI.getMainPartition().getDeviceIDRange().first);
			MIs[MemoryTypes.Type.DevID.ordinal()].setExists(true);
			MIs[MemoryTypes.Type.DevID.ordinal()].setStartAddr(PI.getMainPartition().getDeviceIDRange().first);
			MIs[MemoryTypes.Type.DevID.ordinal()].setEndAddr(PI.getMainPartition().getDeviceIDRange().second - 1);
			MIs[MemoryTypes.Type.DevID.ordinal()].setRowSize(1);
			MIs[MemoryTypes.Type.DevID.ordinal()].setWidthProgram(1);
			MIs[MemoryTypes.Type.DevID.ordinal()].setAddrInc(1);
			MIs[MemoryTypes.Type.DevID.ordinal()].setMask(Integer.MAX_VALUE);
			String NodeStr;
			XMLHelpers xmh = new XMLHelpers();
			// Additional dev id info from the dev id section: region name and revisions
			Node DevIDSecNodes = PI.walk(PI.getDoc(),"/PIC/PhysicalSpace/DeviceIDSector/");
			if (DevIDSecNodes == null) {
				DevIDSecNodes = PI.walk(PI.getDoc(),"/PIC/ProgramSpace/DeviceIDSector/");
			}
			if (DevIDSecNodes != null) {
				// The sector's region ID becomes an SFR entry at the device ID address.
				if ((NodeStr = xmh.GetNodeAttributeText(DevIDSecNodes, "edc:regionid")) != null) {
					DevInfo.addSFR(new RegInfo(NodeStr, MIs[MemoryTypes.Type.DevID.ordinal()].getStartAddr()));
				}
				NodeList nodes;
				if ((nodes = DevIDSecNodes.getChildNodes()) != null) {
					for (int i = 0; i < nodes.getLength(); i++) {
						DevIDSecNodes = nodes.item(i);
						// Each DEVIDToRev child maps a device ID value, hex with or without a 0x
						// prefix, to its revision list; a value that does not parse is skipped.
						if (DevIDSecNodes.getNodeName().equals("edc:DEVIDToRev")) {
							if ((NodeStr = xmh.GetNodeAttributeText(DevIDSecNodes, "edc:revlist")) != null) {
								String NodeStr2;
								if ((NodeStr2 = xmh.GetNodeAttributeText(DevIDSecNodes, "edc:value")) != null) {
									try {
										long tempL;
										if (NodeStr2.startsWith("0x")) {
											tempL = Long.parseLong((NodeStr2.substring(2)), 16); // to chop the "0x"
										} else {
											tempL = Long.parseLong((NodeStr2), 16);
										}
										IdRevisions.put(tempL, NodeStr);
									} catch (Exception e) {
									}
								}
							}
						}
					}
				}
			}
			
			
			// A revision ID range marks the part as having a revision ID; its region name is
			// looked for under ProgramSpace, then PhysicalSpace.
			if (PI.getMainPartition().getRevisionIDRange() != null) {
				HasRevisionId = true;
				NodeStr = xmh.GetNodeAttributeText("/PIC/ProgramSpace/RevisionIDSector/", "edc:regionid", PI);
				if (NodeStr == null) {
					NodeStr = xmh.GetNodeAttributeText("/PIC/PhysicalSpace/RevisionIDSector/", "edc:regionid", PI);
				}
				if (NodeStr != null) {
					DevInfo.addSFR(new RegInfo(NodeStr, PI.getMainPartition().getRevisionIDRange().first));
				}
			}

			Power pwr;
			// Only when the device has power data: the tool power level is moved to the default
			// VDD when outside min..max, which includes an unset level of 0 whenever VddMin is
			// above 0.
			if ((pwr = PI.getPower()) != null) {
				SupportsHighVoltageMclr = pwr.hasHighVoltageMCLR();
				VddMin = pwr.getVddMinVoltage();
				VddMax = pwr.getVddMaxVoltage();
				DefaultVDDVoltage = pwr.getVddDefaultVoltage();
				if (ToolPowerLevel > VddMax || ToolPowerLevel < VddMin) {
					ToolPowerLevel = DefaultVDDVoltage;
				}
				
				// A default VPP of 5.0 V or more marks a high voltage part: 4.5 V does not, 9.0 V
				// does.
				if (pwr.getVppDefaultVoltage() < 5.0) {
					HighVoltagePart = false;
				} else {
					HighVoltagePart = true;
				}
				pwr.getVddMinDefaultVoltage();
				pwr.getVppMinVoltage();
				DevInfo.setVpp(pwr.getVppDefaultVoltage());
				pwr.getVppMaxVoltage();
			}

			// This is the number of BPs available
			if ((NodeStr = XMH.GetNodeAttributeText("/PIC/Breakpoints/", "edc:hwbpcount", PI)) != null) {
				if (NodeStr.contains("0x")) {
					NumHWBps = (int) Long.parseLong((NodeStr.substring(2)), 16); // to chop the "0x"
				} else {
					NumHWBps = (int) Long.parseLong((NodeStr));
				}
			} else {
				NumBPsInvalid = true;
			}

			PI.getProcID();
			if ((NodeStr = XMH.GetNodeAttributeText("/PIC/Programming", "edc:panelsize", PI)) != null) {
				if (NodeStr.length() <= 2) {
					Short.parseShort(NodeStr); // represents decimal
				} else {
					Integer.parseInt(NodeStr.substring(2), 16); // represents hex
				}
			}

			NodeStr = XMH.GetNodeAttributeText("/PIC/Programming", "edc:erasealgo", PI);
			
			// A non-zero LVP threshold makes DevInfo use row erase below that voltage. The row
			// erase size for program, boot flash and test memory is EraseLatches as settled above.
			Programming pgming = PI.getProgramming();
			if(pgming != null) {
				LVPThreshold = pgming.getLvpthresh();
				if (LVPThreshold != 0) {
					DevInfo.setUseRowEraseIfVoltageIsLow(true);
					DevInfo.setVoltageBelowWhichUseRowErase(LVPThreshold);
				} else {
					DevInfo.setUseRowEraseIfVoltageIsLow(false);
				}
				
				pgming.getPgmWait();
				pgming.getLvPgmWait();
				if (HasFlashMem) {
					pgming.getFlashDataWait();
				} else {
					pgming.getEedataWait();
				}
				pgming.getCfgWait();
				pgming.getUseridWait();
				pgming.getEraseWait();
				pgming.getLvErase();

				pgming.getPgmLatches();
				if (HasFlashMem) {
					pgming.getFlashDataLatches();
				} else {
					pgming.getEedataLatches();
				}
				pgming.getCfgLatches();
				pgming.getUseridLatches();

				MIs[MemoryTypes.Type.Pgm.ordinal()].setRowEraseSize(EraseLatches);
				MIs[MemoryTypes.Type.BootFlash.ordinal()].setRowEraseSize(EraseLatches);
				MIs[MemoryTypes.Type.Test.ordinal()].setRowEraseSize(EraseLatches);
			}

			NodeStr = XMH.GetNodeAttributeText("/PIC/Power/VDD/", "edc:maxvoltageissuggestion", PI);

			// The attribute's presence alone sets HasVPPFirst, whatever its text.
			if ((NodeStr = XMH.GetNodeAttributeText("/PIC/Programming", "edc:hasvppfirst", PI)) != null) {
				HasVPPFirst = true;
			}

			// Row erase command support is marked for program, config and test memory together.
			if ((NodeStr = XMH.GetNodeAttributeText("/PIC/Programming", "edc:hasrowerasecmd", PI)) != null) {
				if (NodeStr.equalsIgnoreCase("true")) {
					MIs[MemoryTypes.Type.Pgm.ordinal()].setHasRowEraseCmd(true);
					MIs[MemoryTypes.Type.Cfg.ordinal()].setHasRowEraseCmd(true);
					MIs[MemoryTypes.Type.Test.ordinal()].setHasRowEraseCmd(true);
				}
			}

			// Order matters: GetConfigInfo needs the program word layout set above and fills
			// FBOOT, which GetSinglePartitionDeviceInfo then copies; SetMemInfo comes last so
			// DevInfo receives the finished array.
			GetConfigInfo(PI, MIs);

			GetSinglePartitionDeviceInfo(PI, MIs);

			GetSinglePartitionConfigInfo(PI);

			GetPinInfo(PI);

			DevInfo.SetMemInfo(MIs);

			// A device whose programming data cannot report lvp2 is treated as not supporting LVP.
			try {
				CanUseLVP = PI.getProgramming().haslvp2();
			} catch (Exception LvpEx) {
				CanUseLVP = false;
			}
			
			// LVP is used by default when available and MCLR is not high voltage
			if (!CanUseLVP) {
				UseLVP = false;
			} else if (PI.getPower() != null && !PI.getPower().hasHighVoltageMCLR2()) {
				UseLVP = true;
			}

			// Each slave debug field from the config bits checker is kept with its value, mask,
			// address and name.
			ConfigBitsCheckerInterface CfgChkr = Asmbly.getLookup().lookup(ConfigBitsCheckerInterface.class);
			if (CfgChkr != null) {
				ArrayList<ConfigFieldInfo> CFIs = CfgChkr.GetSlaveDebugBitInfo();
				if (CFIs != null) {
					for (ConfigFieldInfo CFI : CFIs) {
						SlaveBKBugBits.add(new FieldVal(CFI.Val, CFI.Mask, CFI.Addr, CFI.Name));
					}
				}
			}

			// Get PC Addr if we can
			long PCLAddr = Long.MAX_VALUE;
			RegisterMap RM = PI.getRegisterMap();
			if (RM != null) {
				for (Map.Entry<Long, SFR> entry : RM.getSFRsByBaseAddress().entrySet()) {
					SFR sfr = entry.getValue();
					String Name = sfr.getName();
					if (Name.equals("PCL")) {
						PCLAddr = entry.getKey();
					}
				}
			}

			DevInfo.setPCAddress(PCLAddr);
			
			// SFR fields named by the family, plus debug access level data, go into DevInfo and
			// dalInfo.
			getSFRData(PI.getRegisterMap(), Family.getSFRFields());

			DevInfo.setStyle(DeviceInfo.DeviceToolStyle.SCRIPTING);
			// AVR parts use the legacy style; all others use scripting.
			if (xPICFamily.equals(FamilyDefinitions.Family.AVR)) {
				DevInfo.setStyle(DeviceInfo.DeviceToolStyle.ATMELICE_LEGACY);
			}
			
			getNMMRRegs(PI);
						
			cfgBackups = new BackupCfgsHandler(Family.getConfigBackupSuffix()).getConfigBackupInfo(ExPic);
		} catch (Exception Ex) {
			throw new RIExceptions(Msgs.GetString("FAILED_GETTING_DEVICE_INFO") + ": "
					+ Ex.getLocalizedMessage(), RIExceptions.Type.MAJOR);
		}
	}
    /**
     * Same object as Family, set in Init.
     */
    protected RI4FamilyInterface Family_2;
    /**
     * Tool type and tool XML file default to ice4 values; xmlToolType is read by GetToolXMLData,
     * so a change must come before Init.
     */
    protected XmlInfo.ToolType xmlToolType = XmlInfo.ToolType.ice4;
    public String ToolXMLFile = "ice4.ice4";
    /**
     * DoNotEraseAuxMem is only read from the project when aux memory exists;
     * doingSimultaneousDebug is set from project properties.
     */
    protected boolean DoNotEraseAuxMem = false;
    protected boolean doingSimultaneousDebug = false;

    /**
     * Returns an offset entry for each region that has a non-zero virtual program offset, with the
     * region's inclusive range: a region from 0x1000 to 0x2000 with offset 0x8000 gives
     * 0x1000..0x1FFF, 0x8000. Regions without an offset are left out, so an empty list is
     * possible.
     */
    protected List<RangeOffset> createRangeOffsets(
            List<Node> regions, RI4MemTypes type)
    {
        List<RangeOffset> offsets = new ArrayList<>();
        for (Node n : regions) {
            xRegion xR = new xRegion(n);

            long offset = xR.getVirtualProgramOffset();
            if (offset != 0){
                long start = xR.getBeginAddr();
                long end = xR.getEndAddr()-1;
                offsets.add(new RangeOffset(start, end, offset, type));
            }
        }
        return offsets;
    }

    /**
     * Fills a MemData from an end-exclusive range and word traits, and marks the MemInfo as
     * existing with the same values when one is given. Row size, mask and blank value are not
     * touched.
     */
    protected void getMemoryInfo(Pair<Long, Long> range,
            xMemTraits.WordTraits traits, MemData memData, MemInfo mInfo)
    {
        memData.StartAddress = range.first;
        memData.EndAddress = range.second - 1;
        memData.bytesPerWord = (byte) traits.getWordSize();
        memData.AddrInc = (int) traits.getAddrInc();
        memData.bytesPerAddr = (byte) (traits.getWordSize() / traits.getAddrInc());
        if (mInfo != null) {
            mInfo.setExists(true);
            mInfo.setStartAddr(range.first);
            mInfo.setEndAddr(range.second - 1);
            mInfo.setAddrInc(memData.AddrInc);
            mInfo.setWidthProgram((int) memData.bytesPerWord);
        }
    }

    /**
     * NMMR name and size keyed by NMMR ID, in ID order.
     */
    Map<Long, NameRegInfo> nmmrMap = new TreeMap<>();

    /**
     * Collects the main partition's core NMMRs and, when the family is an RI4Family, passes the
     * whole map to it.
     */
    protected void getNMMRRegs(xPIC pic)
    {
        for (Map.Entry<Long, SFR> nmmrEntry : pic.getMainPartition()
                .getRegisterMap().getCoreNMMRsByID().entrySet()) {
            nmmrMap.put(nmmrEntry.getKey(), new NameRegInfo(
                    nmmrEntry.getValue().getName(),
                    (int) nmmrEntry.getValue().getSize()));
        }

        if (Family_2 instanceof RI4Family) {
            ((RI4Family) Family_2).setDatabaseNmmrs(nmmrMap);
        }
    }

    /**
     * Uses the device's addressable erase latches when present, passed through the family.
     * Otherwise the family's row erase size is used, unless it is the Integer.MAX_VALUE sentinel,
     * in which case erase latches times the family's row address increment is used: 64 latches
     * with an increment of 2 give 128.
     */
    protected int determineEraseBoundary(xPIC pic, xMemoryPartition xm)
            throws RIExceptions
    {
        int retVal = 0;
        Optional<Long> latches = pic.getProgramming()
                .getAddressableEraseLatches();
        if (latches.isPresent()) {
            retVal = Family_2.updateAddessableEraseLatches(latches.get().intValue());
        } else {
            retVal = Family_2.GetRowEraseSize();
            if (retVal == Integer.MAX_VALUE) {
                retVal = (int) pic.getProgramming().getEraseLatches()
                        * Family_2.GetRowAddrIncrement();
            }
        }
        return retVal;
    }

    /**
     * True for the PIC32MZ subfamily unless the device name contains W.
     */
    protected boolean isClassicMZDevice(xPIC pic)
    {
        boolean retVal = false;
        if (pic.getSubFamily() == FamilyDefinitions.SubFamily.PIC32MZ) {
            retVal = true;
            // Anything with "W" is not Classic enough.
            if (DevName.contains("W")) {
                retVal = false;
            }
        }
        return retVal;
    }

    /**
     * Fills the RI_OTP_CONFIG slot and the given MemInfo from an OTP DCR region of the main
     * partition; nothing happens when there is no OTP region or its magic begin address is
     * Long.MAX_VALUE. The mask is all ones unless the family is classic midrange and OTP traits
     * were given. When the family allows it, the slot is then split around adjust points; a
     * failure there is reported as an error message and the range stays whole.
     */
    protected void addOTPConfigs(MemInfo mInfo,
            xMemTraits.WordTraits cfgOtpTraits) throws RIExceptions
    {
        ExPic.getMainPartition()
                .getDCRRegions()
                .stream()
                .map(xRegion::new)
                .filter(Region::isOTP)
                .findAny()
                .ifPresent(region -> {
                    long magicAddr = region.getMagicBeginAddr();
                    // set start and end of Magic based on OTP region
                    if (magicAddr != Long.MAX_VALUE) {
                        // parent region exists - copy child info to MemData struct
                        xMemTraits.WordTraits CfgOTPTraits = ExPic.getMemTraits()
                                .getConfigFuseOTPWordTraits();
                        MemoryData[RI4DataInterface.RI4MemTypes.RI_OTP_CONFIG
                                .ordinal()].StartAddress = magicAddr;
                        MemoryData[RI4DataInterface.RI4MemTypes.RI_OTP_CONFIG
                                .ordinal()].EndAddress = region.getMagicEndAddr() - 1;
                        MemoryData[RI4DataInterface.RI4MemTypes.RI_OTP_CONFIG
                                .ordinal()].bytesPerWord = (byte) CfgOTPTraits
                                        .getWordSize();
                        MemoryData[RI4DataInterface.RI4MemTypes.RI_OTP_CONFIG
                                .ordinal()].bytesPerAddr = (byte) (CfgOTPTraits
                                        .getWordSize() / CfgOTPTraits.getAddrInc());
                        MemoryData[RI4DataInterface.RI4MemTypes.RI_OTP_CONFIG
                                .ordinal()].AddrInc = (int) CfgOTPTraits
                                        .getAddrInc();
                        MemoryData[RI4DataInterface.RI4MemTypes.RI_OTP_CONFIG
                                .ordinal()].SelectedPgmStartAddress = magicAddr;
                        MemoryData[RI4DataInterface.RI4MemTypes.RI_OTP_CONFIG
                                .ordinal()].SelectedPgmEndAddress = region
                                        .getMagicEndAddr() - 1;
                        MemoryData[RI4DataInterface.RI4MemTypes.RI_OTP_CONFIG
                                .ordinal()].FriendlyName = Msgs
                                        .GetString(
                                                "OTP_CONIFGURATION_MEMORY");
                        MemoryData[RI4DataInterface.RI4MemTypes.RI_OTP_CONFIG
                                .ordinal()].magicOffsetBeginAddr = magicAddr;

                        mInfo.setExists(true);
                        mInfo.setStartAddr(MemoryData[RI4DataInterface.RI4MemTypes.RI_OTP_CONFIG
                                .ordinal()].StartAddress);
                        mInfo.setEndAddr(MemoryData[RI4DataInterface.RI4MemTypes.RI_OTP_CONFIG
                                .ordinal()].EndAddress);
                        // Row size is set to the word width.
                        mInfo.setRowSize((int) MemoryData[RI4DataInterface.RI4MemTypes.RI_OTP_CONFIG
                                .ordinal()].bytesPerWord);
                        mInfo.setWidthProgram((int) MemoryData[RI4DataInterface.RI4MemTypes.RI_OTP_CONFIG
                                .ordinal()].bytesPerWord);
                        mInfo.setAddrInc(MemoryData[RI4DataInterface.RI4MemTypes.RI_OTP_CONFIG
                                .ordinal()].AddrInc);

                        int mask = 0xFFFFFFFF;
                        if ((Family_2 instanceof RI4ClassicMidrangeFamily)
                                && cfgOtpTraits != null) {
                            mask = (int) cfgOtpTraits.getImplMask();
                        }
                        mInfo.setMask(mask);
                        mInfo.setMagicOffset(magicAddr);

                        //Find adjust points and create ranges at memdata addresses.
                        try {
                            if (Family_2.allowAdjustPointRemoval(DevName,
                                    RI4DataInterface.RI4MemTypes.RI_OTP_CONFIG)) {
                                AdjustPointHandler adHandler = new AdjustPointHandler();
                                MemData newData = adHandler
                                        .breakIntoRangesAroundAdjustPoints(MemoryData[RI4DataInterface.RI4MemTypes.RI_OTP_CONFIG
                                                .ordinal()], ExPic.getMainPartition());
                                if (newData != null) {
                                    MemoryData[RI4DataInterface.RI4MemTypes.RI_OTP_CONFIG
                                            .ordinal()] = newData;
                                }
                            }
                        } catch (RIExceptions ex) {
                            Msgs.OutputErrorMessage(Msgs
                                    .GetString("OTP_ADJUST_POINT_ERROR"),
                                    false);
                        }
                    }
                });
    }

    /**
     * Returns the overall program range with an exclusive end (EndAddress + 1), or null when the
     * partition has no instruction regions. As a side effect the RI_PGM slot is replaced by the
     * DisjointedMemData built from those regions.
     */
    protected Pair<Long, Long> getPGMMemDataRange(xMemoryPartition mp, MemInfo[] memInfos)
            throws RIExceptions
    {
        Pair<Long, Long> range = null;
        DisjointedMemData mem = getAllExecutableRegions(
                MemoryData[RI4DataInterface.RI4MemTypes.RI_PGM.ordinal()], mp, memInfos);
        if (mem != null) {
            MemoryData[RI4DataInterface.RI4MemTypes.RI_PGM.ordinal()] = mem;
            range = new Pair<>(
                    MemoryData[RI4DataInterface.RI4MemTypes.RI_PGM.ordinal()].StartAddress,
                    MemoryData[RI4DataInterface.RI4MemTypes.RI_PGM.ordinal()].EndAddress + 1);
        }
        return range;
    }

    protected Map<Long, FieldVal> dalInfo = new TreeMap<>();

    /**
     * For each SFR, first records any debug access level fields, then checks it against the
     * family's wanted registers. A key is either REG or PERIPH.REG; a dotted key matches only an
     * SFR named REG that lists PERIPH among its peripherals, and the entry is then named
     * PERIPH.REG. Wanted fields come from the list stored under the bare register name. Entries
     * without a peripheral are added only when they have fields; peripheral entries are always
     * added.
     */
    protected void getSFRData(RegisterMap rm, Map<String, List<String>> sfrData)
    {
        if (rm == null || sfrData == null) {
            return;
        }

        // find all the SFR data
        for (Map.Entry<Long, SFR> sfrEntry : rm.getSFRsByBaseAddress().entrySet()) {
            SFR sfr = sfrEntry.getValue();
            String sfrName = sfr.getName();
            List<String> sfrPeriphs = sfr.getPeripheralIDs();

            getDebugAccessLevelInfo(sfrEntry.getKey(), sfr);

            for (Map.Entry<String, List<String>> sfrDataEntry : sfrData
                    .entrySet()) {
                // sfrDataKey may be periph.regname, or just regname - there will not be a dot if there are no peripherals assotiated with this reg
                String sfrDataKey = sfrDataEntry.getKey();
                // break up the sfrData key into parts -- first the peripheral, then add a dot if necessary so we can compare the register
                String periph = "";
                String periphPlusDot = "";
                if (sfrDataKey.contains(".")) {
                    periph = sfrDataKey.split("\\.")[0];
                    periphPlusDot = periph + ".";
                }

                // now check to see if this is what we're looking for
                // the register name matches and (the SFR has no peripherals or we know we're on the right peripheral)
                if (sfrDataKey.equals(periphPlusDot + sfrName)
                        && (periph.isEmpty() || sfrPeriphs.contains(periph))) {
                    RegInfo rInfo = new RegInfo(periphPlusDot + sfrName,
                            sfrEntry.getKey());
                    List<String> fieldNames = sfrData.get(sfrName);
                    if (fieldNames != null) {
                        // now add all the fields
                        for (Bitfield field : sfr.getBitfields()) {
                            // if this is in the field list, add it
                            // the register map is set up differently from the old DAL, so I need to convert
                            if (fieldNames.contains(field.getName())) {
                                // Field masks are shifted to their bit place: mask 0x3 at place 4
                                // gives 0x30.
                                long mask = field.getMask()
                                        << field.getPlace().intValue();
                                FieldInfo fI = new FieldInfo(field.getName(),
                                        mask);
                                rInfo.addField(fI);
                            }
                        }
                    }

                    // if we don't have an peripheral, then we don't add a register with no fields (otherwise we could end up with duplicate non-register info
                    // if we have a peripheral, add this register/fields.  not ideal but it matches the historical data
                    if (periph.isEmpty()) {
                        // if we have no peripherals, and we don't have any fields, skip this one
                        if (!rInfo.getFields().isEmpty()) {
                            DevInfo.addSFR(rInfo);
                        }
                    } else {
                        DevInfo.addSFR(rInfo);
                    }
                }
            }
        }
    }

    /**
     * Only CTRLA and CTRLB are checked, and only the listed fields count. A new entry, with value
     * 0, is made only while dalInfo is empty; later matching fields are ORed into the entry at the
     * same address, and fields at any other address find no entry and are not recorded.
     */
    protected void getDebugAccessLevelInfo(long address, SFR sfr)
    {
        // DAL register names and fields that we need
        final ArrayList<String> sfrNames = new ArrayList<>(
                Arrays.asList("CTRLA", "CTRLB"));
        final ArrayList<String> fieldNames = new ArrayList<>(
                Arrays.asList("SDALCPU0", "SDALCPU1", "SDALCPU2", "SDALCPU3",
                        "CMD"));

        // Only check the registers we need to check
        if (sfrNames.contains(sfr.getName())) {
            // check the fields for the mask
            for (Bitfield field : sfr.getBitfields()) {
                if (fieldNames.contains(field.getName())) {
                    long fieldMask = field.getMask()
                            << field.getPlace().intValue();
                    if (dalInfo.isEmpty()) {
                        dalInfo.put(address, new FieldVal(0, fieldMask, address));
                    } else {
                        FieldVal fv = dalInfo.get(address);
                        if (fv != null) {
                            fv.mask = fv.mask | fieldMask;
                        }
                    }
                }
            }
        }
    }

    /**
     * True when the program range spans more than 5 * 2048 * 1024 = 10,485,760 addresses.
     */
    @Override
    public boolean isVeryLargeDevice()
    {
        boolean retVal = false;
        long start = MemoryData[RI4DataInterface.RI4MemTypes.RI_PGM.ordinal()].StartAddress;
        long end = MemoryData[RI4DataInterface.RI4MemTypes.RI_PGM.ordinal()].EndAddress;
        if (end - start > (5 * 2048 * 1024)) {
            retVal = true;
        }
        return retVal;
    }

    /**
     * Looks up which range of a split program entry holds the address and returns that range's
     * type, such as RI_FILE for RAM regions. The test includes Start but excludes End. Plain
     * program memory, or no matching range, gives RI_PGM.
     */
    @Override
    public RI4DataInterface.RI4MemTypes getInstructionMemPhysicalType(
            long addr)
    {
        RI4DataInterface.RI4MemTypes type = RI4DataInterface.RI4MemTypes.RI_PGM;

        MemData md = GetMemData(RI4DataInterface.RI4MemTypes.RI_PGM);
        if (md instanceof DisjointedMemData) {
            ArrayList<MemoryRange> ranges = ((DisjointedMemData) md).getMemoryRanges();
            for (MemoryRange range : ranges) {
                if (addr >= range.Start && addr < range.End) {
                    type = range.Type;
                    break;
                }
            }
        }
        return type;
    }

    /**
     * Checks file registers, then program memory. In a split entry, the first sub-range holding
     * the address decides: a file sub-range gives true, and any other type returns false at once,
     * even if the file pass already found true. A plain entry counts only for RI_FILE, and types
     * that do not exist are skipped.
     */
    @Override
    public boolean isAddressInRAM(long address)
    {
        boolean retVal = false; // Assume not ram until valid range is found for address
        //go thru program and file
        RI4DataInterface.RI4MemTypes[] types = new RI4DataInterface.RI4MemTypes[]{RI4DataInterface.RI4MemTypes.RI_FILE, RI4DataInterface.RI4MemTypes.RI_PGM};
        for (RI4DataInterface.RI4MemTypes type : types) {
            if (MemoryData[type.ordinal()].Exists()) {
                MemData mD = GetMemData(type);
                if (mD instanceof DisjointedMemData) {
                    for (MemData internalMD : ((DisjointedMemData) mD).getMemDatas(false)) {
                        if ((address >= internalMD.StartAddress) && (address <= internalMD.EndAddress)) {
                            if (internalMD.type.equals(RI4DataInterface.RI4MemTypes.RI_FILE)) {
                                retVal = true;
                                break;
                            } else {
                                return false;
                            }
                        }
                    }
                } else {
                    if (type.equals(RI4DataInterface.RI4MemTypes.RI_FILE) && (address >= mD.StartAddress) && (address <= mD.EndAddress)) {
                        retVal = true;
                    }
                }
            }
        }
        return retVal;
    }

    @Override
    public boolean getDoNoEraseAuxMem()
    {
        return DoNotEraseAuxMem;
    }

    @Override
    public boolean getDoingSimultaneousDebug()
    {
        return doingSimultaneousDebug;
    }

    @Override
    /*
     * Function: getCanDoSimultaneousDebug()
     * Arguments: none
     * Returns: boolean
     * Description: This function returns true if the device can run both cores simultaneously.  ICE only
     */
    public boolean getCanDoSimultaneousDebug()
    {
        // True when power data shows a shared supply and this is a slave core, or for the two
        // named FPGA devices.
        boolean retVal = false;
        Boolean shares = false;
        if (ExPic.getPower() != null) {
            shares = ExPic.getPower().sharesPowerSupply()
                    & ExPic.isSlaveCore();
        }
        if (shares != null) {
            if (shares || (DevName.equals("PIC32CZ8110CA90208S1_FPGA"))
                    || (DevName.equals("PIC32CK2051GC03144S1_FPGA"))) {
                retVal = true;
            }
        }
        return retVal;
    }

    @Override
    public void setToolXMLFileName(String name)
    {
        ToolXMLFile = name;
    }

    @Override
    public void setXmlToolType(XmlInfo.ToolType t)
    {
        xmlToolType = t;
    }

    /**
     * True for Cortex or ARM9 architectures and for several device name prefixes; the architecture
     * test ignores case but the name tests do not.
     */
    @Override
    public boolean useAllExecutableRegions()
    {
        boolean retVal = false;

        if ((ExPic.getArchitecture() != null
                && (ExPic.getArchitecture().toUpperCase()
                        .startsWith("CORTEX") ||
                        ExPic.getArchitecture().toUpperCase()
                                .startsWith("ARM9")))
                || (DevName.startsWith("PIC32CZ"))
                || (DevName.startsWith("PIC32CX"))
                || (DevName.startsWith("PIC32MZ"))
                || (DevName.startsWith("WI"))
                || (DevName.contains("WBZ"))
                || (DevName.startsWith("PIC32WM"))) {
            retVal = true;
        }

        return retVal;
    }

    /*
     * Builds a DisjointedMemData holding one range per instruction region,
     * or returns null when the partition has no instruction regions.
     */
    protected DisjointedMemData getAllExecutableRegions(MemData md,
            xMemoryPartition xmp, final MemInfo[] memInfos) throws RIExceptions
    {
        // When the main partition has external instruction regions, the full region list is used.
        List<Node> regions;

        if (ExPic.getMainPartition().hasExternalInstRegions(true)) {
            regions = xmp.getAllInstRegions();
        } else {
            regions = xmp.getInstRegions();
        }

        if (regions.isEmpty()) {
            return null;
        }
        // RWW regions and regions programmed at runtime are dropped before ranges are built.
        Iterator<Node> iter = regions.iterator();
        while (iter.hasNext()) {
            Region region = new Region(iter.next());
            if (region.getID().equalsIgnoreCase("RWW") || region.isProgrammedAtRuntime()) {
                //skip RWW and regions programmed at runtime
                iter.remove();
            }
        }
        DisjointedMemData memData = new DisjointedMemData();
        // The new object starts with the existing entry's settings, then receives one range per
        // region.
        md.copy(memData);
        // now, populate the MemData object with data from the xRegions
        RI4MemTypes type = RI4MemTypes.RI_PGM;
        Long start = Long.MAX_VALUE;
        Long end = 0L;
        XMLHelpers xmh;
        String readWrite = "";

        try {
            xmh = new XMLHelpers();
        } catch (ParserConfigurationException ex) {
            throw new RIExceptions("", RIExceptions.Type.MAJOR);
        }
        for (Node n : regions) {
            xRegion xMR = new xRegion(n);

            // set type based on regionRW
            type = (xMR.isRAM()) ? RI4MemTypes.RI_FILE
                    : RI4MemTypes.RI_PGM;

            // Range ends go through the family; the region's end is exclusive, so one is
            // subtracted first.
            long rangeStart = Family_2.getStartAddr(xMR.getBeginAddr());
            long rangeEnd = Family_2.getEndAddr(xMR.getEndAddr() - 1);

            // if this region is the dataflash, set its properties from it
            String regionId = xmh.GetNodeAttributeText(n, "edc:regionid");
            // The DATAFLASH region becomes a data flash range and also fills the DataFlash
            // MemInfo, using the code word traits.
            if ((regionId != null) && regionId.equals("DATAFLASH")) {
                type = RI4MemTypes.RI_DATA_FLASH;

                // Get Dataflash info and copy it to the dataflash MemInfo
                getMemoryInfo(new Pair<>(rangeStart, rangeEnd),
                        ExPic.getMemTraits().getCodeWordTraits(),
                        MemoryData[RI4DataInterface.RI4MemTypes.RI_PGM.ordinal()],
                        memInfos[MemoryTypes.Type.DataFlash.ordinal()]);

            }

            MemoryRange mr = new MemoryRange(rangeStart,
                    rangeEnd, type, false, true, false);
            // External sectors, or regions the family names external, are flagged. A region whose
            // rw attribute lacks w is marked not writable, while a missing or empty attribute
            // leaves it writable.
            if (xMR.isExternalSector(Optional.empty(), Optional.empty()) || Family_2.isExternalMemory(xMR.getID())) {
                mr.isExternal = true;
            }
            readWrite = xmh.GetNodeAttributeText(n, "edc:rw");
            if ((readWrite != null) && !readWrite.isEmpty() && !readWrite.contains("w")) {
                mr.isWritable = false;
            }
            memData.addNewRange(mr);
            // Overall start and end come from the raw region addresses, not the family-adjusted
            // ones; the end is inclusive.
            if (xMR.getBeginAddr() < start) {
                start = xMR.getBeginAddr();
            }
            if (xMR.getEndAddr() > end) {
                end = xMR.getEndAddr() - 1;
            }
        }

        if (end == 0L) // somehow we couldnt find these regions, so throw an exception.
        {
            throw new RIExceptions("", RIExceptions.Type.MAJOR);
        }

        memData.StartAddress = start;
        memData.EndAddress = end;

        return memData;
    }

    /**
     * Returns the page size of the first user ID or config sector region matching the type, taking
     * the larger of write and erase page size (64 and 128 give 128), or whichever one is given.
     * Any other type, no matching region or neither size gives defaultSize.
     */
    protected int getPageSize(xMemoryPartition mp,
            final RI4MemTypes type, final int defaultSize)
    {
        int retVal = defaultSize;

        Long writePage = null;
        Long erasePage = null;

        // Find this regions write page size and erase page size
        // Returns the larger of the two, or whichever one is found
        for (Region region : mp.getRegionObjects()) {
            String name = region.getType();

            if (
            // user ID and region is user ID
            (name.equals("UserIDSector")
                    && type.equals(RI4MemTypes.RI_USERID))
                    ||
                    // config and region is config
                    (name.equals("ConfigFuseSector")
                            && type.equals(RI4MemTypes.RI_CFG))) {
                writePage = region.getPageSize();
                erasePage = region.getErasePageSize();

                if ((writePage != null) || (erasePage != null)) {
                    if ((writePage != null) && (erasePage != null)) {
                        if (writePage >= erasePage) {
                            retVal = writePage.intValue();
                        } else {
                            retVal = erasePage.intValue();
                        }
                    } else if ((writePage != null) && (erasePage == null)) {
                        retVal = writePage.intValue();
                    } else if ((erasePage != null) && (writePage == null)) {
                        retVal = erasePage.intValue();
                    }
                }
                break;
            }
        }

        return (retVal);
    }

    /**
     * Register names still to look up; GetEmulRegs removes each name once its address is found.
     */
    protected ArrayList<String> EmulRegsWeCareAbout = new ArrayList<>();

    /**
     * True when both config and user ID ranges lie inside the user page; userPageRange is null
     * unless the device has a user page.
     */
    protected boolean hasCfgAndUserIDInUserPage = false;
    protected Pair<Long, Long> userPageRange = null;

    protected boolean HasSerialNum = false;

    /**
     * Per config address: bits that must match (field bits limited by the checksum mask), bits
     * outside any field, and the blank value. Filled by GetConfigInfo in address order;
     * alternative configs overwrite entries at the same address.
     */
    protected Map<Long, Long> CfgRequiredBits = new TreeMap<>();
    protected Map<Long, Long> CfgUnusedBits = new TreeMap<>();
    protected Map<Long, Long> CfgBlankVals = new TreeMap<>();

    // for Single Panel Mode in Dual Panel Devices
    protected Map<Long, Long> SinglePartitionCfgRequiredBits = new TreeMap<>();
    protected Map<Long, Long> SinglePartitionCfgBlankVals = new TreeMap<>();

    protected Map<String, Long> EmulRegsByName = new TreeMap<>();

    protected boolean HasPGMPin = false;

    /**
     * Register entry holding the DEBUG and JTAGEN fields found in config words; added to DevInfo
     * as a config override at the end of GetConfigInfo.
     */
    protected RegInfo PIC32JTAGOverrideData;

    /**
     * Mask of the BTMODE field, unshifted; Long.MAX_VALUE until one is found.
     */
    protected long fBootMask = Long.MAX_VALUE;

    protected boolean supportsICSPDIS = false;

    /**
     * Reads the begin and end attributes of the region with this ID, as hex when they contain 0x
     * and decimal otherwise, and returns them as stored. Returns null when the ID is absent; any
     * parse failure becomes an RIExceptions with no message.
     */
    protected Pair<Long, Long> GetIDOntoRegionRange(xMemoryPartition MP, String ID) throws RIExceptions {
        Pair<Long, Long> Range = null;
        try {
            XMLHelpers xmh = new com.microchip.mplab.mdbcore.RealICETool.utils.XMLHelpers();

            Node N = MP.getIDOntoRegion().get(ID);
            if (N != null) {
                String A = xmh.GetNodeAttributeText(N, "edc:beginaddr");
                String B = xmh.GetNodeAttributeText(N, "edc:endaddr");
                long IA;
                long BA;

                if (A.contains("0x")) {
                    IA = Long.parseLong(A.substring(2), 16);
                } else {
                    IA = Long.parseLong(A);
                }
                if (B.contains("0x")) {
                    BA = Long.parseLong(B.substring(2), 16);
                } else {
                    BA = Long.parseLong(B);
                }
                Range = new Pair(IA, BA);
            }
            return Range;
        } catch (Exception Ex) {
            throw new RIExceptions();
        }
    }

    /**
     * The flag is set only when both config and user ID ranges fall within the user page; the page
     * range itself is kept whenever the device has a user page.
     */
    private void setCfdAndUserIdInUserPage(xMemoryPartition MP) {

        if (MP.hasUserPage()) {
            userPageRange = MP.getUserPageRange();
            Pair<Long, Long> userIdRange = MP.getUserIDRange();
            Pair<Long, Long> cfgRange = MP.getDCRRange();

            boolean cfgInUserPage = (userPageRange.first <= cfgRange.first && cfgRange.second <= userPageRange.second);
            boolean userIdInUserPage = (userPageRange.first <= userIdRange.first && userIdRange.second <= userPageRange.second);

            if (cfgInUserPage && userIdInUserPage) { // Existence of Cfg and UserId in UserPage
                hasCfgAndUserIDInUserPage = true;
            }
        }
    }

    /**
     * Header, emulation and controller data are read in this order; GetControllerData copies
     * config maps that GetDeviceInfo filled earlier.
     */
    protected void GetPCInfo() throws RIExceptions {

        getDfpPtgFiles();
        GetHeaderXMLData();
        GetEmuData(null);
        GetControllerData();
    }

    /**
     * Sets HasPGMPin when any pin has a virtual pin named PGM, compared in upper case.
     */
    protected void GetPinInfo(xPIC pic) {
        Node Pin;
        Node VirtualPin;
        Node PinList;
        edcDendron edcUtil;
        String name;
        edcUtil = new edcDendron();
        PinList = pic.first("PinList");
        if (PinList != null) {
            Pin = edcUtil.first(PinList, "Pin");
            while (Pin != null) {
                VirtualPin = edcUtil.first(Pin, "VirtualPin");
                while (VirtualPin != null) {
                    name = edcUtil.get(VirtualPin, "name").toUpperCase();
                    if (name.equals("PGM")) {
                        HasPGMPin = true;
                    }
                    VirtualPin = edcUtil.next(VirtualPin, "VirtualPin");
                }
                Pin = edcUtil.next(Pin, "Pin");
            }
        }
    }

    /**
     * For each SFR whose name is still wanted and not yet recorded, stores its address and removes
     * the name from the wanted list. The removal happens after the inner loop, by its index, so
     * the list is not changed while it is being walked.
     */
    protected void GetEmulRegs() {
        SFR sfr;
        xPIC pic = ExPic;

        RegisterMap RM = pic.getRegisterMap();
        if (RM != null) {
            for (Map.Entry<Long, SFR> entry : RM.getSFRsByBaseAddress().entrySet()) {
                sfr = entry.getValue();
                String Name = sfr.getName();
                int j = 0;
                boolean Remove = false;

                for (String S : EmulRegsWeCareAbout) {
                    if (Name.equals(S) && !EmulRegsByName.containsKey(S)) {
                        EmulRegsByName.put(Name, entry.getKey());
                        Remove = true;
                        break;
                    }
                    j++;
                }
                if (Remove) {
                    EmulRegsWeCareAbout.remove(j);
                }
            }
        }
    }

    // for Single Panel Mode in Dual Panel Devices
    protected void GetSinglePartitionConfigInfo(PIC pic) throws ParserConfigurationException {

        if (!SupportsDualPanelMode) {
            return;
        }

        XMLHelpers xmh = new XMLHelpers();
        xMemoryPartition MP = null;

        MP = (xMemoryPartition) pic.getIDOntoPartition().get("only");

        if (MP == null) {
            MP = (xMemoryPartition) (Object) pic.getMainPartition();
        }

        if (MP != null) {
            for (Map.Entry<Long, DCR> entry : MP.getRegisterMap().getDCRsByAddress().entrySet()) {
                long CFGWordMask = 0;
                DCR reg = entry.getValue();

                long nAddr = entry.getKey();
                long ChecksumMask = Long.MAX_VALUE;

                if (reg.getUseInChecksum() != null) {
                    ChecksumMask = reg.getUseInChecksum();
                }
                for (Bitfield field : reg.getBitfields()) {
                    long FieldMask = ((field.getMask()) << field.getPlace());
                    CFGWordMask = (CFGWordMask | FieldMask);
                }
                SinglePartitionCfgRequiredBits.put(nAddr, CFGWordMask & ChecksumMask);
                SinglePartitionCfgBlankVals.put(nAddr, reg.getDefault());
            }
        }
    }

    /**
     * Fills CfgRequiredBits, CfgUnusedBits and CfgBlankVals and gathers special fields from the
     * config words of each relevant partition. Dual panel reads three areas (first, main, second);
     * a part with an only partition reads two (only, main); otherwise just the main partition is
     * read. For each register every field is also handed to ExtractCfgFieldInfo and to the
     * family's debug overrides.
     */
    protected void GetConfigInfo(PIC pic, MemInfo[] MIs) throws ParserConfigurationException {

        XMLHelpers xmh = new XMLHelpers();
        long Increment = GetMemDataAddrInc(RI4MemTypes.RI_CFG);
        boolean FirstTime = true;
        int EndAddrOffset, x;
        int NumConfigAreas = 1;
        xMemoryPartition MP = null;
        if (InDualPanelMode) {
            NumConfigAreas = 3;
            MP = (xMemoryPartition) pic.getIDOntoPartition().get("first");
        } else {
            MP = (xMemoryPartition) pic.getIDOntoPartition().get("only");
            if (MP == null) {
                MP = (xMemoryPartition) (Object) pic.getMainPartition();
            } else {
                NumConfigAreas++;
            }
        }

        // Get ConfigWord Masks, and Blank values...
        for (x = 0; x < NumConfigAreas; x++) {
            // Area 0 is the partition chosen above; areas 1 and 2 switch to the main and second
            // partitions.
            switch (x) {
                case 1:
                    MP = (xMemoryPartition) (Object) pic.getMainPartition();
                    break;
                case 2:
                    MP = (xMemoryPartition) pic.getIDOntoPartition().get("second");
                    break;
            }
            if (MP != null) {
                for (Map.Entry<Long, DCR> entry : MP.getRegisterMap().getDCRsByAddress().entrySet()) {
                    long CFGWordMask = 0;
                    long fieldsToExclude = 0;
                    // No checksum mask means every bit may count.
                    long ChecksumMask = Long.MAX_VALUE;
                    boolean IsUserIDWord = false;
                    DCR reg = entry.getValue();

                    String regionId = reg.getName();
                    if (reg.getUseInChecksum() != null) {
                        ChecksumMask = reg.getUseInChecksum();
                    }
                    long nAddr = entry.getKey();
                    if (FirstTime) {
                        FirstTime = false;
                    }

                    String regName = reg.getName();

                    boolean IncludeInCfgMaps = true;

                    // Get the serial number info...
                    if (regName.equals("DEVSN0")) {
                        MemoryData[RI4MemTypes.RI_SERIAL_NUM.ordinal()].StartAddress = nAddr;
                        HasSerialNum = true;
                    }
                    if (regName.equals("DEVSN1")) {
                        MemoryData[RI4MemTypes.RI_SERIAL_NUM.ordinal()].EndAddress = nAddr + 3;
                    }

                    for (Bitfield field : reg.getBitfields()) {
                        String fieldName = field.getName();

                        if (fieldName.equals("ICSPDIS")) {
                            supportsICSPDIS = true;
                        }

                        // On dual-panel parts a BTMODE field describes the FBOOT word instead of a
                        // normal config word, so the register is left out of the config maps. The
                        // FBOOT range covers one program word in addresses: 4 bytes per word and 2
                        // bytes per address give nAddr..nAddr+1.
                        if (fieldName.equals("BTMODE") && SupportsDualPanelMode) {

                            // set up the FBOOT memory data from the BTMODE register
                            EndAddrOffset = GetMemDataBytesPerWord(RI4MemTypes.RI_PGM) / GetMemDataBytesPerAddr(RI4MemTypes.RI_PGM);
                            IncludeInCfgMaps = false;
                            // A backup FBOOT register turns the slot into a DisjointedMemData
                            // holding the existing FBOOT range, if any, plus this backup range,
                            // and copies the old settings onto it.
                            if (regName.equals("FBOOTBKUP")) {

                                MemData copy = null;
                                DisjointedMemData dMemData = new DisjointedMemData();
                                boolean exists = MemoryData[RI4MemTypes.RI_FBOOT.ordinal()].Exists();
                                if (exists) {
                                    copy = MemoryData[RI4MemTypes.RI_FBOOT.ordinal()].Clone();
                                    dMemData.addNewRange(
                                            new MemoryRange(
                                                    copy.StartAddress,
                                                    copy.EndAddress,
                                                    RI4MemTypes.RI_FBOOT,
                                                    false,
                                                    true,
                                                    copy.isBackup),
                                            copy.regionId);
                                }
                                dMemData.addNewRange(
                                        new MemoryRange(
                                                nAddr,
                                                nAddr + EndAddrOffset - 1,
                                                RI4MemTypes.RI_FBOOT,
                                                false,
                                                true,
                                                true),
                                        regionId);
                                MemoryData[RI4MemTypes.RI_FBOOT.ordinal()] = dMemData;
                                if (exists) {
                                    copy.copy(MemoryData[RI4MemTypes.RI_FBOOT.ordinal()]);
                                }
                            } else {
                                // The primary FBOOT register sets the slot's range, width, blank
                                // value and region; if the slot is already split, this range is
                                // added to it too.
                                MemoryData[RI4MemTypes.RI_FBOOT.ordinal()].StartAddress = nAddr;
                                MemoryData[RI4MemTypes.RI_FBOOT.ordinal()].EndAddress = nAddr + EndAddrOffset - 1;
                                MemoryData[RI4MemTypes.RI_FBOOT.ordinal()].SelectedPgmStartAddress = nAddr;
                                MemoryData[RI4MemTypes.RI_FBOOT.ordinal()].SelectedPgmEndAddress = MemoryData[RI4MemTypes.RI_FBOOT.ordinal()].EndAddress;
                                MemoryData[RI4MemTypes.RI_FBOOT.ordinal()].bytesPerWord = (byte) (int) reg.getSize();
                                MemoryData[RI4MemTypes.RI_FBOOT.ordinal()].bytesPerAddr = MemoryData[RI4MemTypes.RI_CFG.ordinal()].bytesPerAddr;
                                MemoryData[RI4MemTypes.RI_FBOOT.ordinal()].BlankValue = reg.getInit();
                                MemoryData[RI4MemTypes.RI_FBOOT.ordinal()].regionId = regionId;
                                fBootMask = field.getMask();

                                if (MemoryData[RI4MemTypes.RI_FBOOT.ordinal()] instanceof DisjointedMemData) {
                                    ((DisjointedMemData) MemoryData[RI4MemTypes.RI_FBOOT.ordinal()]).addNewRange(
                                            new MemoryRange(
                                                    nAddr,
                                                    nAddr + EndAddrOffset - 1,
                                                    RI4MemTypes.RI_FBOOT,
                                                    false,
                                                    true,
                                                    false),
                                            regionId);
                                }
                                MIs[MemoryTypes.Type.FBoot.ordinal()].setExists(true);
                                MIs[MemoryTypes.Type.FBoot.ordinal()].setStartAddr(MemoryData[RI4MemTypes.RI_FBOOT.ordinal()].StartAddress);
                                MIs[MemoryTypes.Type.FBoot.ordinal()].setEndAddr(MemoryData[RI4MemTypes.RI_FBOOT.ordinal()].EndAddress);

                                // Family values for width and increment, or 3 and 2 when it gives
                                // none.
                                Pair<Integer, Integer> adjustments = Family_2.getFBootAdjustments();
                                if (adjustments != null) {
                                    MIs[MemoryTypes.Type.FBoot.ordinal()].setWidthProgram(adjustments.first);
                                    MIs[MemoryTypes.Type.FBoot.ordinal()].setAddrInc(adjustments.second);
                                } else {
                                    MIs[MemoryTypes.Type.FBoot.ordinal()].setWidthProgram(3); // default for 24bit addresses
                                    MIs[MemoryTypes.Type.FBoot.ordinal()].setAddrInc(2); // default.
                                }
                                MIs[MemoryTypes.Type.FBoot.ordinal()].setMask(0xFFFFFFFF);
                                MIs[MemoryTypes.Type.FBoot.ordinal()].setBlankValue((int) MemoryData[RI4MemTypes.RI_FBOOT.ordinal()].BlankValue);
                            }
                        }

                        if (fieldName.equals("USERID")) {
                            IsUserIDWord = true;
                        }

                        // Excluded fields stay out of the word mask and are removed from the
                        // required and unused bits below.
                        long FieldMask = ((field.getMask()) << field.getPlace());
                        if (excludeCfgField(field)) {
                            fieldsToExclude |= FieldMask;
                        } else {
                            CFGWordMask |= (FieldMask);
                        }

                        ExtractCfgFieldInfo(field, nAddr, FieldMask, regName);

                        // Bit 0 of the flags tells the family that 4-wire ICSP is selected.
                        int Flags = 0;
                        if (GetICSPSelection().equals(ToolInfo.ICSPSel.Wire4)) {
                            Flags |= 1;
                        }
                        Family_2.SetDebugConfigOverrides(field, nAddr, FieldMask, Flags);
                    }

                    if (IncludeInCfgMaps) {
                        // FBTSEQ and USERID words count fully when they have no fields: all 64
                        // bits required, none unused.
                        if (regName.equals("FBTSEQ") || IsUserIDWord) // FBTSEQ and USERID words may have no fields defined
                        {
                            if (CFGWordMask == 0) {
                                CFGWordMask = 0xFFFFFFFFFFFFFFFFL;
                            }
                            CfgRequiredBits.put(nAddr, CFGWordMask);
                            CfgUnusedBits.put(nAddr, ~CFGWordMask);
                        } else if (regName.equals("FSIGN")) {
                            CfgRequiredBits.put(nAddr, ChecksumMask);
                            CfgUnusedBits.put(nAddr, ~ChecksumMask);
                        } else {
                            // Required bits are field bits within the checksum mask, unused bits
                            // are the complement of the field bits, and excluded fields are
                            // cleared from both. Fields 0x00FF, checksum mask 0x00F0 and an
                            // excluded 0x0010 give required 0x00E0.
                            long requiredBits = CFGWordMask & ChecksumMask;
                            long unusedBits = ~CFGWordMask;
                            Pair<Long, Long> reqdAndUnused = new Pair(requiredBits, unusedBits);
                            // remove the excluded fields from the required and unused bits
                            if (fieldsToExclude != 0) {
                                reqdAndUnused = excludeFieldsFromReqdAndUnused(fieldsToExclude, reqdAndUnused);
                            }
                            CfgRequiredBits.put(nAddr, reqdAndUnused.first);
                            CfgUnusedBits.put(nAddr, reqdAndUnused.second);
                        }
                        long defaultCfg = 0;

                        // use the factory default when the default is zero
                        if (reg.getDefault() == 0 && reg.getFactoryDefault() != 0) {
                            defaultCfg = reg.getFactoryDefault();
                        } else {
                            defaultCfg = reg.getDefault();
                        }
                        CfgBlankVals.put(nAddr, defaultCfg);

                        // Done setting up the Maps
                    }
                }

                // do the alternative configs...
                for (Map.Entry<Long, DCR> entry : MP.getRegisterMap().getAltDCRsByAddress().entrySet()) {

                    // Alternative config words use plain field bits with no exclusions and
                    // overwrite any entry already stored for the same address.
                    long CFGWordMask = 0;
                    long ChecksumMask = Long.MAX_VALUE;
                    DCR reg = entry.getValue();

                    if (reg.getUseInChecksum() != null) {
                        ChecksumMask = reg.getUseInChecksum();
                    }
                    long nAddr = entry.getKey();

                    for (Bitfield field : reg.getBitfields()) {
                        long FieldMask = ((field.getMask()) << field.getPlace());
                        CFGWordMask = (CFGWordMask | FieldMask);
                    }
                    CfgRequiredBits.put(nAddr, CFGWordMask & ChecksumMask);
                    CfgUnusedBits.put(nAddr, ~CFGWordMask);
                    CfgBlankVals.put(nAddr, reg.getDefault());
                }
            }
        }

        // Added once after all areas, holding every DEBUG and JTAGEN field gathered.
        if (PIC32JTAGOverrideData != null) {
            DevInfo.addConfigOverride(PIC32JTAGOverrideData);
        }
    }

    /**
     * PIC18F parts drop ICPRT and SIGN, and every part drops background debug fields, from the
     * required and unused masks.
     */
    protected boolean excludeCfgField(Bitfield field) {
        boolean retVal = false;

        if (DevName.startsWith("PIC18F")) {
            if (field.getName().equals("ICPRT")
                    || field.getName().equals("SIGN")) {
                retVal = true;
            }
        }

        if (isBackBugConfigField(field.getName())) {
            retVal = true;
        }
        return retVal;
    }

    /**
     * Clears the excluded bits from both values in place and returns the same pair.
     */
    protected Pair<Long, Long> excludeFieldsFromReqdAndUnused(long fieldsToExclude, Pair<Long, Long> reqdAndUnused) {
        if (fieldsToExclude != 0) {
            reqdAndUnused.first &= ~fieldsToExclude;
            reqdAndUnused.second &= ~fieldsToExclude;
        }
        return reqdAndUnused;
    }

    /**
     * Matches the four names case-insensitively.
     */
    protected boolean isBackBugConfigField(String fieldName) {
        boolean retVal = false;

        //1. BKBUG, BACKBUG, DEBUG, FDEBUG
        if (    fieldName.equalsIgnoreCase("BACKBUG")
                    || fieldName.equalsIgnoreCase("DEBUG")
                    || fieldName.equalsIgnoreCase("BKBUG")
                    || fieldName.equalsIgnoreCase("FDEBUG")) {
            retVal = true;
        }
        return retVal;
    }

    /**
     * Builds a FieldVal for recognised fields and looks for the option that means enabled. Checks
     * run in order and a later match replaces an earlier one: JTAGEN is both a JTAG field and an
     * important AVR field, so it ends with key JTAGEN and the description SET. A field without
     * options is processed once with its default value; otherwise each option whose description or
     * name matches a wanted text sets the value and is processed, so several matches process
     * several times. No match is only logged.
     */
    protected void ExtractCfgFieldInfo(Bitfield field, long Address, long Mask, String registerName) {

        String keyName = "";
        String FieldName = field.getName();

        String[] Descriptions = null;
        FieldVal FV = null;

        if (isBackBugConfigField(FieldName)) {
            FV = new FieldVal();

            FV.address = Address;
            FV.mask = Mask;
            keyName = "BACKGROUND DEBUG";
            Descriptions = new String[7];
            Descriptions[0] = "Enabled";
            Descriptions[1] = "REAL ICE / ICD2 Debugger Enabled";
            Descriptions[2] = "Debugger is enabled";
            Descriptions[3] = "Background debugger is enabled";
            Descriptions[4] = "ON";
            Descriptions[5] = "JTAG_ICD";
            Descriptions[6] = "EMUC_ICD";
        }

        // boundary scan enable is looked up by its ON setting
        if (FieldName.equalsIgnoreCase("JTAGEN")) {
            keyName = "JTAG ENABLE";
            FV = new FieldVal();

            FV.address = Address;
            FV.mask = Mask;
            Descriptions = new String[1];
            Descriptions[0] = "ON";
        }

        if (FieldName.equalsIgnoreCase("ANTIROLLBACKCOUNTER")) {
            keyName = "";
            FV = new FieldVal();

            FV.address = Address;
            FV.mask = Mask;
        }

        if (FieldName.equalsIgnoreCase("LIFECYCLECOUNTER")) {
            keyName = "";
            FV = new FieldVal();

            FV.address = Address;
            FV.mask = Mask;
        }

        if (isImportantAvrConfigField(FieldName)) {
            keyName = FieldName;
            FV = new FieldVal();

            FV.address = Address;
            FV.mask = Mask;
            FV.Name = FieldName;
            Descriptions = new String[]{"SET"};
            if ("CRCSRC".equals(FV.Name)) {
                Descriptions = new String[]{"NOCRC"};
            }
        }
        if (FV != null) {
            boolean ValueFound = false;
            List<Option> settings = field.getUniqueOptions();

            if (settings.isEmpty()) {
                processCfgField(keyName, FV, registerName);
                ValueFound = true;
            } else {
                for (Option Setting : settings) {
                    String SettingDesc = Setting.getDesc();
                    String CName = Setting.getName();
                    for (String Str : Descriptions) {
                        if (Str.equalsIgnoreCase(SettingDesc) || Str.equalsIgnoreCase(CName)) {
                            ValueFound = true;
                            FV.value = Setting.getValue();
                            processCfgField(keyName, FV, registerName);
                            break;
                        }
                    }
                }
            }
            if (!ValueFound) {
                String SettingName, Temp;
                Temp = "";
                if (Descriptions != null) {
                    SettingName = Descriptions[0];
                    Temp = String.format("\nSettingName = %s", SettingName);
                }
                MPLABLogger.mplog.fine("RI4Level1Error:"
                        + String.format("Failed finding setting for Field: %s ", FieldName + Temp));
            }
        }
    }

    /**
     * Routes a found field: anti-rollback and life-cycle registers become config overrides, AVR
     * fields are added to that register's override (made when missing), background debug fields go
     * to BackBugInfo, and debug and JTAG enable fields are added to PIC32JTAGOverrideData, which
     * is created with the first such register's name and address.
     */
    protected void processCfgField(String key, FieldVal fv, String registerName) {
        if (registerName.equals("ANTIROLLBACKCOUNTER0")
                || registerName.equals("ANTIROLLBACKCOUNTER1")
                || registerName.equals("LIFECYCLECOUNTER0")) {
            DevInfo.addConfigOverride(new RegInfo(registerName, fv.address));
        }
        if (isImportantAvrConfigField(fv.Name)) {
            FieldInfo field = new FieldInfo(fv.Name, fv.mask, (int) fv.value);
            RegInfo info = DevInfo.getConfigOverride(registerName);
            if (info != null) {
                info.addField(field);
                DevInfo.addConfigOverride(info);
            }
            else {
                DevInfo.addConfigOverride(new RegInfo(registerName,
                        fv.address,
                        field));
            }
        }
        if (key.equalsIgnoreCase("BACKGROUND DEBUG")) {
            BackBugInfo.add(fv);
            FieldInfo fi = new FieldInfo("DEBUG", fv.mask);
            if (PIC32JTAGOverrideData == null) {
                PIC32JTAGOverrideData = new RegInfo(registerName,
                        fv.address);
            }

            PIC32JTAGOverrideData.addField(fi);
        }
        else {
            if (key.equalsIgnoreCase("JTAG ENABLE")) {
                FieldInfo fi = new FieldInfo("JTAGEN", fv.mask);
                if (PIC32JTAGOverrideData == null) {
                    PIC32JTAGOverrideData = new RegInfo(registerName,
                            fv.address);
                }
                PIC32JTAGOverrideData.addField(fi);
            }
        }
    }

    /**
     * Decides InDualPanelMode. A force.dual.panel system property of true wins outright.
     * Otherwise, on dual-panel-capable parts, the config bits checker's field setting 105 decides:
     * the name DUAL turns it on, another name turns it off, and no setting selects the new way of
     * reading panel ranges. Program memory in multiple-partition mode can still turn it on.
     */
    protected void GetBuildInfo() {
        if (System.getProperty("force.dual.panel", "false").equals("true")) {
            InDualPanelMode = true;
            return;
        }

        ConfigBitsCheckerInterface CfgChkr = Asmbly.getLookup().lookup(ConfigBitsCheckerInterface.class);
        if ((CfgChkr != null) && SupportsDualPanelMode) {
            FieldSetting FS = CfgChkr.GetFieldSetting(105);
            if (FS != null) {
                if (FS.Name.equals("DUAL")) {
                    InDualPanelMode = true;
                }
                else {
                    InDualPanelMode = false;
                }
            }
            else {
                getDualPanelRangesTheNewWay = true; //The new way to get dual panel memory ranges is only used if the device allows dual panel configurations
            }
        }

        if (!InDualPanelMode) {
            ProgramMemory pm = Asmbly.getLookup().lookup(ProgramMemory.class);
            if (pm != null) {
                if (pm.GetMode() == MultiPartition.MODE.MULTIPLE) {
                    InDualPanelMode = true;
                }
            }
        }
    }

    /**
     * Matches each configuration-bits component memory to a DCR region whose real or magic begin
     * equals the component's base, then uses the region's magic address to decide between RI_CFG
     * and RI_LOCK_BITS. Component sizes are bytes: a 10-byte component at 0 with 1 byte per
     * address ends at 9. Nothing happens without a configuration-bits memory model.
     */
    protected void adjustAVRConfigInfo(final xMemoryPartition mp, final xMemTraits.WordTraits cfgTraits) {
        MemoryModel cfgMem = Asmbly.getLookup().lookup(ConfigurationBits.class);
        ArrayList<xRegion> xRs = new ArrayList<xRegion>();
        for (Node dcrNode : ExPic.getMainPartition().getDCRRegions()) {
            xRs.add(new xRegion(dcrNode));
        }
        if (cfgMem != null) {
            final int bytesPerAddr = (int) (cfgTraits.getWordSize() / cfgTraits.getAddrInc());
            Iterator<ComponentMemory> memIter = cfgMem.GetComponentMemories().iterator();
            while (memIter.hasNext()) {
                final ComponentMemory compMem = memIter.next();
                final long start = compMem.BaseAddress();
                final long size = compMem.Size();
                final long end = start + (size / bytesPerAddr - 1);
                long magicAddr = Long.MAX_VALUE;
                for (xRegion region : xRs) {
                    if (start == region.getRealBeginAddr() || start == region.getMagicBeginAddr()) {
                        magicAddr = region.getMagicBeginAddr();
                        break;
                    }
                }
                // 0x82xxxx holds the fuses, 0x83xxxx the lock bits
                if (magicAddr != Long.MAX_VALUE && (magicAddr & 0xFF0000) == 0x820000) {
                    MemoryData[RI4MemTypes.RI_CFG.ordinal()].StartAddress = start;
                    MemoryData[RI4MemTypes.RI_CFG.ordinal()].EndAddress = end;
                    MemoryData[RI4MemTypes.RI_CFG.ordinal()].SelectedPgmStartAddress = start;
                    MemoryData[RI4MemTypes.RI_CFG.ordinal()].SelectedPgmEndAddress = end;
                    MemoryData[RI4MemTypes.RI_CFG.ordinal()].magicOffsetBeginAddr = magicAddr;
                } else {
                    if (magicAddr != Long.MAX_VALUE && (magicAddr & 0xFF0000) == 0x830000) {
                        MemoryData[RI4MemTypes.RI_LOCK_BITS.ordinal()].StartAddress = start;
                        MemoryData[RI4MemTypes.RI_LOCK_BITS.ordinal()].EndAddress = end;
                        MemoryData[RI4MemTypes.RI_LOCK_BITS.ordinal()].SelectedPgmStartAddress = start;
                        // The lock bits' programming end is set to their start address.
                        MemoryData[RI4MemTypes.RI_LOCK_BITS.ordinal()].SelectedPgmEndAddress = start;
                        MemoryData[RI4MemTypes.RI_LOCK_BITS.ordinal()].AddrInc = MemoryData[RI4MemTypes.RI_CFG.ordinal()].AddrInc;
                        MemoryData[RI4MemTypes.RI_LOCK_BITS.ordinal()].bytesPerAddr = MemoryData[RI4MemTypes.RI_CFG.ordinal()].bytesPerAddr;
                        MemoryData[RI4MemTypes.RI_LOCK_BITS.ordinal()].bytesPerWord = MemoryData[RI4MemTypes.RI_CFG.ordinal()].bytesPerWord;
                        MemoryData[RI4MemTypes.RI_LOCK_BITS.ordinal()].FriendlyName = MemoryData[RI4MemTypes.RI_CFG.ordinal()].FriendlyName;
                        MemoryData[RI4MemTypes.RI_LOCK_BITS.ordinal()].magicOffsetBeginAddr = magicAddr;
                    }
                }
            }
        }
    }

    /**
     * Uses each non-OTP DCR region's magic address: one whose low 32 bits are exactly 0xD0000000
     * becomes RI_CFG and is ORed into the low half of the Cfg MemInfo magic offset; one at
     * 0xD0000004 or above becomes RI_LOCK_BITS and goes into the high half. Both together give
     * 0xD0000004D0000000.
     */
    protected void adjustARMConfigInfo(final xMemoryPartition mp, final xMemTraits.WordTraits cfgTraits, final MemInfo[] MIs) {
        for (Node dcrNode : ExPic.getMainPartition().getDCRRegions()) {
            xRegion region = new xRegion(dcrNode);
            long magicAddr = region.getMagicBeginAddr();
            // OTP regions are skipped
            if (region.isOTP()) {
                continue;
            }
            if (magicAddr != Long.MAX_VALUE && ((magicAddr & 0xFFFFFFFFl) == 0xD0000000l)) {
                MemoryData[RI4MemTypes.RI_CFG.ordinal()].StartAddress = magicAddr;
                MemoryData[RI4MemTypes.RI_CFG.ordinal()].EndAddress = region.getMagicEndAddr() - 1;
                MemoryData[RI4MemTypes.RI_CFG.ordinal()].SelectedPgmStartAddress = magicAddr;
                MemoryData[RI4MemTypes.RI_CFG.ordinal()].SelectedPgmEndAddress = region.getMagicEndAddr() - 1;
                MemoryData[RI4MemTypes.RI_CFG.ordinal()].AddrInc = (int) cfgTraits.getAddrInc();
                MemoryData[RI4MemTypes.RI_CFG.ordinal()].bytesPerAddr = (byte)(cfgTraits.getWordSize() / cfgTraits.getAddrInc());
                MemoryData[RI4MemTypes.RI_CFG.ordinal()].bytesPerWord = (byte)cfgTraits.getWordSize();
                MemoryData[RI4MemTypes.RI_CFG.ordinal()].FriendlyName = Msgs.GetString("CONIFGURATION_MEMORY");
                MemoryData[RI4MemTypes.RI_CFG.ordinal()].magicOffsetBeginAddr = magicAddr;
                long magic = MIs[MemoryTypes.Type.Cfg.ordinal()].getMagicOffset();
                magic |= magicAddr;
                MIs[MemoryTypes.Type.Cfg.ordinal()].setMagicOffset(magic);
            } else {
                if (magicAddr != Long.MAX_VALUE && ((magicAddr & 0xFFFFFFFFl) >= 0xD0000004l)) {
                    MemoryData[RI4MemTypes.RI_LOCK_BITS.ordinal()].StartAddress = magicAddr;
                    MemoryData[RI4MemTypes.RI_LOCK_BITS.ordinal()].EndAddress = region.getMagicEndAddr() - 1;
                    MemoryData[RI4MemTypes.RI_LOCK_BITS.ordinal()].SelectedPgmStartAddress = magicAddr;
                    MemoryData[RI4MemTypes.RI_LOCK_BITS.ordinal()].SelectedPgmEndAddress = region.getMagicEndAddr() - 1;
                    MemoryData[RI4MemTypes.RI_LOCK_BITS.ordinal()].AddrInc = (int) cfgTraits.getAddrInc();
                    MemoryData[RI4MemTypes.RI_LOCK_BITS.ordinal()].bytesPerAddr = (byte)(cfgTraits.getWordSize() / cfgTraits.getAddrInc());
                    MemoryData[RI4MemTypes.RI_LOCK_BITS.ordinal()].bytesPerWord = (byte)cfgTraits.getWordSize();
                    MemoryData[RI4MemTypes.RI_LOCK_BITS.ordinal()].FriendlyName = Msgs.GetString("CONIFGURATION_MEMORY");
                    MemoryData[RI4MemTypes.RI_LOCK_BITS.ordinal()].magicOffsetBeginAddr = magicAddr;
                    // the lock-bit address goes into the upper 32 bits of the magic offset
                    long magic = MIs[MemoryTypes.Type.Cfg.ordinal()].getMagicOffset();
                    magic |= (magicAddr << 32);
                    MIs[MemoryTypes.Type.Cfg.ordinal()].setMagicOffset(magic);
                }
            }
        }

    }

	/*
	 * Reads the PIC32MZ boot and configuration regions from the device description
	 * and fills in the matching MemoryData entries and memory info entries.
	 */
	protected void GetPIC32MZBootAndConfigData(xPIC pic, xMemTraits.WordTraits CFGTraits, MemInfo[] MIs) throws RIExceptions, ParserConfigurationException
	{
		// Start values only; each region below parses its own begin and end.
		long MZStart = Long.MAX_VALUE;
		long MZEnd = Long.MAX_VALUE;
		XMLHelpers xmh = new XMLHelpers();

		for (Map.Entry<String, Node> entry : pic.getMainPartition().getIDOntoRegion().entrySet())
		{
			String regionid = entry.getKey();
			// Each region's begin and end attributes are hex when they contain 0x and decimal
			// otherwise; the end is exclusive and is reduced by one. Boot regions copy program
			// memory's word layout, blank value and boundary. Only lowerbootalias marks the
			// BootFlash MemInfo as existing.
			if (regionid.equals("lowerbootalias"))
			{
				Node MZNode = entry.getValue();
				String MZAttr = xmh.GetNodeAttributeText(MZNode, "edc:beginaddr");
				if (MZAttr.contains("0x"))
				{
					MZStart = Long.parseLong(MZAttr.substring(2), 16);
				}
				else
				{
					MZStart = Long.parseLong(MZAttr);
				}
				MemoryData[RI_LOWERBOOT_ALIAS.ordinal()].StartAddress = MZStart;

				MZAttr = xmh.GetNodeAttributeText(MZNode, "edc:endaddr");
				if (MZAttr.contains("0x"))
				{
					MZEnd = Long.parseLong(MZAttr.substring(2), 16);
				}
				else
				{
					MZEnd = Long.parseLong(MZAttr);
				}
				MemoryData[RI_LOWERBOOT_ALIAS.ordinal()].EndAddress = MZEnd - 1;

				MemoryData[RI_LOWERBOOT_ALIAS.ordinal()].bytesPerAddr = MemoryData[RI_PGM.ordinal()].bytesPerAddr;
				MemoryData[RI_LOWERBOOT_ALIAS.ordinal()].BlankValue = MemoryData[RI_PGM.ordinal()].BlankValue;
				MemoryData[RI_LOWERBOOT_ALIAS.ordinal()].bytesPerWord = MemoryData[RI_PGM.ordinal()].bytesPerWord;
				MemoryData[RI_LOWERBOOT_ALIAS.ordinal()].PgmBoundary = MemoryData[RI_PGM.ordinal()].PgmBoundary;
				MemoryData[RI_LOWERBOOT_ALIAS.ordinal()].SelectedPgmStartAddress = MemoryData[RI_LOWERBOOT_ALIAS.ordinal()].StartAddress;
				MemoryData[RI_LOWERBOOT_ALIAS.ordinal()].SelectedPgmEndAddress = MemoryData[RI_LOWERBOOT_ALIAS.ordinal()].EndAddress;
				MemoryData[RI_LOWERBOOT_ALIAS.ordinal()].FriendlyName = Msgs.GetString("BOOT_CONFIG_MEMORY");

				MIs[MemoryTypes.Type.BootFlash.ordinal()].setExists(true);
				MIs[MemoryTypes.Type.BootFlash.ordinal()].setRowSize(MemoryData[RI_PGM.ordinal()].PgmBoundary);
				MIs[MemoryTypes.Type.BootFlash.ordinal()].setWidthProgram(MemoryData[RI_PGM.ordinal()].bytesPerWord);
				MIs[MemoryTypes.Type.BootFlash.ordinal()].setAddrInc(MemoryData[RI_PGM.ordinal()].AddrInc);
				MIs[MemoryTypes.Type.BootFlash.ordinal()].setBlankValue((int) MemoryData[RI_LOWERBOOT_ALIAS.ordinal()].BlankValue);
			}
			// This starts a separate if-else chain, so lowerbootalias above is tested on its own.
			if (regionid.equals("lowerbootaliaslastpage"))
			{
				Node MZNode = entry.getValue();
				String MZAttr = xmh.GetNodeAttributeText(MZNode, "edc:beginaddr");
				if (MZAttr.contains("0x"))
				{
					MZStart = Long.parseLong(MZAttr.substring(2), 16);
				}
				else
				{
					MZStart = Long.parseLong(MZAttr);
				}
				MemoryData[RI_LOWERBOOT_ALIAS_LP.ordinal()].StartAddress = MZStart;

				MZAttr = xmh.GetNodeAttributeText(MZNode, "edc:endaddr");
				if (MZAttr.contains("0x"))
				{
					MZEnd = Long.parseLong(MZAttr.substring(2), 16);
				}
				else
				{
					MZEnd = Long.parseLong(MZAttr);
				}
				MemoryData[RI_LOWERBOOT_ALIAS_LP.ordinal()].EndAddress = MZEnd - 1;

				MemoryData[RI_LOWERBOOT_ALIAS_LP.ordinal()].bytesPerAddr = MemoryData[RI_PGM.ordinal()].bytesPerAddr;
				MemoryData[RI_LOWERBOOT_ALIAS_LP.ordinal()].BlankValue = MemoryData[RI_PGM.ordinal()].BlankValue;
				MemoryData[RI_LOWERBOOT_ALIAS_LP.ordinal()].bytesPerWord = MemoryData[RI_PGM.ordinal()].bytesPerWord;
				MemoryData[RI_LOWERBOOT_ALIAS_LP.ordinal()].PgmBoundary = MemoryData[RI_PGM.ordinal()].PgmBoundary;
				MemoryData[RI_LOWERBOOT_ALIAS_LP.ordinal()].SelectedPgmStartAddress = MemoryData[RI_LOWERBOOT_ALIAS_LP.ordinal()].StartAddress;
				MemoryData[RI_LOWERBOOT_ALIAS_LP.ordinal()].SelectedPgmEndAddress = MemoryData[RI_LOWERBOOT_ALIAS_LP.ordinal()].EndAddress;
				MemoryData[RI_LOWERBOOT_ALIAS_LP.ordinal()].FriendlyName = Msgs.GetString("BOOT_CONFIG_MEMORY");
			}
			else if (regionid.equals("upperbootalias"))
			{
				// Upper boot alias uses the same parsing; only its MemData slot is filled.
				Node MZNode = entry.getValue();
				String MZAttr = xmh.GetNodeAttributeText(MZNode, "edc:beginaddr");
				if (MZAttr.contains("0x"))
				{
					MZStart = Long.parseLong(MZAttr.substring(2), 16);
				}
				else
				{
					MZStart = Long.parseLong(MZAttr);
				}
				MemoryData[RI_UPPERBOOT_ALIAS.ordinal()].StartAddress = MZStart;

				MZAttr = xmh.GetNodeAttributeText(MZNode, "edc:endaddr");
				if (MZAttr.contains("0x"))
				{
					MZEnd = Long.parseLong(MZAttr.substring(2), 16);
				}
				else
				{
					MZEnd = Long.parseLong(MZAttr);
				}
				MemoryData[RI_UPPERBOOT_ALIAS.ordinal()].EndAddress = MZEnd - 1;

				MemoryData[RI_UPPERBOOT_ALIAS.ordinal()].bytesPerAddr = MemoryData[RI_PGM.ordinal()].bytesPerAddr;
				MemoryData[RI_UPPERBOOT_ALIAS.ordinal()].BlankValue = MemoryData[RI_PGM.ordinal()].BlankValue;
				MemoryData[RI_UPPERBOOT_ALIAS.ordinal()].bytesPerWord = MemoryData[RI_PGM.ordinal()].bytesPerWord;
				MemoryData[RI_UPPERBOOT_ALIAS.ordinal()].PgmBoundary = MemoryData[RI_PGM.ordinal()].PgmBoundary;
				MemoryData[RI_UPPERBOOT_ALIAS.ordinal()].SelectedPgmStartAddress = MemoryData[RI_UPPERBOOT_ALIAS.ordinal()].StartAddress;
				MemoryData[RI_UPPERBOOT_ALIAS.ordinal()].SelectedPgmEndAddress = MemoryData[RI_UPPERBOOT_ALIAS.ordinal()].EndAddress;
				MemoryData[RI_UPPERBOOT_ALIAS.ordinal()].FriendlyName = Msgs.GetString("BOOT_CONFIG_MEMORY");
			}
			else if (regionid.equals("upperbootaliaslastpage"))
			{
				Node MZNode = entry.getValue();
				String MZAttr = xmh.GetNodeAttributeText(MZNode, "edc:beginaddr");
				if (MZAttr.contains("0x"))
				{
					MZStart = Long.parseLong(MZAttr.substring(2), 16);
				}
				else
				{
					MZStart = Long.parseLong(MZAttr);
				}
				MemoryData[RI_UPPERBOOT_ALIAS_LP.ordinal()].StartAddress = MZStart;

				MZAttr = xmh.GetNodeAttributeText(MZNode, "edc:endaddr");
				if (MZAttr.contains("0x"))
				{
					MZEnd = Long.parseLong(MZAttr.substring(2), 16);
				}
				else
				{
					MZEnd = Long.parseLong(MZAttr);
				}
				MemoryData[RI_UPPERBOOT_ALIAS_LP.ordinal()].EndAddress = MZEnd - 1;

				MemoryData[RI_UPPERBOOT_ALIAS_LP.ordinal()].bytesPerAddr = MemoryData[RI_PGM.ordinal()].bytesPerAddr;
				MemoryData[RI_UPPERBOOT_ALIAS_LP.ordinal()].BlankValue = MemoryData[RI_PGM.ordinal()].BlankValue;
				MemoryData[RI_UPPERBOOT_ALIAS_LP.ordinal()].bytesPerWord = MemoryData[RI_PGM.ordinal()].bytesPerWord;
				MemoryData[RI_UPPERBOOT_ALIAS_LP.ordinal()].PgmBoundary = MemoryData[RI_PGM.ordinal()].PgmBoundary;
				MemoryData[RI_UPPERBOOT_ALIAS_LP.ordinal()].SelectedPgmStartAddress = MemoryData[RI_UPPERBOOT_ALIAS_LP.ordinal()].StartAddress;
				MemoryData[RI_UPPERBOOT_ALIAS_LP.ordinal()].SelectedPgmEndAddress = MemoryData[RI_UPPERBOOT_ALIAS_LP.ordinal()].EndAddress;
				MemoryData[RI_UPPERBOOT_ALIAS_LP.ordinal()].FriendlyName = Msgs.GetString("BOOT_CONFIG_MEMORY");
			}

			else if (regionid.equals("boot1"))
			{
				// Boot flash panels and their last pages follow the same pattern into their own
				// slots.
				Node MZNode = entry.getValue();
				String MZAttr = xmh.GetNodeAttributeText(MZNode, "edc:beginaddr");
				if (MZAttr.contains("0x"))
				{
					MZStart = Long.parseLong(MZAttr.substring(2), 16);
				}
				else
				{
					MZStart = Long.parseLong(MZAttr);
				}
				MemoryData[RI_BOOTFLASH1.ordinal()].StartAddress = MZStart;

				MZAttr = xmh.GetNodeAttributeText(MZNode, "edc:endaddr");
				if (MZAttr.contains("0x"))
				{
					MZEnd = Long.parseLong(MZAttr.substring(2), 16);
				}
				else
				{
					MZEnd = Long.parseLong(MZAttr);
				}
				MemoryData[RI_BOOTFLASH1.ordinal()].EndAddress = MZEnd - 1;

				MemoryData[RI_BOOTFLASH1.ordinal()].bytesPerAddr = MemoryData[RI_PGM.ordinal()].bytesPerAddr;
				MemoryData[RI_BOOTFLASH1.ordinal()].BlankValue = MemoryData[RI_PGM.ordinal()].BlankValue;
				MemoryData[RI_BOOTFLASH1.ordinal()].bytesPerWord = MemoryData[RI_PGM.ordinal()].bytesPerWord;
				MemoryData[RI_BOOTFLASH1.ordinal()].PgmBoundary = MemoryData[RI_PGM.ordinal()].PgmBoundary;
				MemoryData[RI_BOOTFLASH1.ordinal()].SelectedPgmStartAddress = MemoryData[RI_BOOTFLASH1.ordinal()].StartAddress;
				MemoryData[RI_BOOTFLASH1.ordinal()].SelectedPgmEndAddress = MemoryData[RI_BOOTFLASH1.ordinal()].EndAddress;
				MemoryData[RI_BOOTFLASH1.ordinal()].FriendlyName = Msgs.GetString("BOOT_CONFIG_MEMORY");
			}

			else if (regionid.equals("boot1lastpage"))
			{
				Node MZNode = entry.getValue();
				String MZAttr = xmh.GetNodeAttributeText(MZNode, "edc:beginaddr");
				if (MZAttr.contains("0x"))
				{
					MZStart = Long.parseLong(MZAttr.substring(2), 16);
				}
				else
				{
					MZStart = Long.parseLong(MZAttr);
				}
				MemoryData[RI_BOOTFLASH1_LP.ordinal()].StartAddress = MZStart;

				MZAttr = xmh.GetNodeAttributeText(MZNode, "edc:endaddr");
				if (MZAttr.contains("0x"))
				{
					MZEnd = Long.parseLong(MZAttr.substring(2), 16);
				}
				else
				{
					MZEnd = Long.parseLong(MZAttr);
				}
				MemoryData[RI_BOOTFLASH1_LP.ordinal()].EndAddress = MZEnd - 1;

				MemoryData[RI_BOOTFLASH1_LP.ordinal()].bytesPerAddr = MemoryData[RI_PGM.ordinal()].bytesPerAddr;
				MemoryData[RI_BOOTFLASH1_LP.ordinal()].BlankValue = MemoryData[RI_PGM.ordinal()].BlankValue;
				MemoryData[RI_BOOTFLASH1_LP.ordinal()].bytesPerWord = MemoryData[RI_PGM.ordinal()].bytesPerWord;
				MemoryData[RI_BOOTFLASH1_LP.ordinal()].PgmBoundary = MemoryData[RI_PGM.ordinal()].PgmBoundary;
				MemoryData[RI_BOOTFLASH1_LP.ordinal()].SelectedPgmStartAddress = MemoryData[RI_BOOTFLASH1_LP.ordinal()].StartAddress;
				MemoryData[RI_BOOTFLASH1_LP.ordinal()].SelectedPgmEndAddress = MemoryData[RI_BOOTFLASH1_LP.ordinal()].EndAddress;
				MemoryData[RI_BOOTFLASH1_LP.ordinal()].FriendlyName = Msgs.GetString("BOOT_CONFIG_MEMORY");
			}

			else if (regionid.equals("boot2"))
			{
				Node MZNode = entry.getValue();
				String MZAttr = xmh.GetNodeAttributeText(MZNode, "edc:beginaddr");
				if (MZAttr.contains("0x"))
				{
					MZStart = Long.parseLong(MZAttr.substring(2), 16);
				}
				else
				{
					MZStart = Long.parseLong(MZAttr);
				}
				MemoryData[RI_BOOTFLASH2.ordinal()].StartAddress = MZStart;

				MZAttr = xmh.GetNodeAttributeText(MZNode, "edc:endaddr");
				if (MZAttr.contains("0x"))
				{
					MZEnd = Long.parseLong(MZAttr.substring(2), 16);
				}
				else
				{
					MZEnd = Long.parseLong(MZAttr);
				}
				MemoryData[RI_BOOTFLASH2.ordinal()].EndAddress = MZEnd - 1;

				MemoryData[RI_BOOTFLASH2.ordinal()].bytesPerAddr = MemoryData[RI_PGM.ordinal()].bytesPerAddr;
				MemoryData[RI_BOOTFLASH2.ordinal()].BlankValue = MemoryData[RI_PGM.ordinal()].BlankValue;
				MemoryData[RI_BOOTFLASH2.ordinal()].bytesPerWord = MemoryData[RI_PGM.ordinal()].bytesPerWord;
				MemoryData[RI_BOOTFLASH2.ordinal()].PgmBoundary = MemoryData[RI_PGM.ordinal()].PgmBoundary;
				MemoryData[RI_BOOTFLASH2.ordinal()].SelectedPgmStartAddress = MemoryData[RI_BOOTFLASH2.ordinal()].StartAddress;
				MemoryData[RI_BOOTFLASH2.ordinal()].SelectedPgmEndAddress = MemoryData[RI_BOOTFLASH2.ordinal()].EndAddress;
				MemoryData[RI_BOOTFLASH2.ordinal()].FriendlyName = Msgs.GetString("BOOT_CONFIG_MEMORY");
			}
			else if (regionid.equals("boot2lastpage"))
			{
				Node MZNode = entry.getValue();
				String MZAttr = xmh.GetNodeAttributeText(MZNode, "edc:beginaddr");
				if (MZAttr.contains("0x"))
				{
					MZStart = Long.parseLong(MZAttr.substring(2), 16);
				}
				else
				{
					MZStart = Long.parseLong(MZAttr);
				}
				MemoryData[RI_BOOTFLASH2_LP.ordinal()].StartAddress = MZStart;

				MZAttr = xmh.GetNodeAttributeText(MZNode, "edc:endaddr");
				if (MZAttr.contains("0x"))
				{
					MZEnd = Long.parseLong(MZAttr.substring(2), 16);
				}
				else
				{
					MZEnd = Long.parseLong(MZAttr);
				}
				MemoryData[RI_BOOTFLASH2_LP.ordinal()].EndAddress = MZEnd - 1;

				MemoryData[RI_BOOTFLASH2_LP.ordinal()].bytesPerAddr = MemoryData[RI_PGM.ordinal()].bytesPerAddr;
				MemoryData[RI_BOOTFLASH2_LP.ordinal()].BlankValue = MemoryData[RI_PGM.ordinal()].BlankValue;
				MemoryData[RI_BOOTFLASH2_LP.ordinal()].bytesPerWord = MemoryData[RI_PGM.ordinal()].bytesPerWord;
				MemoryData[RI_BOOTFLASH2_LP.ordinal()].PgmBoundary = MemoryData[RI_PGM.ordinal()].PgmBoundary;
				MemoryData[RI_BOOTFLASH2_LP.ordinal()].SelectedPgmStartAddress = MemoryData[RI_BOOTFLASH2_LP.ordinal()].StartAddress;
				MemoryData[RI_BOOTFLASH2_LP.ordinal()].SelectedPgmEndAddress = MemoryData[RI_BOOTFLASH2_LP.ordinal()].EndAddress;
				MemoryData[RI_BOOTFLASH2_LP.ordinal()].FriendlyName = Msgs.GetString("BOOT_CONFIG_MEMORY");
			}

			else if (regionid.equals("lowerbootaliasconfig") || regionid.equals("config"))
			{
				// Either ID sets the main config range and marks the Cfg MemInfo, with the layout
				// from the config traits; the MemInfo's start and end are not set here.
				Node MZNode = entry.getValue();
				String MZAttr = xmh.GetNodeAttributeText(MZNode, "edc:beginaddr");
				if (MZAttr.contains("0x"))
				{
					MZStart = Long.parseLong(MZAttr.substring(2), 16);
				}
				else
				{
					MZStart = Long.parseLong(MZAttr);
				}

				MZAttr = xmh.GetNodeAttributeText(MZNode, "edc:endaddr");
				if (MZAttr.contains("0x"))
				{
					MZEnd = Long.parseLong(MZAttr.substring(2), 16);
				}
				else
				{
					MZEnd = Long.parseLong(MZAttr);
				}

				// The end stays exclusive in the pair and is reduced by one when stored.
				Pair<Long, Long> MZRange = new Pair<>(MZStart, MZEnd);
				MemoryData[RI_CFG.ordinal()].StartAddress = MZRange.first;
				MemoryData[RI_CFG.ordinal()].EndAddress = MZRange.second - 1;

				MemoryData[RI_CFG.ordinal()].bytesPerAddr = (byte) (CFGTraits.getWordSize() / CFGTraits.getAddrInc());
				MemoryData[RI_CFG.ordinal()].AddrInc = (int) CFGTraits.getAddrInc();
				MemoryData[RI_CFG.ordinal()].bytesPerWord = (byte) CFGTraits.getWordSize();
				MemoryData[RI_CFG.ordinal()].SelectedPgmStartAddress = MemoryData[RI_CFG.ordinal()].StartAddress;
				MemoryData[RI_CFG.ordinal()].SelectedPgmEndAddress = MemoryData[RI_CFG.ordinal()].EndAddress;
				MemoryData[RI_CFG.ordinal()].FriendlyName = Msgs.GetString("CONIFGURATION_MEMORY");

				MIs[MemoryTypes.Type.Cfg.ordinal()].setExists(true);
				MIs[MemoryTypes.Type.Cfg.ordinal()].setRowSize(MemoryData[RI_CFG.ordinal()].PgmBoundary);
				MIs[MemoryTypes.Type.Cfg.ordinal()].setWidthProgram(MemoryData[RI_CFG.ordinal()].bytesPerWord);
				MIs[MemoryTypes.Type.Cfg.ordinal()].setAddrInc(MemoryData[RI_CFG.ordinal()].AddrInc);
			}
			else if (regionid.equals("lowerbootaliasaltconfig"))
			{
				// Alternative and boot flash config regions follow the same pattern into their own
				// slots, without MemInfo entries.
				Node MZNode = entry.getValue();
				String MZAttr = xmh.GetNodeAttributeText(MZNode, "edc:beginaddr");
				if (MZAttr.contains("0x"))
				{
					MZStart = Long.parseLong(MZAttr.substring(2), 16);
				}
				else
				{
					MZStart = Long.parseLong(MZAttr);
				}

				MZAttr = xmh.GetNodeAttributeText(MZNode, "edc:endaddr");
				if (MZAttr.contains("0x"))
				{
					MZEnd = Long.parseLong(MZAttr.substring(2), 16);
				}
				else
				{
					MZEnd = Long.parseLong(MZAttr);
				}

				Pair<Long, Long> MZRange = new Pair<>(MZStart, MZEnd);
				MemoryData[RI_LOWERBOOT_CFG_ALT.ordinal()].StartAddress = MZRange.first;
				MemoryData[RI_LOWERBOOT_CFG_ALT.ordinal()].EndAddress = MZRange.second - 1;

				MemoryData[RI_LOWERBOOT_CFG_ALT.ordinal()].bytesPerAddr = (byte) (CFGTraits.getWordSize() / CFGTraits.getAddrInc());
				MemoryData[RI_LOWERBOOT_CFG_ALT.ordinal()].AddrInc = (int) CFGTraits.getAddrInc();
				MemoryData[RI_LOWERBOOT_CFG_ALT.ordinal()].bytesPerWord = (byte) CFGTraits.getWordSize();
				MemoryData[RI_LOWERBOOT_CFG_ALT.ordinal()].SelectedPgmStartAddress = MemoryData[RI_LOWERBOOT_CFG_ALT.ordinal()].StartAddress;
				MemoryData[RI_LOWERBOOT_CFG_ALT.ordinal()].SelectedPgmEndAddress = MemoryData[RI_LOWERBOOT_CFG_ALT.ordinal()].EndAddress;
				MemoryData[RI_LOWERBOOT_CFG_ALT.ordinal()].FriendlyName = Msgs.GetString("CONIFGURATION_MEMORY");
			}
			else if (regionid.equals("boot1config"))
			{
				Node MZNode = entry.getValue();
				String MZAttr = xmh.GetNodeAttributeText(MZNode, "edc:beginaddr");
				if (MZAttr.contains("0x"))
				{
					MZStart = Long.parseLong(MZAttr.substring(2), 16);
				}
				else
				{
					MZStart = Long.parseLong(MZAttr);
				}

				MZAttr = xmh.GetNodeAttributeText(MZNode, "edc:endaddr");
				if (MZAttr.contains("0x"))
				{
					MZEnd = Long.parseLong(MZAttr.substring(2), 16);
				}
				else
				{
					MZEnd = Long.parseLong(MZAttr);
				}

				Pair<Long, Long> MZRange = new Pair<>(MZStart, MZEnd);
				MemoryData[RI_BOOTFLASH1_CFG.ordinal()].StartAddress = MZRange.first;
				MemoryData[RI_BOOTFLASH1_CFG.ordinal()].EndAddress = MZRange.second - 1;

				MemoryData[RI_BOOTFLASH1_CFG.ordinal()].bytesPerAddr = (byte) (CFGTraits.getWordSize() / CFGTraits.getAddrInc());
				MemoryData[RI_BOOTFLASH1_CFG.ordinal()].AddrInc = (int) CFGTraits.getAddrInc();
				MemoryData[RI_BOOTFLASH1_CFG.ordinal()].bytesPerWord = (byte) CFGTraits.getWordSize();
				MemoryData[RI_BOOTFLASH1_CFG.ordinal()].SelectedPgmStartAddress = MemoryData[RI_BOOTFLASH1_CFG.ordinal()].StartAddress;
				MemoryData[RI_BOOTFLASH1_CFG.ordinal()].SelectedPgmEndAddress = MemoryData[RI_BOOTFLASH1_CFG.ordinal()].EndAddress;
				MemoryData[RI_BOOTFLASH1_CFG.ordinal()].FriendlyName = Msgs.GetString("CONIFGURATION_MEMORY");
			}
			else if (regionid.equals("altboot1config"))
			{
				Node MZNode = entry.getValue();
				String MZAttr = xmh.GetNodeAttributeText(MZNode, "edc:beginaddr");
				if (MZAttr.contains("0x"))
				{
					MZStart = Long.parseLong(MZAttr.substring(2), 16);
				}
				else
				{
					MZStart = Long.parseLong(MZAttr);
				}

				MZAttr = xmh.GetNodeAttributeText(MZNode, "edc:endaddr");
				if (MZAttr.contains("0x"))
				{
					MZEnd = Long.parseLong(MZAttr.substring(2), 16);
				}
				else
				{
					MZEnd = Long.parseLong(MZAttr);
				}

				Pair<Long, Long> MZRange = new Pair<>(MZStart, MZEnd);
				MemoryData[RI_BOOTFLASH1_CFG_ALT.ordinal()].StartAddress = MZRange.first;
				MemoryData[RI_BOOTFLASH1_CFG_ALT.ordinal()].EndAddress = MZRange.second - 1;

				MemoryData[RI_BOOTFLASH1_CFG_ALT.ordinal()].bytesPerAddr = (byte) (CFGTraits.getWordSize() / CFGTraits.getAddrInc());
				MemoryData[RI_BOOTFLASH1_CFG_ALT.ordinal()].AddrInc = (int) CFGTraits.getAddrInc();
				MemoryData[RI_BOOTFLASH1_CFG_ALT.ordinal()].bytesPerWord = (byte) CFGTraits.getWordSize();
				MemoryData[RI_BOOTFLASH1_CFG_ALT.ordinal()].SelectedPgmStartAddress = MemoryData[RI_BOOTFLASH1_CFG_ALT.ordinal()].StartAddress;
				MemoryData[RI_BOOTFLASH1_CFG_ALT.ordinal()].SelectedPgmEndAddress = MemoryData[RI_BOOTFLASH1_CFG_ALT.ordinal()].EndAddress;
				MemoryData[RI_BOOTFLASH1_CFG_ALT.ordinal()].FriendlyName = Msgs.GetString("CONIFGURATION_MEMORY");
			}

			else if (regionid.equals("boot2config"))
			{
				Node MZNode = entry.getValue();
				String MZAttr = xmh.GetNodeAttributeText(MZNode, "edc:beginaddr");
				if (MZAttr.contains("0x"))
				{
					MZStart = Long.parseLong(MZAttr.substring(2), 16);
				}
				else
				{
					MZStart = Long.parseLong(MZAttr);
				}

				MZAttr = xmh.GetNodeAttributeText(MZNode, "edc:endaddr");
				if (MZAttr.contains("0x"))
				{
					MZEnd = Long.parseLong(MZAttr.substring(2), 16);
				}
				else
				{
					MZEnd = Long.parseLong(MZAttr);
				}

				Pair<Long, Long> MZRange = new Pair<>(MZStart, MZEnd);
				MemoryData[RI_BOOTFLASH2_CFG.ordinal()].StartAddress = MZRange.first;
				MemoryData[RI_BOOTFLASH2_CFG.ordinal()].EndAddress = MZRange.second - 1;

				MemoryData[RI_BOOTFLASH2_CFG.ordinal()].bytesPerAddr = (byte) (CFGTraits.getWordSize() / CFGTraits.getAddrInc());
				MemoryData[RI_BOOTFLASH2_CFG.ordinal()].AddrInc = (int) CFGTraits.getAddrInc();
				MemoryData[RI_BOOTFLASH2_CFG.ordinal()].bytesPerWord = (byte) CFGTraits.getWordSize();
				MemoryData[RI_BOOTFLASH2_CFG.ordinal()].SelectedPgmStartAddress = MemoryData[RI_BOOTFLASH2_CFG.ordinal()].StartAddress;
				MemoryData[RI_BOOTFLASH2_CFG.ordinal()].SelectedPgmEndAddress = MemoryData[RI_BOOTFLASH2_CFG.ordinal()].EndAddress;
				MemoryData[RI_BOOTFLASH2_CFG.ordinal()].FriendlyName = Msgs.GetString("CONIFGURATION_MEMORY");
			}
			else if (regionid.equals("altboot2config"))
			{
				Node MZNode = entry.getValue();
				String MZAttr = xmh.GetNodeAttributeText(MZNode, "edc:beginaddr");
				if (MZAttr.contains("0x"))
				{
					MZStart = Long.parseLong(MZAttr.substring(2), 16);
				}
				else
				{
					MZStart = Long.parseLong(MZAttr);
				}

				MZAttr = xmh.GetNodeAttributeText(MZNode, "edc:endaddr");
				if (MZAttr.contains("0x"))
				{
					MZEnd = Long.parseLong(MZAttr.substring(2), 16);
				}
				else
				{
					MZEnd = Long.parseLong(MZAttr);
				}

				Pair<Long, Long> MZRange = new Pair<>(MZStart, MZEnd);
				MemoryData[RI_BOOTFLASH2_CFG_ALT.ordinal()].StartAddress = MZRange.first;
				MemoryData[RI_BOOTFLASH2_CFG_ALT.ordinal()].EndAddress = MZRange.second - 1;

				MemoryData[RI_BOOTFLASH2_CFG_ALT.ordinal()].bytesPerAddr = (byte) (CFGTraits.getWordSize() / CFGTraits.getAddrInc());
				MemoryData[RI_BOOTFLASH2_CFG_ALT.ordinal()].AddrInc = (int) CFGTraits.getAddrInc();
				MemoryData[RI_BOOTFLASH2_CFG_ALT.ordinal()].bytesPerWord = (byte) CFGTraits.getWordSize();
				MemoryData[RI_BOOTFLASH2_CFG_ALT.ordinal()].SelectedPgmStartAddress = MemoryData[RI_BOOTFLASH2_CFG_ALT.ordinal()].StartAddress;
				MemoryData[RI_BOOTFLASH2_CFG_ALT.ordinal()].SelectedPgmEndAddress = MemoryData[RI_BOOTFLASH2_CFG_ALT.ordinal()].EndAddress;
				MemoryData[RI_BOOTFLASH2_CFG_ALT.ordinal()].FriendlyName = Msgs.GetString("CONIFGURATION_MEMORY");
			}
			else if (regionid.equals("boot_rom"))
			{
				// the boot ROM region is not recorded
			}
		}

	}
	/**
	 * Data breakpoint count from the emu file; 0 when absent or unparsable.
	 */
	protected int NumDataBPs        = 0;
	
	/**
	 * Name and jar path of the emulation file read by GetEmuData.
	 */
	public String ToolEmuFile                = "RI4ToolBase.emu";
	public String ToolEmuFilePath            = "content/emu";
	
        /**
         * Set when the header's device select address comes from the AC target register.
         */
        boolean     HdrDevSelInFlash         = false;

	// Emulation engine related information
        String EmulationEngineName   = "";
	/**
	 * Firmware versions that enable emulation features; all zero until the emu file gives one.
	 */
	RIVer SoftwareBPVer             = new RIVer((byte)0, (byte)0, (byte)0, (byte)0);
        protected boolean runtimeSWBPs   = false;
        RIVer      DynamicBPVer         = new RIVer((byte)0, (byte)0, (byte)0, (byte)0);
        RIVer      RuntimeReadsVer      = new RIVer((byte)0, (byte)0, (byte)0, (byte)0);
        boolean     SupportsDynBPs       = false;
        boolean     SupportsRuntimeReads = false;
	
	/**
	 * Execution start for debug; SetDebugExecStartAddr also trims program or boot ranges to it.
	 */
	protected long DebugExecStartAddr;
        /**
         * True unless the project sets AutoSelectMemRanges to something other than auto.
         */
        protected boolean     AutoCalculateRanges  = true;
        protected String ControllerBaseClass = "";
        protected boolean supportsPTG = false;
        protected boolean supportsStackSnapshot = false;
        protected int stackSnapshotLevels = 0;
        protected RIVer stackSnapshotFWsupportVer = new RIVer((byte)0, (byte)0, (byte)0, (byte)0);
        /**
         * Live connect and ITM trace flags from the emu file.
         */
        protected boolean supportsLiveConnect = false;
        boolean supportsItmTrace = false;

	/**
	 * Parses the tool XML for this device and header and spreads its controller base class,
	 * programmer type and PTG support. Failures while building or while parsing both become a
	 * MAJOR RIExceptions that includes the cause's message.
	 */
	protected ToolXMLParser GetToolXMLData() throws RIExceptions
	{
		ToolXMLParser tXml = null;
		try
		{
			tXml = new ToolXMLParser(DevName, HdrName,toolPackRelease,xmlToolType);
		}
		catch(Exception Ex)
		{
			String errorWithDetails=Msgs.GetString("FAILED_GETTING_TOOL_INFO")+"\n"+Ex.getMessage();
			throw new RIExceptions(errorWithDetails,RIExceptions.Type.MAJOR);
		}
		if(tXml != null)
		{
			try
			{
				tXml.parseToolXMLFile();
				
				ControllerBaseClass = tXml.getControllerBaseClass();
				DevInfo.setProgrammerType(tXml.getProgrammerType());
				Family_2.setProgrammerType(tXml.getProgrammerType());
				supportsPTG = tXml.getSupportsPTG();
				controllerProgrammerType = tXml.getProgrammerType();
				
			}
			catch(Exception Ex)
			{
				String errorWithDetails=Msgs.GetString("FAILED_GETTING_TOOL_INFO")+"\n"+Ex.getMessage();
				throw new RIExceptions(errorWithDetails,RIExceptions.Type.MAJOR);
			}
		}	
		
		return tXml;
	}

	/**
	 * Finds the header entry whose name matches HdrName and takes its device select address and
	 * value, ignoring failures. When the AC gives a second target register address, it becomes a
	 * one-address RI_DEVSEL entry and replaces the select address. DevInfo always receives the
	 * header info, empty when no header matched; any other failure becomes
	 * FAILED_GETTING_HEADER_INFO.
	 */
	protected void GetHeaderXMLData() throws RIExceptions
	{
		try
		{
			DeviceSupport devS = null;
			devS = DeviceSupport.getInstance();
			
			List<DeviceSupport.HeaderInfoPerDevice> HdrList = devS.getHeaderInfoListForDevice(DevName);
			DeviceSupport.Header Hdr = null;
			DeviceSupport.HeaderInfoPerDevice HdrInfo = null;
			
			HeaderInfo toolHdrInfo = new HeaderInfo();
			
			AC ac = ExPic.getAC();
			if(HdrList.size() > 0)
			{
				Iterator it = HdrList.iterator();
				while(it.hasNext()) 
				{
					HdrInfo = (DeviceSupport.HeaderInfoPerDevice) it.next();
					Hdr = HdrInfo.getHeader();
					// The loop stops on the matching header; otherwise both references are cleared
					// so a miss leaves them null.
					if(Hdr.getName().equals(HdrName))
					{
						break;
					}
					else
					{ 
						Hdr = null;
						HdrInfo = null;
					}
				} // end iterator
			} // header list positive
			
			if(Hdr != null && HdrInfo != null)
			{
				HdrInfo.getOptionalRequired();
				try
				{
					toolHdrInfo.setDeviceSelectAddr( Hdr.getDevSelAddr() );
					toolHdrInfo.setDeviceSelectVal(HdrInfo.getDevSelVal());
					
				}
				catch(Exception Ex)
				{
				}
				
				if(ac != null)
				{
					try
					{
						ac.getProgramming().getPgmLatches();
					}
					catch(Exception Ex)
					{
					}

					try
					{
						if(ac.getMainPartition().hasCalibrationMemory()) {
							ac.getMainPartition().getCalibrationRange();
						}
					}
					catch(Exception Ex)
					{
					}

					Long   TRA2             = ac.getTargetRegisterAddr2();
					
					if(TRA2 != null) // null means the field was not specified in the AC
					{
						MemoryData[RI4MemTypes.RI_DEVSEL.ordinal()].StartAddress = TRA2;
						MemoryData[RI4MemTypes.RI_DEVSEL.ordinal()].EndAddress   = TRA2;						
						// byteSize and bytes per address both take program memory's bytes per
						// address.
						MemoryData[RI4MemTypes.RI_DEVSEL.ordinal()].byteSize          = MemoryData[RI4MemTypes.RI_PGM.ordinal()].bytesPerAddr;					
						MemoryData[RI4MemTypes.RI_DEVSEL.ordinal()].bytesPerAddr        = MemoryData[RI4MemTypes.RI_PGM.ordinal()].bytesPerAddr;					
						toolHdrInfo.setDeviceSelectAddr( TRA2 );
						HdrDevSelInFlash = true;

						ac.getTargetRegisterAddr().longValue();
					}
				}
			}
			
			// Set after the code above so that, if a header exists, its device select value is included.
			DevInfo.setHeaderInfo(toolHdrInfo);
		}
		catch(Exception Ex)
		{
			throw new RIExceptions(Msgs.GetString("FAILED_GETTING_HEADER_INFO"),RIExceptions.Type.MAJOR);
		}


	}

	
	
	/**
	 * Reads the emulation file, from the given stream or else from the tool pack or emu.jar. The
	 * index record is looked up by header name first, then by device name; finding none is an
	 * error. Values on the index record win over the engine description: breakpoint counts,
	 * runtime reads and live connect only fall back to the engine when the record leaves them
	 * empty. Any failure becomes a MAJOR RIExceptions with FAILED_GETTING_EMU_INFO.
	 */
	protected void GetEmuData(InputStream stream) throws RIExceptions
	{		
		try
		{
			String HdrExpr = null;
			if(HdrName != null) 
				if(!HdrName.isEmpty())
					HdrExpr = String.format("/emu:emu/emu:indextable/emu:indextablerecord[@device='%s']",HdrName);
			String Expr = String.format("/emu:emu/emu:indextable/emu:indextablerecord[@device='%s']",DevName);
			String Temp = null;
			
			XMLHelpers XMLH         = new XMLHelpers();
			InputStream temp;
			String numbps           = "";
			String DataBPs          = "";
                        String  liveConnect     = "";
                        String  runtimeReadOverride = "";
			
			if(stream == null) {
				// The tool pack is used when reading from packs is enabled and a pack exists;
				// otherwise the file is located in emu.jar under ToolEmuFilePath.
				if( MPLABDocumentLocator.isReadingFromDFPFeatureEnabled()  && toolPackRelease!=null)
				{
					temp = toolPackRelease.getDocument(ToolEmuFile);
				}
				else
					{
					MPLABDocumentLocator mdl = new MPLABDocumentLocator();
					mdl.setFileName(ToolEmuFile);
					mdl.setJar("emu.jar");
					mdl.setJarPath(ToolEmuFilePath);
					temp = mdl.locateDoc();
			               }						
			} else
				temp = stream;
			Document Doc    = XMLH.OpenXMLFileAndReturnDoc(temp, "http://crownking/emu");
			Node node       = null;
			
			// The header expression is tried first; if it finds no record, the device expression
			// is used.
			if(HdrExpr != null)
				if(!HdrExpr.isEmpty())
				{
					node = XMLH.GetNode(HdrExpr,Doc);
					if(node == null)
						node = XMLH.GetNode(Expr,Doc);
				}
				else
					node = XMLH.GetNode(Expr,Doc);
			else
				node = XMLH.GetNode(Expr,Doc);

			if(node != null)
			{
        			String EmulEng = XMLH.GetNodeAttributeText(node, "emulengine");
                                DataBPs          = XMLH.GetNodeAttributeText(node, "maxdatabps");
        			numbps           = XMLH.GetNodeAttributeText(node, "maxprogbps");
                                liveConnect     = XMLH.GetNodeAttributeText(node, "liveconnect");
                                runtimeReadOverride = XMLH.GetNodeAttributeText(node, "runtimereads");

				if(EmulEng != null)
				{
					EmulationEngineName = EmulEng;
					Expr                = String.format("/emu:emu/emu:emulenginedesc[@name='%s']",EmulEng);
					Node EngDesc        = XMLH.GetNode(Expr,Doc);

					if(EngDesc != null)
					{
						// Emulation engine overrides - SWBPs and dynamic BPs
						node = XMLH.GetChildNode(EngDesc, "emu:swbps");
						// For software breakpoints the firmware version is taken when given, and
						// runtime is true only for the exact text true.
						if(node != null)
						{
							Temp = XMLH.GetNodeAttributeText(node, "supportfwver");
							if(Temp != null)
								SoftwareBPVer = new RIVer(Temp);

                                                        Temp = XMLH.GetNodeAttributeText(node, "runtime");
                                                        if(Temp != null && Temp.equals("true"))
                                                            runtimeSWBPs = true;
                                                        else
                                                            runtimeSWBPs = false;
						}
            getEmuTraceInfo(EngDesc, XMLH);

						// Dynamic breakpoints count only when supported is true; the version is
						// read only then.
						node = XMLH.GetChildNode(EngDesc, "emu:runtimebps");
						if(node != null)
						{
							Temp = XMLH.GetNodeAttributeText(node, "supported");
							if(Temp != null && Temp.equalsIgnoreCase("true"))
							{
								SupportsDynBPs = true;
								Temp = XMLH.GetNodeAttributeText(node, "supportfwver");
								if(Temp != null)
									DynamicBPVer = new RIVer(Temp);
							}
						}


                                                node = XMLH.GetChildNode(EngDesc, "emu:runtimereads");
                                                if(node != null)
                                                {
                                                        // The record's runtimereads value overrides the
                                                        // engine's supported attribute; supportedarmavr set
                                                        // to true also enables runtime reads.
                                                        if(runtimeReadOverride != null && !runtimeReadOverride.isEmpty())
                                                            Temp = runtimeReadOverride;
                                                        else
                                                            Temp = XMLH.GetNodeAttributeText(node, "supported");

                                                        if(Temp != null && Temp.equalsIgnoreCase("true"))
                                                        {
                                                            SupportsRuntimeReads = true;
                                                            Temp = XMLH.GetNodeAttributeText(node, "supportfwver");
                                                            if(Temp != null)
                                                                RuntimeReadsVer = new RIVer(Temp);
                                                        }

                                                        Temp = XMLH.GetNodeAttributeText(node, "supportedarmavr");
                                                        if(Temp != null && Temp.equalsIgnoreCase("true"))
                                                        {
                                                            SupportsRuntimeReads = true;
                                                        }
                                                }


                                                // Check if live connect is supported.
                                                // The engine description is only consulted if the liveconnect attribute is not present in the index record.
                                                if(liveConnect != null && !liveConnect.isEmpty())
                                                {
                                                    if(liveConnect.equalsIgnoreCase("true"))
                                                    {
                                                        supportsLiveConnect = true;
                                                    }
                                                }
                                                else
                                                {
                                                    // With no record value, live connect is on when
                                                    // either supported or avrsupported is true.
                                                    node = XMLH.GetChildNode(EngDesc, "emu:liveconnect");
                                                    if(node != null)
                                                    {
                                                            Temp = XMLH.GetNodeAttributeText(node, "supported");
                                                            // If supported is true, live connect is supported for PIC
                                                            if(Temp != null && Temp.equalsIgnoreCase("true")){
                                                                   supportsLiveConnect = true;
                                                            }
                                                            // If avrsupported is true, live connect is supported for AVR
                                                            Temp = XMLH.GetNodeAttributeText(node, "avrsupported");
                                                            if(Temp != null && Temp.equalsIgnoreCase("true")){
                                                                   supportsLiveConnect = true;
                                                            }
                                                    }
                                                }

						DevInfo.setSupportsLiveConnect(supportsLiveConnect);


					}

					// Breakpoint counts missing from the record come from the engine's bps
					// element.
					if(numbps == null || numbps.isEmpty())
					{
						node = XMLH.GetChildNode(EngDesc, "emu:bps");
						if(node != null)
						{
							Temp = XMLH.GetNodeAttributeText(node, "maxprogbps");
							if(Temp != null)
								numbps     = Temp;
						}

					}
					if(DataBPs == null || DataBPs.isEmpty())
					{
						node = XMLH.GetChildNode(EngDesc, "emu:bps");
						if(node != null)
						{
							Temp = XMLH.GetNodeAttributeText(node, "maxdatabps");
							if(Temp != null)
								DataBPs     = Temp;
						}

					}

                // Stack snapshot is supported whenever the stack element has a stacksnapshot
                // attribute. The depth comes from the device's hardware stack; only when that is 0
                // is the levels attribute used.
                node = XMLH.GetChildNode(EngDesc, "emu:stack");
                if(node != null) {
                }
                Temp = XMLH.GetNodeAttributeText(node, "stacksnapshot");
                if( Temp != null ) {
                    supportsStackSnapshot = true;
					Temp = XMLH.GetNodeAttributeText(node, "supportfwver");
					if(Temp != null)
						stackSnapshotFWsupportVer = new RIVer(Temp);
                    stackSnapshotLevels = (int)ExPic.getMemTraits().getHWStackDepth();
                    if( stackSnapshotLevels != 0 ) { //if EDC returns a record
                        DevInfo.setStackLevels( stackSnapshotLevels ); //set it
                    }
                    else { //if EDC did not return a record
                        Temp = XMLH.GetNodeAttributeText(node, "levels");
                        if( Temp != null ) {
                            stackSnapshotLevels = Integer.parseInt(Temp);
                            DevInfo.setStackLevels( stackSnapshotLevels );
                        }
                    }
                }
				}
            }
            else
            {
                throw new Exception();
            }

            // The emu count replaces NumHWBps only when the device gave none; a bad value keeps
            // the current count.
            if(NumBPsInvalid == true)
			{
				if(numbps != null && !numbps.isEmpty())
				{
					int num = this.NumHWBps;
					try
					{
						NumHWBps = Integer.parseInt(numbps);
					} catch(Exception Ex)
					{
						NumHWBps = num;
					}
				}
			}
			
			// A data breakpoint value that does not parse sets the count to 0.
			if(DataBPs!= null && !DataBPs.isEmpty())
			{
				try
				{
					this.NumDataBPs = Integer.parseInt(DataBPs);
				}
				catch(Exception Ex)
				{
					NumDataBPs = 0;
				}
			}
		}
		catch(Exception Ex)
		{
			throw new RIExceptions(Msgs.GetString("FAILED_GETTING_EMU_INFO"),RIExceptions.Type.MAJOR);
		}
	}

  /**
   * Sets supportsItmTrace for trace types itm and itmandetm; any error is ignored and leaves the
   * flag unchanged.
   */
  protected void getEmuTraceInfo(Node emulEngDescNode, XMLHelpers xmlHelp) {
    try {
        Node node = xmlHelp.GetChildNode(emulEngDescNode, "emu:trace");
        if(node != null) {
            String temp = xmlHelp.GetNodeAttributeText(node, "tracetype");
            if( temp != null && (temp.equals("itmandetm") || temp.equals("itm")) ){
                supportsItmTrace = true;
            }
        }
    } catch (Exception e) {
    }
  }

	/**
	 * When the family sends a reset vector, stores the _reset symbol address as the AppMem start
	 * in DevInfo's MemInfo. A missing translator or symbol leaves 0, and a lookup failure logs a
	 * message and uses 0.
	 */
	protected void GetCompilerData()
	{
		long Addr = 0;
		ITranslator translator = Asmbly.getLookup().lookup(ITranslator.class);
		if(Family_2.SendResetVector())
		{
			if(translator != null)
			{
				try
				{
					ISymbol S = translator.getSpecialSymbol("_reset");
					if(S != null) Addr = S.Address();
				}
				catch(Exception Ex)
				{
					MPLABLogger.mplog.fine(Ex.getMessage());
					Msgs.OutputMessage("RI4Level2Error:" + Msgs.GetString("UNABLE_TO_OBTAIN_RESET_VECTOR"), true);
					Addr = 0;
				}
			}

                        MemInfo[] mInfos = DevInfo.getMemInfo();
			mInfos[MemoryTypes.Type.AppMem.ordinal()].setStartAddr(Addr);
		}
	}

	/**
	 * These accessors read the live MemoryData slot for the type.
	 */
	@Override
	public int GetMemDataAddrInc(RI4MemTypes Type) { return MemoryData[Type.ordinal()].AddrInc; }
	@Override
	public byte GetMemDataBytesPerWord(RI4MemTypes Type) { return MemoryData[Type.ordinal()].bytesPerWord; }
	@Override
        public int GetMemDataBytesPerAddr(RI4MemTypes Type) { return MemoryData[Type.ordinal()].bytesPerAddr; }
	@Override
	public boolean GetMemDataMemSel4Pgm(RI4MemTypes Type) { return MemoryData[Type.ordinal()].MemSelected4Pgm; }
	@Override
	public long GetMemDataStartAddr(RI4MemTypes Type) { return MemoryData[Type.ordinal()].StartAddress; }
	@Override
	public long GetMemDataEndAddr(RI4MemTypes Type) { return MemoryData[Type.ordinal()].EndAddress; }
	@Override
	public long GetMemDataBlankVal(RI4MemTypes Type) { return MemoryData[Type.ordinal()].BlankValue; }
	@Override
	public int GetMemDataBoundary(RI4MemTypes Type) { return MemoryData[Type.ordinal()].PgmBoundary; }

	@Override
	public boolean IsInDualPanelMode() { return InDualPanelMode; }

	@Override
	public String GetEmulationEngineName() { return EmulationEngineName; }


	/**
	 * Resolves the name and keeps the low 32 bits of its address, so a sign-extended
	 * 0xFFFFFFFFBF800000 becomes 0xBF800000. Long.MAX_VALUE means no provider, no such register or
	 * a failure.
	 */
	@Override
        public long GetRegisterAddr(String RegName)
	{
		long RetVal = Long.MAX_VALUE;
		try
		{
			if(registerViewProvider != null)
			{
                            SFRegister SInfo = registerViewProvider.resolve(RegName);
				if(SInfo != null) RetVal = SInfo.getAddress() & 0xFFFFFFFFL;
			}
		}
		catch(Exception Ex)
		{
			RetVal = Long.MAX_VALUE;
		}
		return RetVal;
	}

	@Override
	public int GetNumHWBreakpoints() { return NumHWBps; }
	@Override
	public int GetNumDataBreakpoints() { return NumDataBPs; }
        @Override
	public long GetDebugExecStartAddr() { return DebugExecStartAddr; }

	/**
	 * Stores the debug execution start and, for a non-zero address, trims a range to end just
	 * before it. For program memory at or below the program end, the end moves up to the next
	 * boundary and back one: address 0x1F234 with boundary 0x800 gives 0x1F7FF, and 0x1F800,
	 * already on a boundary, also gives 0x1F7FF. The old end is saved in originalEndAddress. For
	 * boot memory, the lower boot alias or else boot config ends at Address - 1, and selected ends
	 * are clamped to it.
	 */
	@Override
	public void SetDebugExecStartAddr(long Address, Class MemType)
	{
		DebugExecStartAddr = Address;
			int Boundary       = MemoryData[RI4MemTypes.RI_PGM.ordinal()].PgmBoundary;

			if(Address != 0)
				if(MemType == ProgramMemory.class)
					if(Address <= (GetMemData(RI4MemTypes.RI_PGM).EndAddress))
					{
						// Program memory ends just before the next boundary at or above the start address
						long EndAddr = Address;
						while(EndAddr % Boundary != 0) EndAddr++;
						EndAddr--;
						MemData MD = GetMemData(RI4MemTypes.RI_PGM);
						MD.originalEndAddress = MD.EndAddress;
						MD.EndAddress      = EndAddr;
						if(MD.SelectedPgmEndAddress > EndAddr) MD.SelectedPgmEndAddress      = EndAddr;
					}
					else
					{
					}
				else
					if(MemType == BootMemory.class)
					{
						if(HasMemType(RI4MemTypes.RI_LOWERBOOT_ALIAS))
						{
							MemoryData[RI4MemTypes.RI_LOWERBOOT_ALIAS.ordinal()].EndAddress        = Address - 1;
							if(MemoryData[RI4MemTypes.RI_LOWERBOOT_ALIAS.ordinal()].SelectedPgmEndAddress > Address - 1) MemoryData[RI4MemTypes.RI_LOWERBOOT_ALIAS.ordinal()].SelectedPgmEndAddress     = Address - 1;
							if(MemoryData[RI4MemTypes.RI_LOWERBOOT_ALIAS.ordinal()].SelectedReadEndAddress > Address - 1) MemoryData[RI4MemTypes.RI_LOWERBOOT_ALIAS.ordinal()].SelectedReadEndAddress     = Address - 1;
						}
						else
						{
							MemoryData[RI4MemTypes.RI_BTCFG.ordinal()].EndAddress        = Address - 1;
							if(MemoryData[RI4MemTypes.RI_BTCFG.ordinal()].SelectedPgmEndAddress > Address - 1) MemoryData[RI4MemTypes.RI_BTCFG.ordinal()].SelectedPgmEndAddress     = Address - 1;
							if(MemoryData[RI4MemTypes.RI_BTCFG.ordinal()].SelectedReadEndAddress > Address - 1) MemoryData[RI4MemTypes.RI_BTCFG.ordinal()].SelectedReadEndAddress     = Address - 1;
						}
					}
		}

	@Override
	public boolean GetAutoCalculateRanges(){return AutoCalculateRanges;}
	
	
	/**
	 * Returns the live slot, not a copy; GetMemDatas returns clones.
	 */
	@Override
	public MemData GetMemData(RI4MemTypes Type) { return MemoryData[Type.ordinal()]; }
	@Override
	public boolean HasMemType(RI4MemTypes Type) { 
		return MemoryData[Type.ordinal()].Exists(); 
	}
    protected String IDRevisionName = "";

    protected RIVer CurrentFirmwareVersion = new RIVer((byte) 0, (byte) 0, (byte) 0, (byte) 0);
    protected boolean UseFRCInDebugMode = false;
    protected boolean UseSWBps = false;
    /**
     * Preserve flags and program range, filled by SetToolProperties and checked in
     * GetPreserveMemoryRanges2.
     */
    protected boolean PreserveEEPROM = false;
    protected boolean PreserveDataFlash = false;
    protected boolean PreserveUserIdMem = false;
    protected boolean PreservePgmMem = false;
    protected long PreservePgmStart = 0;
    protected long PreservePgmEnd = 0;

    protected boolean PowerFromTool = false;

    /**
     * Volatile so a change made on one thread is seen by WaitForTool polling on another.
     */
    protected volatile boolean ToolBusy = false;
    /**
     * Interface and speed defaults until setCommunicationInterface and setCommunicationSpeed run.
     */
    String ComInterface = "SWD";
    long ComSpeed = 2000;

    private String physicalActivation = "nohv";

    /**
     * True when the project does not freeze timers.
     */
    private boolean runTimers = false;

    @Override
    public String GetControllerBaseClass() {
        return ControllerBaseClass;
    }

    @Override
    public FieldVal GetDeviceIdInfo() {
        return DevIdInfo;
    }

    @Override
    public Map<Long, BitInfo> GetShadowBits() {
        return ShadowBits;
    }

    @Override
    public RIMessagesInterface GetRIMessages() {
        return Msgs;
    }

    /**
     * Converts a byte count into the last address written: 256 bytes from 0x1000 at 2 bytes per
     * address end at 0x107F. Bytes that do not fill a whole address are dropped by integer
     * division.
     */
    @Override
    public long ConvertBytes2EndAddr(RI4MemTypes Type, long address, long NumBytes) {
        int BytesPerAddr = GetMemData(Type).bytesPerAddr;

        //gets number of addresses that will be written to
        long Addresses = NumBytes / BytesPerAddr;

        //calculate the end address
        long EndAddr = address + Addresses - 1;

        return EndAddr;
    }

    @Override
    public long ConvertBytes2EndAddr(RI4MemoryWriteInfo MWI) {
        return ConvertBytes2EndAddr(MWI.Type, MWI.StartAddress, MWI.DataBuf.length);
    }

    /**
     * Byte count of an inclusive address range: 0x1000..0x107F at 2 bytes per address gives 256.
     */
    @Override
    public long ConvertAddrs2Bytes(RI4MemTypes Type, long Start, long End) {
        int BytesPerAddr = GetMemData(Type).bytesPerAddr;
        return (End - Start + 1) * BytesPerAddr;
    }

    @Override
    public Assembly GetAssembly() {
        return Asmbly;
    }

    @Override
    public RI4FamilyInterface GetFamily() {
        return Family;
    }

    @Override
    public String GetAtdfArchitecture() {
        return atdfArchitecture;
    }

    @Override
    public RI4ControllerExceptionHandler GetRI4ExHandler() {
        return RI4ExHandler;
    }

    @Override
    public FamilyDefinitions.SubFamily GetSubFamily() {
        return sFamily;
    }

    @Override
    public FamilyDefinitions.Family GetXPICFamily() {
        return xPICFamily;
    }

    @Override
    public DebuggerModuleInterface GetDebuggerModule() {
        return DebugMod;
    }

    @Override
    public String GetDeviceName() {
        return DevName;
    }

    @Override
    public String GetHeaderName() {
        return HdrName;
    }

    /**
     * Stores the revision name for a device ID value, or empty text when it is unknown.
     */
    @Override
    public void SetIDRevsionName(long RevisionNum) {
        IDRevisionName = IdRevisions.get(RevisionNum);
        if (IDRevisionName == null) {
            IDRevisionName = "";
        }
    }

    @Override
    public String GetIDRevisionName() {
        return IDRevisionName;
    }

    @Override
    public boolean IsHeaderBeingUsed() {
        boolean RetVal = false;
        if (!HdrName.isEmpty()) {
            RetVal = true;
        }
        return RetVal;
    }

    @Override
    public boolean GetUseFRCInDebugMode() {
        return UseFRCInDebugMode;
    }

    /**
     * Returns clones so callers cannot change the stored remaps.
     */
    @Override
    public MemoryTransfer[] GetShadowRemaps() {
        MemoryTransfer[] Transfers = null;
        if (ShadowRegRemaps != null) {
            Transfers = new MemoryTransfer[ShadowRegRemaps.size()];
            for (int i = 0; i < ShadowRegRemaps.size(); i++) {
                Transfers[i] = ShadowRegRemaps.get(i).Clone();
            }
        }
        return Transfers;
    }

    @Override
    public Map<Long, Long> GetConfigRequiredMasks() {
        return CfgRequiredBits;
    }

    @Override
    public Map<Long, Long> GetConfigBlankVals() {
        return CfgBlankVals;
    }

    /**
     * Always true, independent of the emu file's dynamic breakpoint setting.
     */
    @Override
    public boolean GetAreDynBPsSupported() {
        return true;
    }

    /**
     * Always version 0.0.0.0.
     */
    @Override
    public RIVer GetDynamicBPVersion() {
        return new RIVer((byte) 0, (byte) 0, (byte) 0, (byte) 0);
    }

    @Override
    public RIVer GetCurrentFirmwareVersion() {
        return CurrentFirmwareVersion;
    }

    @Override
    public boolean GetAreSoftwareBPsSelected() {
        return UseSWBps;
    }

    @Override
    public void SetSoftwareBPsSelected(boolean Selected) {
        UseSWBps = Selected;
    }

    /**
     * Logs each change before storing it.
     */
    @Override
    public void SetToolBusy(boolean Busy) {
        String LogStr = "Setting ToolBusy to false";
        if (Busy) {
            LogStr = "Setting ToolBusy to true";
        }
        MPLABLogger.mplog.fine(LogStr);
        ToolBusy = Busy;
    }

    @Override
    public boolean IsToolBusy() {
        String LogStr = "TooBusy not set";
        if (ToolBusy) {
            LogStr = "ToolBusy is set";
        }
        MPLABLogger.mplog.fine(LogStr);

        return ToolBusy;
    }

    /**
     * Polls the busy flag every 10 ms until it clears or Timeout milliseconds pass, and returns
     * true only if the tool is free. A 100 ms timeout gives roughly ten polls; an interruption is
     * printed and polling continues.
     */
    @Override
    public boolean WaitForTool(long Timeout) {
        boolean RetVal = IsToolBusy();

        long Time = System.currentTimeMillis();

        while (RetVal) {
            try {
                Thread.sleep(10); //check every 10 mS
            } catch (InterruptedException ex) {
                Exceptions.printStackTrace(ex);
            }
            RetVal = IsToolBusy();

            long NewTime = System.currentTimeMillis();

            // check for timeout.
            if ((NewTime - Time) > Timeout) {
                break;
            }
        }// while tool busy
        return !RetVal;
    }

    @Override
    public MemData[] GetMemDatas() {
        MemData[] MDs = new MemData[MemoryData.length];

        int i = 0;
        for (MemData MD : MemoryData) {
            MDs[i++] = MD.Clone();
        }

        return MDs;
    }

    /**
     * Returns the list of memory ranges that need to be preserved
     * @return
     * @throws com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions
     */
    public Collection<MemoryRange> GetPreserveMemoryRanges2() throws RIExceptions {
        ArrayList<MemoryRange> MRs = new ArrayList<>();
        MemData[] M = MemoryData;

        if (PreserveEEPROM) {
            MRs.add(new MemoryRange(M[RI4MemTypes.RI_EE.ordinal()].StartAddress, M[RI4MemTypes.RI_EE.ordinal()].EndAddress, RI4MemTypes.RI_EE, false, true, false));
        } //if
        if (PreserveDataFlash) {
            MRs.add(new MemoryRange(M[RI4MemTypes.RI_DATA_FLASH.ordinal()].StartAddress, M[RI4MemTypes.RI_DATA_FLASH.ordinal()].EndAddress, RI4MemTypes.RI_DATA_FLASH,
                    false, true, false));
        } //if
        if (PreserveUserIdMem) {
            MRs.add(new MemoryRange(M[RI4MemTypes.RI_USERID.ordinal()].StartAddress, M[RI4MemTypes.RI_USERID.ordinal()].EndAddress, RI4MemTypes.RI_USERID,
                    false, true, false));
        } //if

        if (PreservePgmMem) {
            // make sure the range lies within program memory
            MemData MD = M[RI4MemTypes.RI_PGM.ordinal()];
            if ((PreservePgmStart < MD.StartAddress) || (PreservePgmStart > MD.EndAddress)
                    || (PreservePgmEnd < MD.StartAddress) || (PreservePgmEnd > MD.EndAddress)
                    || (PreservePgmStart > PreservePgmEnd)) { // bad start,end

                String ErrMsg = String.format(Msgs.GetString("CANT_PRESERVE_PGM_MEM"),
                        PreservePgmStart, PreservePgmEnd);
                throw new RIExceptions(ErrMsg, RIExceptions.Type.MAJOR);
            } //if
            MRs.add(new MemoryRange(PreservePgmStart, PreservePgmEnd, RI4MemTypes.RI_PGM, false, true, false));
        } //if
        return MRs;
    }

    @Override
    public boolean GetUseLVP() {
        return UseLVP;
    }

    @Override
    public boolean IsHighVoltagePart() {
        return HighVoltagePart;
    }

    @Override
    public boolean GetIsToolPower() {
        return PowerFromTool;
    }

    @Override
    public String getPhysicalActivation() {
        return this.physicalActivation;
    }

    @Override
    public boolean getRunTimers() {
        return this.runTimers;
    }

    @Override
    public String getCommunicationInterface() {
        return this.ComInterface;
    }

    @Override
    public String GetComInterface() {
        return this.ComInterface;
    }

    @Override
    public long GetComSpeed() {
        return this.ComSpeed;
    }

    /**
     * A Cfg access whose start falls inside an existing OTP config range is redirected to
     * OTPConfig; all other types pass through.
     */
    @Override
    public MemoryTypes.Type resolveControllerMemType(MemoryTypes.Type type, long start) {

        MemoryTypes.Type returnType = type;
        if (type.equals(MemoryTypes.Type.Cfg)) {

            if (this.GetMemData(RI4MemTypes.RI_OTP_CONFIG).Exists()) {
                long configStart = this.GetMemDataStartAddr(RI4MemTypes.RI_OTP_CONFIG);
                long configEnd = this.GetMemDataEndAddr(RI4MemTypes.RI_OTP_CONFIG);
                if (start >= configStart && start <= configEnd) {

                    returnType = MemoryTypes.Type.OTPConfig;
                }
            }
        }

        return returnType;
    }

    @Override
    public LogQueue getLogQueueProvider() {
        return lQueueProvider;
    }

    @Override
    public List<RangeOffset> getProgrammingRangeOffsets() {
        return programmingRangeOffsets;
    }

    /**
     * Same value as getPhysicalActivation.
     */
    public String GetComActivation() {
        return this.physicalActivation;
    }
    protected String ToolPowerString = "";

    protected boolean MaintainPower = false;
    boolean UseVPPFirst = false;

    protected boolean EraseAllB4Pgming = true;
    protected boolean ManualFWDownloadSelected = false;
    /**
     * LED brightness, 5 until the project sets it.
     */
    protected int LEDBrightnesst = 5;


    protected String FWDownloadFilePath = "";

    protected int PgmSpeed = 1;
 // 0 = Low, 1 = Med, 2 = Hi
    protected String PgmMemRangeString = "";
    protected String InstRAMMemRangeString = "";
    protected String PrsrvPgmMemRangeString = "";
    protected String PrsrvEEDataMemRangeString = "";
    protected String PrsrvDataFlashMemRangeString = "";
    protected boolean programCalMem = false;

    /**
     * PTG image path and whether to send and program it, set in SetToolProperties.
     */
    protected String programmerToGoPath = "";
    protected boolean sendPTGImageTotool = true;
    protected boolean programDeviceWithPTG = true;
    protected boolean traceProfilingTimeStamp = false;
    protected String etmTraceIniFilePath = "";

    /**
     * Trace selections decoded by SetToolProperties.
     */
    protected int traceType = 0;
    protected int traceMethod = 0;
    protected int targetInstructionSpeed;
    protected int targetInstructionSpeedUnits;
    protected int traceBytes = 0;
    protected boolean traceFullCPUStall = false;
    protected boolean enableTrace = false;

    /**
     * FLP trace, on when trace select is 4.
     */
    protected boolean flpEnabled = false;

    boolean jumpTraceEnabled = false;

    /**
     * ITM baud rate and target clock, both the property values times 1000.
     */
    int itmBaudRate = 1000;
    int targetClockSpeed;

    boolean powerModuleEnabled = false;

    private boolean toolPropertyMessagesDisplayed = false;

    /**
     * Smart programming defaults to debug; SetToolProperties changes it only for the two
     * recognised texts.
     */
    protected SmartPgmOptions smartOptions = SmartPgmOptions.debug;
    protected BLEOptions bluetoothOptions = BLEOptions.DO_NOT_CHANGE;

    /**
     * Copies project properties into memory selections, preserve options, power, programming,
     * trace, firmware and interface settings. Must run after Init, since it checks which memory
     * types exist. Each selection is also saved in MemSelected4PgmSave so SetDebugMode can restore
     * it. Null settings change nothing.
     */
    @Override
    public void SetToolProperties(Properties Settings) {
        if (Settings == null) {
            return;
        }

        String Temp = null;

        ExPic.getMainPartition();


        MemData MD = MemoryData[RI4MemTypes.RI_PGM.ordinal()];
        // Defaults are the full program range and selected.
        MD.SelectedPgmStartAddress = RIUsefulFunctions.GetLongPropertyVal(Settings, "memories.programmemory.start", MD.StartAddress, true);
        MD.SelectedPgmEndAddress = RIUsefulFunctions.GetLongPropertyVal(Settings, "memories.programmemory.end", MD.EndAddress, true);
        MD.MemSelected4Pgm = RIUsefulFunctions.GetBoolPropertyVal(Settings, "memories.programmemory", true);
        MD.MemSelected4PgmSave = MD.MemSelected4Pgm;

        MD = MemoryData[RI4MemTypes.RI_PGM2.ordinal()];
        MD.SelectedPgmStartAddress = RIUsefulFunctions.GetLongPropertyVal(Settings, "memories.programmemory2.start", MD.StartAddress, true);
        MD.SelectedPgmEndAddress = RIUsefulFunctions.GetLongPropertyVal(Settings, "memories.programmemory2.end", MD.EndAddress, true);
        // The second panel shares the first panel's selection key.
        MD.MemSelected4Pgm = RIUsefulFunctions.GetBoolPropertyVal(Settings, "memories.programmemory", true);
        MD.MemSelected4PgmSave = MD.MemSelected4Pgm;

        PgmMemRangeString = Settings.getProperty("memories.programmemory.ranges", "");
        InstRAMMemRangeString = Settings.getProperty("memories.instruction.ram.ranges", "");
        PrsrvPgmMemRangeString = Settings.getProperty("programoptions.preserveprogram.ranges", "");


        MD = MemoryData[RI4MemTypes.RI_CFG.ordinal()];
        MD.MemSelected4Pgm = RIUsefulFunctions.GetBoolPropertyVal(Settings, "memories.configurationmemory", true);
        MD.MemSelected4PgmSave = MD.MemSelected4Pgm;

        // Lock bits follow the config selection.
        MD = MemoryData[RI4MemTypes.RI_LOCK_BITS.ordinal()];
        MD.MemSelected4Pgm = MemoryData[RI4MemTypes.RI_CFG.ordinal()].MemSelected4Pgm;
        MD.MemSelected4PgmSave = MD.MemSelected4Pgm;

        MD = MemoryData[RI4MemTypes.RI_CFG2.ordinal()];
        MD.MemSelected4Pgm = RIUsefulFunctions.GetBoolPropertyVal(Settings, "memories.configurationmemory2", true);
        MD.MemSelected4PgmSave = MD.MemSelected4Pgm;

        // Every boot-area config slot follows the general configuration memory key.
        if (HasMemType(RI4MemTypes.RI_LOWERBOOT_CFG)) {
            MemoryData[RI4MemTypes.RI_LOWERBOOT_CFG.ordinal()].MemSelected4Pgm = RIUsefulFunctions.GetBoolPropertyVal(Settings, "memories.configurationmemory", true);;
            MemoryData[RI4MemTypes.RI_LOWERBOOT_CFG.ordinal()].MemSelected4PgmSave = MemoryData[RI4MemTypes.RI_LOWERBOOT_CFG.ordinal()].MemSelected4Pgm;
        }
        if (HasMemType(RI4MemTypes.RI_LOWERBOOT_CFG_ALT)) {
            MemoryData[RI4MemTypes.RI_LOWERBOOT_CFG_ALT.ordinal()].MemSelected4Pgm = RIUsefulFunctions.GetBoolPropertyVal(Settings, "memories.configurationmemory", true);;
            MemoryData[RI4MemTypes.RI_LOWERBOOT_CFG_ALT.ordinal()].MemSelected4PgmSave = MemoryData[RI4MemTypes.RI_LOWERBOOT_CFG_ALT.ordinal()].MemSelected4Pgm;
        }
        if (HasMemType(RI4MemTypes.RI_BOOTFLASH1_CFG)) {
            MemoryData[RI4MemTypes.RI_BOOTFLASH1_CFG.ordinal()].MemSelected4Pgm = RIUsefulFunctions.GetBoolPropertyVal(Settings, "memories.configurationmemory", true);;
            MemoryData[RI4MemTypes.RI_BOOTFLASH1_CFG.ordinal()].MemSelected4PgmSave = MemoryData[RI4MemTypes.RI_BOOTFLASH1_CFG.ordinal()].MemSelected4Pgm;
        }
        if (HasMemType(RI4MemTypes.RI_BOOTFLASH1_CFG_ALT)) {
            MemoryData[RI4MemTypes.RI_BOOTFLASH1_CFG_ALT.ordinal()].MemSelected4Pgm = RIUsefulFunctions.GetBoolPropertyVal(Settings, "memories.configurationmemory", true);;
            MemoryData[RI4MemTypes.RI_BOOTFLASH1_CFG_ALT.ordinal()].MemSelected4PgmSave = MemoryData[RI4MemTypes.RI_BOOTFLASH1_CFG_ALT.ordinal()].MemSelected4Pgm;
        }
        if (HasMemType(RI4MemTypes.RI_BOOTFLASH2_CFG)) {
            MemoryData[RI4MemTypes.RI_BOOTFLASH2_CFG.ordinal()].MemSelected4Pgm = RIUsefulFunctions.GetBoolPropertyVal(Settings, "memories.configurationmemory", true);;
            MemoryData[RI4MemTypes.RI_BOOTFLASH2_CFG.ordinal()].MemSelected4PgmSave = MemoryData[RI4MemTypes.RI_BOOTFLASH2_CFG.ordinal()].MemSelected4Pgm;
        }
        if (HasMemType(RI4MemTypes.RI_BOOTFLASH2_CFG_ALT)) {
            MemoryData[RI4MemTypes.RI_BOOTFLASH2_CFG_ALT.ordinal()].MemSelected4Pgm = RIUsefulFunctions.GetBoolPropertyVal(Settings, "memories.configurationmemory", true);;
            MemoryData[RI4MemTypes.RI_BOOTFLASH2_CFG_ALT.ordinal()].MemSelected4PgmSave = MemoryData[RI4MemTypes.RI_BOOTFLASH2_CFG_ALT.ordinal()].MemSelected4Pgm;
        }

        // The flash data selection is stored in the EE slot; if EE memory also exists, the eeprom
        // key below overwrites it.
        if ( HasMemType(RI4MemTypes.RI_FLASH_DATA)) {
            //  Flash Data property is placed in the eeprom memory array element
            MemoryData[RI4MemTypes.RI_EE.ordinal()].MemSelected4Pgm = RIUsefulFunctions.GetBoolPropertyVal(Settings, "memories.flashdata", true);;
            MemoryData[RI4MemTypes.RI_EE.ordinal()].MemSelected4PgmSave = MemoryData[RI4MemTypes.RI_EE.ordinal()].MemSelected4Pgm;
        }
        if ( HasMemType(RI4MemTypes.RI_DATA_FLASH)) {
            // Data flash property is placed in the data flash memory array element
            MemoryData[RI4MemTypes.RI_DATA_FLASH.ordinal()].MemSelected4Pgm = RIUsefulFunctions.GetBoolPropertyVal(Settings, "memories.dataflash", true);;
            MemoryData[RI4MemTypes.RI_DATA_FLASH.ordinal()].MemSelected4PgmSave = MemoryData[RI4MemTypes.RI_DATA_FLASH.ordinal()].MemSelected4Pgm;
            PrsrvDataFlashMemRangeString = Settings.getProperty("programoptions.preservedataflash.ranges", "");
        }
        if (HasMemType(RI4MemTypes.RI_EE)) {
            // EEData property is placed in the eeprom data memory array element
            MemoryData[RI4MemTypes.RI_EE.ordinal()].MemSelected4Pgm = RIUsefulFunctions.GetBoolPropertyVal(Settings, "memories.eeprom", true);;
            MemoryData[RI4MemTypes.RI_EE.ordinal()].MemSelected4PgmSave = MemoryData[RI4MemTypes.RI_EE.ordinal()].MemSelected4Pgm;
            PrsrvEEDataMemRangeString = Settings.getProperty("programoptions.preserveeeprom.ranges", "");
        }
        // All boot flash and alias slots share the bootflash key.
        if (HasMemType(RI4MemTypes.RI_BTCFG)) {
            MemoryData[RI4MemTypes.RI_BTCFG.ordinal()].MemSelected4Pgm = RIUsefulFunctions.GetBoolPropertyVal(Settings, "memories.bootflash", true);
            MemoryData[RI4MemTypes.RI_BTCFG.ordinal()].MemSelected4PgmSave = MemoryData[RI4MemTypes.RI_BTCFG.ordinal()].MemSelected4Pgm;
        }

        if (HasMemType(RI4MemTypes.RI_LOWERBOOT_ALIAS)) {
            MemoryData[RI4MemTypes.RI_LOWERBOOT_ALIAS.ordinal()].MemSelected4Pgm = RIUsefulFunctions.GetBoolPropertyVal(Settings, "memories.bootflash", true);
            MemoryData[RI4MemTypes.RI_LOWERBOOT_ALIAS.ordinal()].MemSelected4PgmSave = MemoryData[RI4MemTypes.RI_LOWERBOOT_ALIAS.ordinal()].MemSelected4Pgm;
        }

        if (HasMemType(RI4MemTypes.RI_UPPERBOOT_ALIAS)) {
            MemoryData[RI4MemTypes.RI_UPPERBOOT_ALIAS.ordinal()].MemSelected4Pgm = RIUsefulFunctions.GetBoolPropertyVal(Settings, "memories.bootflash", true);;
            MemoryData[RI4MemTypes.RI_UPPERBOOT_ALIAS.ordinal()].MemSelected4PgmSave = MemoryData[RI4MemTypes.RI_UPPERBOOT_ALIAS.ordinal()].MemSelected4Pgm;
        }

        if (HasMemType(RI4MemTypes.RI_BOOTFLASH1)) {
            MemoryData[RI4MemTypes.RI_BOOTFLASH1.ordinal()].MemSelected4Pgm = RIUsefulFunctions.GetBoolPropertyVal(Settings, "memories.bootflash", true);;
            MemoryData[RI4MemTypes.RI_BOOTFLASH1.ordinal()].MemSelected4PgmSave = MemoryData[RI4MemTypes.RI_BOOTFLASH1.ordinal()].MemSelected4Pgm;
        }

        if (HasMemType(RI4MemTypes.RI_BOOTFLASH2)) {
            MemoryData[RI4MemTypes.RI_BOOTFLASH2.ordinal()].MemSelected4Pgm = RIUsefulFunctions.GetBoolPropertyVal(Settings, "memories.bootflash", true);
            MemoryData[RI4MemTypes.RI_BOOTFLASH2.ordinal()].MemSelected4PgmSave = MemoryData[RI4MemTypes.RI_BOOTFLASH2.ordinal()].MemSelected4Pgm;
        }

        if (HasMemType(RI4MemTypes.RI_LOWERBOOT_ALIAS_LP)) {
            MemoryData[RI4MemTypes.RI_LOWERBOOT_ALIAS_LP.ordinal()].MemSelected4Pgm = RIUsefulFunctions.GetBoolPropertyVal(Settings, "memories.bootflash", true);
            MemoryData[RI4MemTypes.RI_LOWERBOOT_ALIAS_LP.ordinal()].MemSelected4PgmSave = MemoryData[RI4MemTypes.RI_LOWERBOOT_ALIAS_LP.ordinal()].MemSelected4Pgm;
        }

        if (HasMemType(RI4MemTypes.RI_UPPERBOOT_ALIAS_LP)) {
            MemoryData[RI4MemTypes.RI_UPPERBOOT_ALIAS_LP.ordinal()].MemSelected4Pgm = RIUsefulFunctions.GetBoolPropertyVal(Settings, "memories.bootflash", true);;
            MemoryData[RI4MemTypes.RI_UPPERBOOT_ALIAS_LP.ordinal()].MemSelected4PgmSave = MemoryData[RI4MemTypes.RI_UPPERBOOT_ALIAS_LP.ordinal()].MemSelected4Pgm;
        }

        if (HasMemType(RI4MemTypes.RI_BOOTFLASH1_LP)) {
            MemoryData[RI4MemTypes.RI_BOOTFLASH1_LP.ordinal()].MemSelected4Pgm = RIUsefulFunctions.GetBoolPropertyVal(Settings, "memories.bootflash", true);;
            MemoryData[RI4MemTypes.RI_BOOTFLASH1_LP.ordinal()].MemSelected4PgmSave = MemoryData[RI4MemTypes.RI_BOOTFLASH1_LP.ordinal()].MemSelected4Pgm;
        }

        if (HasMemType(RI4MemTypes.RI_BOOTFLASH2_LP)) {
            MemoryData[RI4MemTypes.RI_BOOTFLASH2_LP.ordinal()].MemSelected4Pgm = RIUsefulFunctions.GetBoolPropertyVal(Settings, "memories.bootflash", true);
            MemoryData[RI4MemTypes.RI_BOOTFLASH2_LP.ordinal()].MemSelected4PgmSave = MemoryData[RI4MemTypes.RI_BOOTFLASH2_LP.ordinal()].MemSelected4Pgm;
        }


        if (HasMemType(RI4MemTypes.RI_USERID)) {
            MemoryData[RI4MemTypes.RI_USERID.ordinal()].MemSelected4Pgm = RIUsefulFunctions.GetBoolPropertyVal(Settings, "memories.id", true);
            MemoryData[RI4MemTypes.RI_USERID.ordinal()].MemSelected4PgmSave = MemoryData[RI4MemTypes.RI_USERID.ordinal()].MemSelected4Pgm;
        }

        if (HasMemType(RI4MemTypes.RI_USEROTP)) {
            // User OTP and OTP config default to not selected, unlike the other memories.
            MemoryData[RI4MemTypes.RI_USEROTP.ordinal()].MemSelected4Pgm = RIUsefulFunctions.GetBoolPropertyVal(Settings, "programoptions.programuserotp", false);
            MemoryData[RI4MemTypes.RI_USEROTP.ordinal()].MemSelected4PgmSave = MemoryData[RI4MemTypes.RI_USEROTP.ordinal()].MemSelected4Pgm;
        }

        if (HasMemType(RI4MemTypes.RI_OTP_CONFIG)) {
            MemoryData[RI4MemTypes.RI_OTP_CONFIG.ordinal()].MemSelected4Pgm = RIUsefulFunctions.GetBoolPropertyVal(Settings, "programoptions.program.otpconfig", false);
            MemoryData[RI4MemTypes.RI_OTP_CONFIG.ordinal()].MemSelected4PgmSave = MemoryData[RI4MemTypes.RI_OTP_CONFIG.ordinal()].MemSelected4Pgm;
        }

        if (HasMemType(RI4MemTypes.RI_AUX)) {
            MemoryData[RI4MemTypes.RI_AUX.ordinal()].MemSelected4Pgm = RIUsefulFunctions.GetBoolPropertyVal(Settings, "memories.auxmem.selected", true);
            MemoryData[RI4MemTypes.RI_AUX.ordinal()].MemSelected4PgmSave = MemoryData[RI4MemTypes.RI_AUX.ordinal()].MemSelected4Pgm;
        }
        if (HasMemType(RI4MemTypes.RI_TEST)) {
            MemoryData[RI4MemTypes.RI_TEST.ordinal()].MemSelected4Pgm = RIUsefulFunctions.GetBoolPropertyVal(Settings, "memories.testmem.selected", true);
            MemoryData[RI4MemTypes.RI_TEST.ordinal()].MemSelected4PgmSave = MemoryData[RI4MemTypes.RI_TEST.ordinal()].MemSelected4Pgm;
        }

        if (HasMemType(RI4MemTypes.RI_RWW)) {
            MemoryData[RI4MemTypes.RI_RWW.ordinal()].MemSelected4Pgm = RIUsefulFunctions.GetBoolPropertyVal(Settings, "memories.rww", true);
            MemoryData[RI4MemTypes.RI_RWW.ordinal()].MemSelected4PgmSave = MemoryData[RI4MemTypes.RI_RWW.ordinal()].MemSelected4Pgm;
        }


        // Only an explicit value changes AutoCalculateRanges: auto turns it on and any other text
        // turns it off.
        if ( ( Temp = Settings.getProperty("AutoSelectMemRanges") ) != null ) {
            if ( Temp.equals("auto") )
                AutoCalculateRanges = true;
            else
                AutoCalculateRanges = false;
        }

        EraseAllB4Pgming = RIUsefulFunctions.GetBoolPropertyVal(Settings, "programoptions.eraseb4program", true);

        // Do-not-erase is only read when aux memory exists, otherwise it is forced off.
        if ( HasMemType(RI4MemTypes.RI_AUX) ) {
            DoNotEraseAuxMem = RIUsefulFunctions.GetBoolPropertyVal(Settings, "programoptions.donoteraseauxmem", false);
        } else {
            DoNotEraseAuxMem = false;
        }
        // Preserve flags are only read for memories that exist; otherwise they keep their values.
        if (HasMemType(RI4MemTypes.RI_EE))
            PreserveEEPROM = RIUsefulFunctions.GetBoolPropertyVal(Settings, "programoptions.preserveeeprom", false);
        if (HasMemType(RI4MemTypes.RI_DATA_FLASH))
            PreserveDataFlash = RIUsefulFunctions.GetBoolPropertyVal(Settings, "programoptions.preservedataflash", false);
        if (HasMemType(RI4MemTypes.RI_USERID))
            PreserveUserIdMem = RIUsefulFunctions.GetBoolPropertyVal(Settings, "programoptions.preserveuserid", false);
        PreservePgmMem = RIUsefulFunctions.GetBoolPropertyVal(Settings, "programoptions.preserveprogramrange", false);
        PreservePgmStart = RIUsefulFunctions.GetLongPropertyVal(Settings, "programoptions.preserveprogramrange.start", 0, true);
        PreservePgmEnd = RIUsefulFunctions.GetLongPropertyVal(Settings, "programoptions.preserveprogramrange.end", 0, true);

        // high selects high-voltage entry and any other non-empty text selects LVP. If LVP is
        // chosen but the device lacks lvp2, it is turned off and the caller's property is
        // rewritten to high.
        String Vlt = Settings.getProperty("programoptions.pgmentry.voltage");
        if (Vlt != null && !Vlt.isEmpty()) {

            if (Vlt.equals("high")) {
                UseLVP = false;
            } else
                UseLVP = true;
        }

        if (UseLVP)
            if (ExPic.getProgramming() != null) {
                if (!ExPic.getProgramming().haslvp2()) {
                    UseLVP = false;
                    Settings.setProperty("programoptions.pgmentry.voltage", "high");
                }
            }
        String TestModeEntry = Settings.getProperty("programoptions.testmodeentrymethod", "VDDFirst");
        if (TestModeEntry != null && TestModeEntry.equals("VPPFirst")) {
            UseVPPFirst = true;
        } else {
            UseVPPFirst = false;
        }


        // Max gives 2, Min gives 0 and anything else 1; the PTG image creator instead gives a
        // frequency, decoded into a speed.
        PgmSpeed = 1;
        String Num = Settings.getProperty("programoptions.pgmspeed", "Med");
        if (Num.equals("Max"))
            PgmSpeed = 2;
        else if (Num.equals("Min"))
            PgmSpeed = 0;

        // The PTG image creator gives the program speed as a frequency
        if ( System.getProperty("for.ptg.image.creator", "false").equals("true") ) {
            PgmSpeed = ProgramSpeedSelections.decipherProgramSpeedSetting(Settings.getProperty("programoptions.pgmspeed", "3.00 MHz"));
        }

        String pgmCalMem = Settings.getProperty("programoptions.programcalmem", "false");
        if (pgmCalMem.equals("true"))
            programCalMem = true;
        else
            programCalMem = false;


        // Only turns simultaneous debug on; a false value leaves an earlier true.
        String simultaneousDebug = Settings.getProperty("debugoptions.simultaneous.debug", "false");
        if (simultaneousDebug.equals("true"))
            doingSimultaneousDebug = true;


        traceBytes = RIUsefulFunctions.GetIntPropertyVal(Settings, "daytonatrace.numbytes", 10000, false);
        enableTrace = RIUsefulFunctions.GetBoolPropertyVal(Settings, "daytonatrace.enabletrace", false);
        traceFullCPUStall = RIUsefulFunctions.GetBoolPropertyVal(Settings, "tracecontrol.stallontracebufferfull", true);

        traceProfilingTimeStamp = false;

        String traceTimeStamp = Settings.getProperty("tracecontrol.include.timestamp");
        if ( traceTimeStamp != null )
            if ( traceTimeStamp.equals("timestampenabled") || traceTimeStamp.equals("true") )
                traceProfilingTimeStamp = true;

        try {
            // The baud rate property is in thousands: 2.5 gives 2500, and a missing or bad value
            // gives 1000.
            itmBaudRate = (int) (Float.parseFloat(Settings.getProperty("tracecontrol.itm.baudrate2", "1")) * 1000);
        } catch ( Exception dEx ) {
            // Key was missing or invalid, assign default
            itmBaudRate = 1000;
        }

        try {
            // The clock frequency is multiplied by 1000; a bad value gives 0.
            float speed = Float.parseFloat(Settings.getProperty("hwtoolclock.clock.frequency", "0"));
            targetClockSpeed = (int) (speed * 1000);
        } catch ( Exception dEx ) {
            // Key was missing or invalid, assign default
            targetClockSpeed = 0;
        }

        etmTraceIniFilePath = Settings.getProperty("tracecontrol.etmtracesetupfile", "");

        // Firmware options start from use-default and allow-update; the tool pack options below
        // can reset them again.
        ManualFWDownloadSelected = false;
        setDontUpdateFW(false);

        String FirmwareOption = Settings.getProperty("ToolFirmwareOption.UpdateOptions");
        if ( FirmwareOption != null && !FirmwareOption.isEmpty() ) {
            if ( FirmwareOption.equals("ToolFirmwareOption.SelectFirmware") )
                ManualFWDownloadSelected = true;
            else if ( FirmwareOption.equals("ToolFirmwareOption.DontChange") ) {
                setDontUpdateFW(true);
            }
        }


        handleToolPacksOptProperties(Settings);

        try {
            FWDownloadFilePath = Settings.getProperty("ToolFirmwareFilePath");
            if (FWDownloadFilePath == null)
                FWDownloadFilePath = "";
        } catch (Exception Ex) {
            Settings.setProperty("ToolFirmwareFilePath", "");
            FWDownloadFilePath = "";
        }



        // With no full PTG path, the image goes in the project directory and is named after the
        // project by default: C:\work\Blink.X gives C:/work/Blink.X/Blink. A path set by an
        // earlier call is kept, since only an empty path is rebuilt.
        if (System.getProperty("use.full.ptg.file.path", "false").equals("true"))
            programmerToGoPath = Settings.getProperty("programmerToGoFilePath");

        if (programmerToGoPath == null || programmerToGoPath.isEmpty()) {
            String projectPath = Asmbly.GetDirectory();
            projectPath = projectPath.replace("\\", "/");
            String[] dirs = projectPath.split("\\.X");
            dirs = dirs[0].split("/");
            String projectName = dirs[dirs.length - 1];
            String imageName = Settings.getProperty("programmerToGoImageName", projectName);

            programmerToGoPath = projectPath + "/" + imageName;
        }

        sendPTGImageTotool = RIUsefulFunctions.GetBoolPropertyVal(Settings, "ptgSendImage", true);
        programDeviceWithPTG = RIUsefulFunctions.GetBoolPropertyVal(Settings, "ptgProgramImage", true);

        PowerFromTool = RIUsefulFunctions.GetBoolPropertyVal(Settings, "poweroptions.powerenable", false);
        ToolPowerString = Settings.getProperty("voltagevalue");
        // Tool power defaults to the device's default VDD when the property is missing.
        ToolPowerLevel = RIUsefulFunctions.GetFloatPropertyVal(Settings, "voltagevalue", DefaultVDDVoltage);
        MaintainPower = false;
        LEDBrightnesst = RIUsefulFunctions.GetIntPropertyVal(Settings, "programoptions.ledbrightness", 5, false);

        // Unknown pin configuration text keeps the current setting.
        if ( ( Temp = Settings.getProperty("programoptions.pgcconfig")) != null ) {
            if ( Temp.equals("none") )
                PGCCfg = PGCPGDConfig.None;
            else if ( Temp.equals("pull up") )
                PGCCfg = PGCPGDConfig.PullUp;
            else if ( Temp.equals("pull down") )
                PGCCfg = PGCPGDConfig.PullDown;
        }

        // Resistor values are given in kilohms: 4.7 gives 4700.
        PGCResistorValue = (int)(1000 * RIUsefulFunctions.GetFloatPropertyVal(Settings, "programoptions.pgcresistor.value", 4.7f));

        if (( Temp = Settings.getProperty("programoptions.pgdconfig") ) != null) {
            if ( Temp.equals("none") )
                PGDCfg = PGCPGDConfig.None;
            else if ( Temp.equals("pull up") )
                PGDCfg = PGCPGDConfig.PullUp;
            else if ( Temp.equals("pull down") )
                PGDCfg = PGCPGDConfig.PullDown;
        }
        PGDResistorValue = (int)(1000 * RIUsefulFunctions.GetFloatPropertyVal(Settings, "programoptions.pgdresistor.value", 4.7f));
        // Two-wire is the default; 4wire on the JTAG interface property selects four-wire.
        SetICSPSelection(ToolInfo.ICSPSel.Wire2);
        if ( (Temp = Settings.getProperty("communication.interface.jtag")) != null )
            if ( Temp.equals("4wire") )
                SetICSPSelection(ToolInfo.ICSPSel.Wire4);

        // Tracing
        traceMethod = 0;
        // Select 4 enables FLP and 6 jump trace. Select 5 is the power module (method 2, type 7).
        // Otherwise any select above 0 uses method 2; select 1, or select 4 with subselect 2,
        // gives type 5 (8 on ARM parts), and other selects take the type from the medium, where 0
        // gives 1, 1 gives 4 and 2 gives 2. Select 0 with medium 0 leaves method 0 and type 1.
        traceType = 0;
        int traceSelect = RIUsefulFunctions.GetIntPropertyVal(Settings, "tracecontrol.select", 0, false);
        if ( traceSelect == 4 )
            flpEnabled = true;
        else
            flpEnabled = false;

        int traceSubSelect = RIUsefulFunctions.GetIntPropertyVal(Settings, "tracecontrol.subselect", 0, false);
        if ( traceSelect == 6 )
            jumpTraceEnabled = true;
        else
            jumpTraceEnabled = false;

        if ( traceSelect != 5 ) {
            if ( traceSelect > 0 )
                traceMethod = 2;
            if ( traceSelect == 1 || traceSelect == 4 && traceSubSelect == 2) {
                traceType = 5;
                if ( ExPic.getFamily().equals(FamilyDefinitions.Family.ARM32BIT) )
                    traceType = 8;
            } else {
                int traceMedium = RIUsefulFunctions.GetIntPropertyVal(Settings, "tracecontrol.medium", 0, false);
                if (traceMedium == 0)
                    traceType = 1;
                else if (traceMedium == 1)
                    traceType = 4;
                else if (traceMedium == 2)
                    traceType = 2;
            }
        } else {
            traceMethod = 2;
            traceType = 7;
            powerModuleEnabled = true;
        }

        // Instruction speed is in MIPS by default, times 1,000,000; kips uses 1000, so 4 MIPS is
        // 4,000,000.
        targetInstructionSpeedUnits = 1000000;
        if ( Settings.getProperty("hwtoolclock.units", "mips" ).equals("kips") )
            targetInstructionSpeedUnits = 1000;

        targetInstructionSpeed = (int)(RIUsefulFunctions.GetFloatPropertyVal(Settings, "hwtoolclock.instructionspeed", 4) * targetInstructionSpeedUnits);

        // The interface is set before the speed, because the speed fallback depends on the chosen
        // interface.
        handleCustomProperties(Settings);
        setCommunicationInterface(Settings);
        setCommunicationSpeed(Settings);
        
        this.physicalActivation = Settings.getProperty("communication.activationmode", "nohv");
        // runTimers is true when freeze.timers is false.
        this.runTimers = "false".equals( Settings.getProperty("freeze.timers", "false") );
        // After the first call the interface fallback message is no longer shown.
        this.toolPropertyMessagesDisplayed = true;
        
        String smartPgmSetting = Settings.getProperty("programoptions.smart.program", "debug" );
        if ( smartPgmSetting.equals("For debugging and programming") )
            smartOptions = SmartPgmOptions.both;
        else if ( smartPgmSetting.equals("Never") )
            smartOptions = SmartPgmOptions.never;
        
        // Update Bluetooth Setting 
        String sBTSetting = Settings.getProperty("bluetoothsetting", BLEOptions.DO_NOT_CHANGE.getValue() );
        
        // Anything other than the ON or OFF values means do not change.
        if(sBTSetting.equals(BLEOptions.ON.getValue()))
            this.bluetoothOptions = BLEOptions.ON;
        else if(sBTSetting.equals(BLEOptions.OFF.getValue()))
            this.bluetoothOptions = BLEOptions.OFF;
        else
            this.bluetoothOptions = BLEOptions.DO_NOT_CHANGE;
        
    }
    protected DebugHandler DbgHndlr;
    protected ConnectionHandler ConnectHndlr = null;
    protected RI4InitInterface ControllerInitProvider;
    protected RunLoopHandler RunLoopHndlr;
    protected String ToolDataJarFile = "ice4files.jar";


    protected String JAMFileName = "update.jam";
    protected String FWFilePrefix = "ice4";


    protected boolean ReadInDebugMode = false;
    protected byte MacAddr[] = null;

    protected boolean InDebugMode = false;

    /**
     * Unset markers: Long.MAX_VALUE and Integer.MAX_VALUE until a value is stored.
     */
    long TargetDeviceID = Long.MAX_VALUE;
    Map<String, Boolean> SlaveDebugSettings = new HashMap<String, Boolean>();

    protected boolean HoldMCLRInReset = false;
    boolean targetIsWriteLocked = false;
    int attachedToolPID = Integer.MAX_VALUE;
    int attachedToolVID = Integer.MAX_VALUE;
    
    /**
     * Set from the firmware options; getDontUpdateFW reports it.
     */
    private boolean doNotChangeFW = false;
    private boolean isUsb = true;
    
    /**
     * Set by determineInvalidCfgDefaults; gates GetUnusedConfigVals.
     */
    protected boolean hasInvalidCfgDefaults = false;
    
    /**
     * Tool pack firmware choices from handleToolPacksOptProperties.
     */
    protected String selectedToolPackVersion;
    protected boolean useFWFromLatestToolPack;
    protected boolean useFWFromSpecificToolPack;
    
    /**
     * Resets the tool pack firmware choice to the latest pack. When reading from packs, it also
     * clears manual download and do-not-update, then applies the chosen option; a malformed pack
     * version falls back to the latest pack.
     */
    protected void handleToolPacksOptProperties(Properties settings) {
        useFWFromLatestToolPack = true;
        useFWFromSpecificToolPack = false;
        selectedToolPackVersion = "";
        if (!MPLABDocumentLocator.isReadingFromDFPFeatureEnabled()) {
            return;
        }
        ManualFWDownloadSelected = false;
        setDontUpdateFW(false);
        String firmwareOption = settings.getProperty("toolpack.updateoptions"); // if not empty it's ['toolpack.updateoptions.uselatestoolpack', 'toolpack.updateoptions.specifictoolpack']
        if (firmwareOption != null && !firmwareOption.isEmpty()) {
            useFWFromSpecificToolPack = firmwareOption.equals("toolpack.updateoptions.specifictoolpack");
            useFWFromLatestToolPack = firmwareOption.equals("toolpack.updateoptions.uselatestoolpack");
            selectedToolPackVersion = settings.getProperty("toolpack.updateoptions.packversion", "");
            if (!RI4ToolpackCapabilityProvider.isVersionWellFormed(selectedToolPackVersion)) {
                selectedToolPackVersion = "";
                useFWFromLatestToolPack = true;
                useFWFromSpecificToolPack = false;
            }
        }
    }

    /**
     * Copies every property whose key starts with x., in any case, into DevInfo's custom
     * properties without that prefix: X.speed becomes speed.
     */
    protected void handleCustomProperties(Properties props) {
        Set<String> keys = props.stringPropertyNames();
        Properties customProps = DevInfo.getCustomProperties();
        for (String key : keys) {
            if (key.toLowerCase().startsWith("x.")) {
                customProps.setProperty(key.substring(2), props.getProperty(key));
            }
        }
        DevInfo.setCustomProperties(customProps);
    }

    /**
     * Reads the communication.speed property and stores it, multiplied by 1000, in ComSpeed.
     * If the property does not parse as a number, the default speed of the selected interface is used.
     */
    protected void setCommunicationSpeed(Properties properties) {
        String communicationSpeed = properties.getProperty("communication.speed", "");
        try {
            // A comma is accepted as the decimal mark, so 1,5 gives 1500; an empty value fails to
            // parse and takes the fallback.
            float Val = Float.parseFloat(communicationSpeed.replace(',', '.'));
            ComSpeed = (long) (Val * 1000);
        } catch (NumberFormatException e) {
            String comInterface = ComInterface;
            // For JTAG the default speed is looked up per device kind; xmega is tested before mega
            // because every xmega name also contains mega. The interface default is divided by
            // 1000, and an unknown interface gives 0.
            if (ComInterface.equalsIgnoreCase("jtag")) {
                if (DevName.toLowerCase().contains("xmega")) {
                    comInterface = "xmegajtag";
                } else if (DevName.toLowerCase().contains("mega")) {
                    comInterface = "megajtag";
                } else if (DevName.toLowerCase().contains("sam")) {
                    comInterface = "samjtag";
                }
            }
            ComSpeed = InterfaceSpeed.forInterface(comInterface)
                    .map(s -> s.getDefault() / 1000)
                    .orElse((long) 0);
        }
    }

    /**
     * Keeps the project's interface when the device's ATDF lists it, otherwise switches to the
     * most preferred listed interface and, on the first call for non-MIPS devices, tells the user.
     * With no ATDF data the interface list is empty, nothing is selected and ComInterface keeps
     * its value.
     */
    protected void setCommunicationInterface(Properties properties) {
        String selectedInterface = properties.getProperty("communication.interface", "");
        Optional<DeviceQuery> query = DeviceInfoFactory.get(GetDeviceName()).map(a -> new DeviceQuery(a));
        boolean isMips = (query.flatMap(DeviceQuery::getDeviceArchitecture).orElse("")).equalsIgnoreCase("MIPS");
        List<ProgDbgInterfaceType> interfaces = query.map(DeviceQuery::getInterfaces).orElse(Collections.emptyList());

        if (!selectedInterfaceExistsOnDevice(selectedInterface, interfaces)) {
            // Fall back to the most preferred interface the device supports
            selectBestInterface(interfaces).ifPresent(selected -> {
                ComInterface = selected;
                try {
                    if (!toolPropertyMessagesDisplayed && !isMips) {
                        Msgs.OutputMessage(Bundle.InvalidInterfaceSelectedChoosingBest(ComInterface), true);
                    }
                } catch (Exception e) {
                }
            });
        } else {
            ComInterface = selectedInterface;
        }
    }

    /**
     * jtag matches any interface type containing jtag, 4wire also matches any JTAG type, and
     * anything else needs an exact case-insensitive match; null types are ignored.
     */
    protected static boolean selectedInterfaceExistsOnDevice(String selectedInterface, List<ProgDbgInterfaceType> interfaces)
    {
        if ("jtag".equalsIgnoreCase(selectedInterface)) {
            // any kind of jtag will do
            return interfaces.stream().filter(i -> i.getType() != null)
                    .anyMatch(i -> i.getType().toString().toLowerCase().contains(selectedInterface.toLowerCase()));
        } else if ("4wire".equalsIgnoreCase(selectedInterface)) {
            return interfaces.stream().filter(i -> i.getType() != null)
                    .anyMatch(i -> i.getType().toString().toLowerCase().contains("jtag"));
        }
        return interfaces.stream().filter(i -> i.getType() != null)
            .anyMatch(i -> i.getType().toString().equalsIgnoreCase(selectedInterface));
    }

    /**
     * Walks the preferred order and returns the first entry found, case-insensitively, inside any
     * available type name; empty when none match.
     */
    private static Optional<String> selectBestInterface(List<ProgDbgInterfaceType> interfaces)
    {
        List<String> orderedInterfaces = AvrToolInterface.PREFERED_INTERFACE_ORDERED;
        List<String> availableInterfaces = interfaces.stream()
                .map(ProgDbgInterfaceType::getType)
                .filter(Objects::nonNull)
                .map(Enum::toString)
                .collect(Collectors.toList());

        Optional<String> selection = orderedInterfaces.stream()
                .map(String::toLowerCase)
                .filter(i -> availableInterfaces.stream().anyMatch(available -> available.toLowerCase().contains(i)))
                .findFirst();
        return selection;
    }


    @Override
    public boolean GetEraseBeforeProgram()
    {
        return EraseAllB4Pgming;
    }


    @Override
    public float GetToolPowerLevel()
    {
        return ToolPowerLevel;
    }

    @Override
    public int GetLEDBrightness()
    {
        return LEDBrightnesst;
    }

    @Override
    public void SetDebugHandler(DebugHandler DH)
    {
        DbgHndlr = DH;
    }

    @Override
    public DebugHandler GetDebugHandler()
    {
        return DbgHndlr;
    }
    @Override
    public void SetRunLoopHandler(RunLoopHandler RH)
    {
        RunLoopHndlr = RH;
    }

    /**
     * For each slave debug bit the default is the inverted value within the mask; when the slave's
     * setting is true, the stored value is used instead. Value 0 with mask 0x8000 gives 0x8000 by
     * default and 0 when enabled.
     */
    @Override
    public ArrayList<FieldVal> GetSlaveDebugBitsInfo()
    {
        ArrayList<FieldVal> FVs = new ArrayList<FieldVal>();
        for (FieldVal FV: SlaveBKBugBits)
        {
            long Val = ~FV.value;   //Default to the flipped value
            Val &= FV.mask;  //Just to be sure, mask them
            if (SlaveDebugSettings != null && !SlaveDebugSettings.isEmpty() )
            {
                //If there are slave devices configured, look at the debug setting for this one
                Boolean Enabled = SlaveDebugSettings.get(FV.Name);
                if (Enabled != null)
                {
                    //If present, use its value
                    if (Enabled)
                    {
                        Val = FV.value;
                    }
                }

            }
            FVs.add(new FieldVal(Val, FV.mask, FV.address));
        }
        return FVs;
    }

    @Override
    public void SetTargetDeviceID(long ID)
    {
        TargetDeviceID = ID;
    }
    @Override
    public long GetTargetDeviceID()
    {
        return TargetDeviceID;
    }
    @Override
    public boolean GetMaintainPower()
    {
        return MaintainPower;
    }

    /**
     * Long.MAX_VALUE means the register was never found.
     */
    @Override
    public long GetEmulRegAddr(String Name)
    {
        Long Val;
        Val = EmulRegsByName.get(Name);
        if (Val == null)
        {
            Val = Long.MAX_VALUE;
        }
        return Val;
    }
    @Override
    public boolean GetIsSlave()
    {
        return IsSlave;
    }

    /**
     * Each slave name is mapped to a debug bit name before storing, and empty or null names are
     * skipped. Since the mapping here gives S1DEBUG for every name, all slaves share one entry.
     */
    @Override
    public void SetSlaveDebugOptions(Map<String, Boolean> Devices)
    {
        Iterator it =  Devices.entrySet().iterator();
        while(it.hasNext())
        {
            Map.Entry pairs = (Map.Entry)it.next();
            String Name = CorrelateSlaveNameToDebugBitName((String)pairs.getKey());
            if (Name != null && !Name.isEmpty()) {
                SlaveDebugSettings.put(Name, (Boolean)pairs.getValue());
            }
        }
    }
    @Override
    public boolean GetIsMasterDevice()
    {
        return IsMaster;
    }

    @Override
    public boolean GetIsMCLRHoldInReset()
    {
        return HoldMCLRInReset;
    }
    @Override
    public void SetMCLRHoldInReset(boolean Hold)
    {
        HoldMCLRInReset = Hold;
    }
    @Override
    public float GetMinVdd()
    {
        return VddMin;
    }

    @Override
    public float GetMaxVdd()
    {
        return VddMax;
    }

    @Override
    public String GetToolPowerString()
    {
        return ToolPowerString;
    }

    @Override
    public ArrayList<FieldVal> getWriteLockInfo()
    {
        return writeLockInfo;
    }

    @Override
    public void setTargetIsWriteLocked(boolean locked)
    {
        targetIsWriteLocked = locked;
    }

    @Override
    public boolean getIsTargetWriteLocked()
    {
        return targetIsWriteLocked;
    }

    @Override
    public void setToolPID(int pid)
    {
        attachedToolPID = pid;
    }

    @Override
    public int getToolPID()
    {
        return attachedToolPID;
    }

    @Override
    public void setToolVID(int vid)
    {
        attachedToolVID = vid;
    }

    @Override
    public int getToolVID()
    {
        return attachedToolVID;
    }

    @Override
    public void setToolEmuFileName(String Name)
    {
        ToolEmuFile = Name;
    }

    /**
     * Whether firmware updates on this tool are suppressed.
     *
     * @return true - to stop firmware updates from happening on this tool OR false (update firmware as required)
     * default is false!
     */
    @Override
    public boolean getDontUpdateFW() {
        return doNotChangeFW;
    }

    /**
     * Set doNotChangeFW (see getDontUpdateFW)
     *
     * @param dontUpdate
     */
    @Override
    public void setDontUpdateFW(boolean dontUpdate) {
        doNotChangeFW = dontUpdate;
    }
    /**
     * Is this implementation USB?
     * @return true for USB
     */
    @Override
    public boolean getIsUsb()
    {
        return isUsb;
    }
    /**
     * Is this implementation USB?
     * @param isUsb true for USB
     */
    @Override
    public void setIsUsb(boolean isUsb)
    {
        this.isUsb = isUsb;
    }

    /**
     * One region per range of the type, each with the slot's bytes per address and programmable
     * and backup flags.
     */
    @Override
    public ArrayList<MemRegionAndData> getMradsByType(RI4DataInterface.RI4MemTypes type, RI4DataInterface data)
    {
        ArrayList<MemRegionAndData> mrads = new ArrayList<MemRegionAndData>();
        ArrayList<MemData> mDatas = getMemDatasByType(type);
        for(int i = 0; i < mDatas.size(); i++)
        {

            MemData mData = mDatas.get(i);
            MemoryRange mRegion = new MemoryRange(mData.StartAddress, mData.EndAddress, type, false, mData.isProgrammable, mData.isBackup);
            MemRegionAndData mRegionAndD = new MemRegionAndData(mRegion, mData.bytesPerAddr);
            mrads.add(mRegionAndD);
        }

        return mrads;
    }

    /**
     * A split slot yields one clone per range with that range's bounds and backup flag; a plain
     * slot yields one clone.
     */
    @Override
    public ArrayList<MemData> getMemDatasByType(RI4DataInterface.RI4MemTypes type)
    {
        ArrayList<MemData> mems = new ArrayList<MemData>();
        MemData mem = MemoryData[type.ordinal()];
        if ( mem instanceof DisjointedMemData )
        {
            ArrayList<MemoryRange> ranges = ((DisjointedMemData)mem).getMemoryRanges();
            for(MemoryRange range : ranges)
            {
                MemData mD = mem.Clone();
                mD.StartAddress = range.Start;
                mD.EndAddress = range.End;
                mD.isBackup = range.isBackup;

                mems.add(mD);
            }
        }
        else
            mems.add( mem.Clone() );
        return mems;
    }

    /**
     * Addresses come out in ascending order, as the map is sorted.
     */
    @Override
    public ArrayList<Long> getCfgRequiredAddrs()
    {
        Iterator it =  CfgRequiredBits.entrySet().iterator();

        ArrayList<Long> addrs = new ArrayList<Long>();
        while(it.hasNext()) {
            Map.Entry pairs = (Map.Entry) it.next();
            addrs.add((Long)pairs.getKey());
        }
        return addrs;
    }

    /**
     * Adds names to the wanted list and resolves what it can at once.
     */
    @Override
    public void SetEmulRegsToRetrieve(ArrayList<String> RegNames)
    {
        EmulRegsWeCareAbout.addAll(RegNames);
        GetEmulRegs();
    }

    @Override
    public RunLoopHandler GetRunLoopHandler()
    {
        return RunLoopHndlr;
    }

    @Override
    public ArrayList<FieldVal> GetDebugBitInfo()
    {
        ArrayList<FieldVal> RetVal = new ArrayList<FieldVal>();
        if(!BackBugInfo.isEmpty())
        {
            RetVal.addAll(BackBugInfo);
        }
        return RetVal;
    }

    /**
     * Returns nothing unless the device has invalid config defaults. Otherwise, for each address
     * with a blank value, the value is the blank value limited to the unused bits: blank 0xFFFF
     * with unused mask 0xFF00 gives 0xFF00.
     */
    @Override
    public ArrayList<FieldVal> GetUnusedConfigVals()
    {
        ArrayList<FieldVal> RetVal = new ArrayList<FieldVal>();
        if(hasInvalidCfgDefaults())
        {
            Iterator it =  CfgUnusedBits.entrySet().iterator();
            while(it.hasNext())
            {
                Map.Entry pairs = (Map.Entry) it.next();
                long Addr = ((Long)pairs.getKey()).intValue();
                long Mask = (Long)pairs.getValue();
                Long BlankVal = CfgBlankVals.get(Addr);
                if (BlankVal != null)
                {
                    BlankVal = BlankVal & Mask;
                    RetVal.add(new FieldVal(BlankVal, Mask, Addr));
                }
            }
        }
        return RetVal;
    }

    @Override
    public String GetDownloadFirmwareFile()
    {
        return FWDownloadFilePath;
    }
    @Override
    public String GetToolDataJarFileName()
    {
        return ToolDataJarFile;
    }
    
    @Override
    public void SetConnectHandler(ConnectionHandler CH)
    {
        ConnectHndlr = CH;
    }
    
    @Override
    public ConnectionHandler GetConnectionHandler()
    {
        return ConnectHndlr;
    }
    
    @Override
    public String GetFWManifestFileName()
    {
        return JAMFileName;
    }

    @Override
    public boolean GetUseDefaultFirmware()
    {
        return !ManualFWDownloadSelected;
    }

    /**
     * Should FW be taken from the latest version pack?
     *
     * @return true if FW should be taken from the latest version pack.
     */
    @Override
    public boolean useFWFromLatestToolPack() {
        return useFWFromLatestToolPack;
    }

    /**
     * should FW be taken from a specific version pack?
     *
     * @return true if FW should be taken from a specific version pack.
     */
    @Override
    public boolean useFWFromSpecificToolPack() {
        return useFWFromSpecificToolPack;
    }

    @Override
    public String GetFWFilePrefix()
    {
        return FWFilePrefix;
    }
    
    @Override
    public boolean GetIsRuntimeReadSupported()
    {
        return  SupportsRuntimeReads;
    }

    @Override
    public boolean GetReadInDebugMode()
    {
        return ReadInDebugMode;
    }

    @Override
    public void SetReadInDebugMode(boolean Val)
    {
        ReadInDebugMode = Val;
    }

    @Override
    public boolean GetHasRevisionID()
    {
        return HasRevisionId;
    }

    @Override
    public void SetMacAddr(byte[] Addr)
    {
        //Keep a private copy of the caller's array
        MacAddr = new byte[Addr.length];
        System.arraycopy(Addr, 0, MacAddr, 0, Addr.length);
    }

    /**
     * Returns a copy, or null before any address was set.
     */
    @Override
    public byte[] GetMacAddr()
    {
        byte RetVal[] = null;
        if (MacAddr != null)
        {
            RetVal = Arrays.copyOf(MacAddr, MacAddr.length);
        }
        return RetVal;
    }

    @Override
    public boolean GetHasWormMemory()
    {
        return HasWormMemory;
    }

    @Override
    public long GetWormStartAddr()
    {
        return WormStartAddr;
    }

    @Override
    public long GetWormEndAddr()
    {
        return WormEndAddr;
    }

    @Override
    public boolean HasPin(String PinName)
    {
        boolean RetVal = false;

        if (PinName.equals("PGM"))
        {
            RetVal = HasPGMPin;
        }
        return RetVal;
    }

    @Override
    public boolean GetCanUseLVP()
    {
        return CanUseLVP;
    }

    @Override
    public float GetLVPThresholdVoltage()
    {
        return LVPThreshold;
    }

    @Override
    public int GetEraseLatches()
    {
        return EraseLatches;
    }
    /**
     * Entering debug first reads the reset vector. Boot memories are forced into programming when
     * a debug start address is set and boot config is not ROM; config memories are forced in
     * always. Leaving debug restores each saved selection, and only existing slots are touched.
     */
    @Override
    public void SetDebugMode(boolean InDebug)
    {
        InDebugMode = InDebug;
        if (InDebug)
        {
            GetCompilerData();
        }
        if (DebugExecStartAddr != 0 &&  !MemoryHandler.IsMemROM(RI4MemTypes.RI_BTCFG))
        {
            //In debug mode the boot memories are always selected for programming;
            //otherwise the saved selection is restored
            for(RI4MemTypes MT : MemoryHandler.GetAllBootTypes())
            {
                MemData MD = GetMemData(MT);
                if (MD != null && MD.Exists())
                {
                    if(InDebug)
                    {
                        MD.MemSelected4Pgm = true;
                    }
                    else
                    {
                        MD.MemSelected4Pgm = MD.MemSelected4PgmSave;
                    }
                }
            }
        }
        for(RI4MemTypes MT: MemoryHandler.GetAllConfigTypes())
        {
            MemData MD = GetMemData(MT);
            if (MD != null && MD.Exists())
            {
                if(InDebug)
                {
                    MD.MemSelected4Pgm = true;
                }
                 else
                {
                    MD.MemSelected4Pgm = MD.MemSelected4PgmSave;
                }
            }
        }
    }

    @Override
    public MemInfo[] GetSinglePartitionMemInfo()
    {
        return SinglePartitionMIs;
    }

    @Override
    public void SetControllerInitProvider(RI4InitInterface InitProvider)
    {
        ControllerInitProvider = InitProvider;
    }
    @Override
    public RI4InitInterface GetControllerInitProvider()
    {
        return ControllerInitProvider;
    }

    @Override
    public MemData[] GetSinglePartitionMemDatas()
    {
        return SinglePartitionMemoryData;
    }
    @Override
    public Map<Long, Long> GetSinglePartitionConfigBlankVals()
    {
        return SinglePartitionCfgBlankVals;
    }

    @Override
    public Map<Long, Long> GetSinglePartitionConfigRequiredMasks()
    {
        return SinglePartitionCfgRequiredBits;
    }

    /**
     * Only program memory gives a region, using its selected programming range; other types return
     * an empty list.
     */
    @Override
    public ArrayList<MemoryRegion> GetMemRanges(Class MemType)
    {
        ArrayList<MemoryRegion> Temp = new ArrayList<MemoryRegion>();
        MemData Mem = null;
        if (MemType.equals(ProgramMemory.class))
        {
            Mem = GetMemData(RI4DataInterface.RI4MemTypes.RI_PGM);
        }
        if (Mem != null)
        {
            Temp.add(new MemoryRegion(ProgramMemory.class, Mem.SelectedPgmStartAddress, Mem.SelectedPgmEndAddress, true));
        }
        return Temp;
    }
  public String ToolJarFile = "ice4files.jar";

  protected MemoryHandler MemHndlr;
  protected boolean UseJTAGProgramming = false;
  
  /**
   * Tool info object; SetToolInfo keeps only RI4ToolInfo values.
   */
  protected Object TInfo = null;

  /**
   * Whether program memory is RAM, from getPhysicalMemoryMakeup.
   */
  boolean pgmMemIsRAM = false;
  /**
   * Set by determineDisjointedConfigs.
   */
  protected boolean containsDisjointedConfigs = false;

  
  /**
   * Finds scripts.xml. A file path in the icd4.scripts.xml system property wins; when reading from
   * packs the tool pack is used, and a miss reports the pack error and throws. Otherwise a
   * manually chosen firmware file outside the default jar location is searched beside that file,
   * and in every other case the tool jar under ext is used. Not finding the file is a MAJOR
   * RIExceptions.
   */
  @Override
  public InputStream GetScriptsStream() throws RIExceptions
  {
    InputStream Doc = null;
    String testScriptsXMLLocation = System.getProperty("icd4.scripts.xml", "");
    if (!testScriptsXMLLocation.isEmpty())
      return getTestScriptsXMLStream(testScriptsXMLLocation);
    
    if (MPLABDocumentLocator.isReadingFromDFPFeatureEnabled()) {
      DocumentAndError result = new DocumentAndError();
      try {
        getScriptStreamFromToolPack("scripts.xml", result);
        Doc = result.doc;
      } catch (Exception Ex) {
        Doc = null;
      }      

      if (null == Doc) {
        Msgs.OutputErrorMessage(result.error,true);
        throw new RIExceptions(String.format(Msgs.GetString("CANT_FIND_FILE"), "scripts.xml"),RIExceptions.Type.MAJOR);
      }
      return Doc;
    }

    String DownloadPath;
    if (GetUseDefaultFirmware()) {
      DownloadPath = "";
    } else {
      DownloadPath = GetDownloadFirmwareFile();
    }
    String TJarFile = GetToolDataJarFileName();

    String DefaultDir = PathRetrieval.getPath(MPLABDocumentLocator.class);

    // the compiled/installed case, looking at installed modules dir
    DefaultDir = DefaultDir + "/ext/" + TJarFile;

    // on Windows, drop the leading slash of the retrieved path
    if (DefaultDir.startsWith("/") && Utilities.isWindows())
      DefaultDir = DefaultDir.substring(1);

    // Both paths use forward slashes so the prefix test below compares like with like.
    DefaultDir = DefaultDir.replace("\\","/");
    DownloadPath = DownloadPath.replace("\\", "/");
    
    try {
      // A download path inside the default location is treated like the default jar.
      if(!DownloadPath.isEmpty() && !DownloadPath.startsWith(DefaultDir))
      {
        MPLABDocumentLocator DocLocator = new RIDocLocator();
        DocLocator.setEnvironmentPath(DownloadPath.substring(0, DownloadPath.lastIndexOf("/")));
        DocLocator.setFileName("scripts.xml");
        Doc = ((RIDocLocator)DocLocator).locateDoc();
      } else {
        MPLABDocumentLocator DocLocator = new MPLABDocumentLocator();
        DocLocator.setJar(TJarFile);
        DocLocator.setFileName("scripts.xml");
        Doc = DocLocator.locateDoc();
      }
    } catch (Exception Ex) {
      Doc = null;
    }

    if (null == Doc) {
      String Temp = "scripts.xml";
            throw new RIExceptions(String.format(Msgs.GetString("CANT_FIND_FILE"), Temp),RIExceptions.Type.MAJOR);
    }

    return Doc;
  }
  
  /**
   * Loads tool.xml from the tool pack; returns null on any failure without reporting it.
   */
  @Override
  public InputStream GetToolScriptsStream() throws RIExceptions
  {
    InputStream doc = null;
    DocumentAndError result = new DocumentAndError();
    try {
      getScriptStreamFromToolPack("tool.xml", result);
      doc = result.doc;
    } catch (Exception Ex) {
      doc = null;
    }
    return doc;
  }
  
  /**
   * Opens the given file for reading, and the caller must close the stream; a missing file and a
   * failed open give distinct messages.
   */
  private InputStream getTestScriptsXMLStream(String xmlFileName) throws RIExceptions
  {
    File xmlFile = new File(xmlFileName);
    if(!xmlFile.exists()) {
      throw new RIExceptions(String.format(Msgs.GetString("CANT_FIND_FILE") + " 1", xmlFileName),RIExceptions.Type.MAJOR);
    }
    FileInputStream fileInputStream = null;
    try {
      fileInputStream = new FileInputStream(xmlFile);
    }
    catch(FileNotFoundException exception) {
      throw new RIExceptions(String.format(Msgs.GetString("CANT_FIND_FILE") + " 2", xmlFileName),RIExceptions.Type.MAJOR);
    }
    return fileInputStream;
  }
  
  /**
   * Returns S1DEBUG whatever the slave name.
   */
  protected String CorrelateSlaveNameToDebugBitName(String SName)
  {
    // Will Vary by controller
    String Val = "S1DEBUG";
    
    return Val;
  }

  /**
   * DevInfo data first, then basic info.
   */
  private void GetControllerData() throws RIExceptions
  {
    GetDevInfoData();
    GetBasicInfoData();
  }

  /**
   * Copies identity and the config maps into DevInfo; fresh maps are made so later edits to
   * CfgRequiredBits and CfgBlankVals are not shared. When an ATDF device context exists, it also
   * receives DevInfo.
   */
  protected void GetDevInfoData()
  {
    DevInfo.setDeviceName(DevName);
    DevInfo.setFamily(xPICFamily);
    DevInfo.setSubFamily(sFamily);
    
    Map<Long,Long> M = new TreeMap<Long,Long>();
    for(Map.Entry pairs : CfgRequiredBits.entrySet())
    {
      M.put((Long)pairs.getKey(),(Long)pairs.getValue());
    }
    DevInfo.setCfgRequiredBitsMask(M);
    Map<Long,Long> B = new TreeMap<Long,Long>();
    for(Map.Entry pairs : CfgBlankVals.entrySet())
    {
      B.put((Long)pairs.getKey(),(Long)pairs.getValue());
    }
    
    DevInfo.setCfgBlankVals(B);

    Optional<AvrToolsDeviceFileType> atdf = DeviceInfoFactory.get(DevName);
    atdf.flatMap(DeviceContextFactory::get)
            .ifPresent(context -> context.setDeviceInfo(DevInfo));
  }

  /**
   * No work in this class; GetControllerData calls it after GetDevInfoData.
   */
  protected void GetBasicInfoData() throws RIExceptions
  {
  }

  @Override
  public DeviceInfo GetControllerDeviceInfo()
  {
    return DevInfo;
  }

  @Override
  public BasicInfo GetControllerBasicInfo()
  {
    return BasInfo;
  }

  /**
   * VPP-first entry is used only when the device supports it and the project chose it.
   */
  @Override
  public boolean GetUseVPPFirst()
  {
    if (HasVPPFirst)
      return UseVPPFirst;
    return false;
  }

  @Override
  public int GetPgmSpeed()
  {
    return PgmSpeed;
  }

  /**
   * Program types give the instruction RAM ranges in debug mode when that memory exists, else the
   * project's program range text, else the selected program range in hex such as 0-7fff. EE and
   * data flash give their stored ranges; other types give empty text.
   */
  @Override
  public String GetMemRangesString(RI4MemTypes MemType)
  {
    String Val = "";
    
    if (MemoryHandler.isPgmMemory(MemType)) {
      if (HasMemType(RI4MemTypes.RI_INSTRUCTION_RAM) && InDebugMode) {
        Val = InstRAMMemRangeString;
      } else if (PgmMemRangeString.isEmpty()) {
        Val = String.format("%x-%x",MemoryData[RI4MemTypes.RI_PGM.ordinal()].SelectedPgmStartAddress,
                MemoryData[RI4MemTypes.RI_PGM.ordinal()].SelectedPgmEndAddress);
      } else {
        Val = PgmMemRangeString;
      }
    }

    if (MemType.equals(RI4MemTypes.RI_EE)) {
      Val = EEDataMemRangeString;
    }
    
    if (MemType.equals(RI4MemTypes.RI_DATA_FLASH)) {
      Val = DataFlashMemRangeString;
    }

    return Val;

  }

  /**
   * Program types give the project's preserve ranges; EE and data flash give theirs, or their
   * whole range in hex when none was set.
   */
  @Override
  public String GetPreserveMemRangesString(RI4MemTypes type)
  {
    String Val = "";
    
    if (MemoryHandler.isPgmMemory(type)) {
      Val = PrsrvPgmMemRangeString;
    }
    
    if (type.equals(RI4MemTypes.RI_EE)) {
      if (PrsrvEEDataMemRangeString.isEmpty()) {
        Val = String.format("%x-%x",MemoryData[RI4MemTypes.RI_EE.ordinal()].StartAddress,
                MemoryData[RI4MemTypes.RI_EE.ordinal()].EndAddress);
      } else {
        Val = PrsrvEEDataMemRangeString;
      }
    }
    
    if (type.equals(RI4MemTypes.RI_DATA_FLASH)) {
      if (PrsrvDataFlashMemRangeString.isEmpty()) {
        Val = String.format("%x-%x",MemoryData[RI4MemTypes.RI_DATA_FLASH.ordinal()].StartAddress,
                MemoryData[RI4MemTypes.RI_DATA_FLASH.ordinal()].EndAddress);
      } else {
        Val = PrsrvDataFlashMemRangeString;
      }
    }

    return Val;
  }

  /**
   * Only program, EE, data flash and user ID have preserve options; other types give false.
   */
  @Override
  public boolean GetPreserveMem(RI4MemTypes Type)
  {
    boolean RetVal = false;
    switch (Type)
    {
      case RI_PGM:
        RetVal = PreservePgmMem;
        break;
      case RI_EE:
        RetVal = PreserveEEPROM;
        break;
      case RI_DATA_FLASH:
        RetVal = PreserveDataFlash;
        break;
      case RI_USERID:
        RetVal = PreserveUserIdMem;
        break;
      default:
        break;
    }
    return RetVal;
  }
  
  @Override
  public Pair<Long,Long> instToByteAddrIfNeeded(Pair<Long,Long> ranges){
    return Family.instToByteAddrIfNeeded(ranges);
  }
  
  @Override
  public Pair<Long,Long> byteToInstAddrIfNeeded(Pair<Long,Long> ranges){
    return Family.byteToInstAddrIfNeeded(ranges);
  }

  @Override
  public boolean GetUserIDIsOTP()
  {
    return UserIDIsOTP;
  }

  @Override
  public boolean GetHasCfgAndUserIDInUserPage()
  {
    return hasCfgAndUserIDInUserPage;
  }

  /**
   * Valid only when the device has a user page; otherwise userPageRange is null.
   */
  @Override
  public long GetUserPageStartAddr()
  {
    return userPageRange.first;
  }

  @Override
  public long GetUserPageEndAddr()
  {
    return userPageRange.second;
  }
  
  /**
   * Decides whether config memory is split, for families that allow it. A DCR region ID containing
   * the family's backup suffix settles it at once; otherwise the non-OTP ranges are merged, and
   * more than one result means split: 0x300000..0x30000F and 0x300020..0x30002F stay two ranges,
   * so the flag is set.
   */
  protected void determineDisjointedConfigs() throws RIExceptions
  {
    // By Default, doesn't
    containsDisjointedConfigs = false;
    HelpfulMethods hm = new HelpfulMethods();
    
    if (Family.canDoDisjointedConfigs(DevName))
    {
      ArrayList<Pair<Long, Long>> ranges = new ArrayList<Pair<Long, Long>>();
      List<Node> regions = ExPic.getMainPartition().getDCRRegions();
      if (null != regions)
      {
        for (Node n : regions)
        {
          xRegion region = new xRegion(n);
          // A region id carrying the family's backup suffix means a disjointed configs scheme
          if(!Family.getConfigBackupSuffix().isEmpty() && region.getID().contains(Family.getConfigBackupSuffix()))
          {
            containsDisjointedConfigs = true;
            return;
          }
          // Otherwise, collect the ranges of the non-OTP regions
          if (!region.isOTP())
            ranges.add(new xRegion(n).getRealAddrRange());
        }
        // if more than one range is left after merging the non-OTP regions,
        // the configs are disjointed.
        Collection<Pair<Long, Long>> overlapping = hm.getOverlappingRanges(ranges);
        if (overlapping.size() > 1)
        {
          containsDisjointedConfigs = true;
        }
      }
    }
  }
  
  /**
   * Returns the DCR range with an inclusive end when there are no OTP regions. With OTP regions it
   * returns the merged non-OTP ranges followed by the first merged OTP range. An empty result
   * throws.
   */
  protected List<Pair<Long, Long>> separateOtpConfigs(xMemoryPartition xm) throws RIExceptions
  {
    List<Pair<Long, Long>> retVals = new ArrayList<Pair<Long, Long>>();
    // Add the config range to the return list to start
    retVals.add(new Pair(xm.getDCRRange().first, xm.getDCRRange().second -1));
    HelpfulMethods hm = new HelpfulMethods();
    Collection<Pair<Long, Long>> regularRanges = new ArrayList<Pair<Long, Long>>();
    Collection<Pair<Long, Long>> otpRanges = new ArrayList<Pair<Long, Long>>();
    for (Node n : xm.getDCRRegions())
    {
      Region dcrRegion = new Region(n);
      if (dcrRegion.isOTP())
        otpRanges.add(new Pair(dcrRegion.getRealBeginAddr(), dcrRegion.getRealEndAddr() -1));
      else
        regularRanges.add(new Pair(dcrRegion.getRealBeginAddr(), dcrRegion.getRealEndAddr() -1));
    }
    // only do anything if there is OTP in the config memory
    if (!otpRanges.isEmpty())
    {
      // compress the ranges into the fewest possible
      regularRanges = hm.getOverlappingRanges(regularRanges);
      otpRanges = hm.getOverlappingRanges(otpRanges);

      // reset the list to have the regular config ranges followed by the first otp range
      retVals.clear();
      retVals.addAll(regularRanges);
      retVals.add(otpRanges.iterator().next());
    }
    if (retVals.isEmpty())
      throw new RIExceptions(String.format(Msgs.GetString("GENERAL_METHOD_FAILURE"),"separateOtpConfigs"),RIExceptions.Type.MAJOR);
    return retVals;
  }
  
  @Override
  public boolean hasDisjointedConfigs()
  {
    return containsDisjointedConfigs;
  }
  
  
  /**
   * The family decides, given whether configs sit in the user page or are split.
   */
  @Override
  public void determineInvalidCfgDefaults()
  {
    hasInvalidCfgDefaults = 
            Family.hasInvalidCfgDefaults(GetHasCfgAndUserIDInUserPage() || hasDisjointedConfigs(), GetDeviceName());
  }
  
  @Override
  public boolean hasInvalidCfgDefaults()
  {
    return hasInvalidCfgDefaults;
  }
  
  /**
   * Config is never erased when debug access level fields were found; otherwise the family
   * decides.
   */
  @Override
  public boolean canAddCfgToEraseOp()
  {
    // If there is DAL rule set, never try to erase config.
    if (!getDALReadWriteInfo().isEmpty())
      return false;
    return Family.addCfgToErase(GetDeviceName());
  }

  @Override
  public boolean GetInDebugMode()
  {
    return InDebugMode;
  }

  @Override
  public boolean SupportsDualParition()
  {
    return SupportsDualPanelMode;
  }
  
  @Override
  public MemoryHandler GetMemoryHandler(){
    return MemHndlr;
  }

  @Override
  public void SetMemoryHandler(MemoryHandler Mem){
    MemHndlr = Mem;
  }

  @Override
  public boolean HasProgramSpeedSetting()
  {
    return true;
  }

  @Override
  public Object GetTooInfo()
  {
    return TInfo;
  }

  /**
   * Other object types are ignored and the previous value stays.
   */
  @Override
  public void SetToolInfo(Object Info)
  {
    if (Info instanceof RI4ToolInfo)
    {
      TInfo = (RI4ToolInfo) Info;
    }
  }

  /**
   * Four-wire exactly when JTAG programming is selected; two-wire otherwise.
   */
  @Override
  public ToolInfo.ICSPSel GetICSPSelection()
  {
    ToolInfo.ICSPSel Sel = ToolInfo.ICSPSel.Wire2;
    if (UseJTAGProgramming)
    {
      Sel = ToolInfo.ICSPSel.Wire4;
    }
    return Sel;
  }

  @Override
  public void SetICSPSelection(ToolInfo.ICSPSel Sel)
  {
    UseJTAGProgramming = Sel.equals(ToolInfo.ICSPSel.Wire4);
  }

  public LogAssist GetLogAssist()
  {
    return LA;
  }

  /**
   * Program memory counts as RAM when the assembly's program memory model says so; without a model
   * the flag stays false.
   */
  protected void getPhysicalMemoryMakeup()
  {
    MemoryModel mem = (MemoryModel) Asmbly.getLookup().lookup(ProgramMemory.class);
    if (mem != null)
      pgmMemIsRAM = mem.GetPhysicalMemory().IsRAM();
  }

  /**
   * Sets both jar name fields.
   */
  @Override
  public void setToolJarFileName(String name) {

    this.ToolDataJarFile = name;
    ToolJarFile = name;

  }

  @Override
  public void setFWFilePrefix(String name) {

    this.FWFilePrefix = name;

  }
  
  @Override
  public boolean getProgramCalibrationMemory() 
  {
    return programCalMem;
  }
  
  /**
   * Returns the first existing instruction-space slot, in the listed order, whose range holds the
   * address; a range trimmed by SetDebugExecStartAddr is tested with its original end. Returns
   * null when none matches.
   */
  @Override
  public RI4DataInterface.RI4MemTypes getEncompassingInstructionMemType(long addr)
  {
    RI4DataInterface.RI4MemTypes type = null;
    List<RI4DataInterface.RI4MemTypes> instTypes = new ArrayList<RI4DataInterface.RI4MemTypes>(Arrays.asList(
            RI4MemTypes.RI_LOWERBOOT_ALIAS,
            RI4MemTypes.RI_UPPERBOOT_ALIAS,
            RI4MemTypes.RI_BOOTFLASH1,
            RI4MemTypes.RI_BOOTFLASH2,
            RI4MemTypes.RI_LOWERBOOT_ALIAS_LP,
            RI4MemTypes.RI_UPPERBOOT_ALIAS_LP,
            RI4MemTypes.RI_BOOTFLASH1_LP,
            RI4MemTypes.RI_BOOTFLASH2_LP, 
            RI4MemTypes.RI_BTCFG,
            RI4MemTypes.RI_PGM, 
            RI4MemTypes.RI_FILE));
    
    for(RI4DataInterface.RI4MemTypes instType: instTypes) {
      MemData Mem = GetMemData(instType);
      long endAddr = Mem.EndAddress;
      if(Mem.originalEndAddress != Long.MAX_VALUE) {
        endAddr = Mem.originalEndAddress;
      }
      if(Mem.Exists() && addr >= Mem.StartAddress && addr <= endAddr) {
        type = instType;
        break;
      }
    }
    
    return type;
  }
  
  @Override
  public String getProgrammerToGoPath()
  {
    return programmerToGoPath;
  }
  
  @Override
  public boolean getSendPTGImageToTool()
  {
    return sendPTGImageTotool;
  }
  
  @Override
  public boolean supportsProgrammerToGo() 
  {
    return supportsPTG;
  }
  
  @Override
  public void setProgrammerToGoProgramDevice(boolean program)
  {
    programDeviceWithPTG = program;
  }
  
  @Override
  public boolean getProgrammertoGoProgramDevice()
  {
    return programDeviceWithPTG;
  }
  
  @Override
  public boolean getSupportsRuntimeSWBPs()
  {
    return runtimeSWBPs;
  }
  
  @Override
  public boolean getSupportsStackSnapshot() {
      return supportsStackSnapshot;
  }
  
  @Override
  public int getStackSnapshotLevels() {
    return stackSnapshotLevels;
  }
  
  @Override
  public RIVer getStackSnapshotMinFWVersion() {
    return stackSnapshotFWsupportVer;
  }

	/**
	 * Returns the debug access level entries in address order.
	 */
	public Collection<FieldVal> getDALReadWriteInfo() {
		ArrayList<FieldVal> vals = new ArrayList<FieldVal>();
		for (Map.Entry<Long, FieldVal> entry : dalInfo.entrySet()) {
			vals.add(entry.getValue());
		}
		return vals;
	}

	/**
	 * True for architectures containing cortex or arm, in any case.
	 */
	public boolean usePythonScripting() {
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
		// Any DeviceInfo set through setControllerDeviceinfo is returned as it stands.
		return DevInfo;
	}
	
	public void setControllerDeviceinfo(DeviceInfo deviceInfo){
		// Replaces DevInfo; values gathered earlier stay with the old object.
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
	
	

	// scripts.xml is looked up in the zipped v2 form first, then the plain v2 file, then the legacy forms
	private void getScriptStreamFromToolPack(String fileName, DocumentAndError result) {
		// Any file other than scripts.xml is read directly from the pack.
		if (!"scripts.xml".equals(fileName)) {
			result.doc = toolPackRelease.getDocument(fileName);
			if (result.doc == null) {
				result.error = String.format(Msgs.GetString("FILE_NOT_FOUND_IN_SPECIFIC_PACK"),
						fileName, getPlatformName(), toolPackRelease.getVersion());
			}
			return;
		}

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

		// The error text is set only when every form is missing.
		if (result.doc == null) {
			result.error = String.format(Msgs.GetString("FILE_NOT_FOUND_IN_SPECIFIC_PACK"),
					fileName, getPlatformName(), toolPackRelease.getVersion());
		}

	}

	public static final String TOOL_PACK_VENDOR = "Microchip";
	public static final String TOOL_PACK_CGROUP = "MPLABX";
	public static final String TOOL_PACK_CCLASS = "ToolFirmware";
	protected String latestToolPackVersion;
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

	/**
	 * Returns absolute paths of PTG script files in the device's pack, or an empty list when the
	 * pack location is unknown.
	 */
	public List<Path> getDfpPtgFiles(){
		List<Path> filePaths = new ArrayList<>();
		Path loc = Asmbly.GetPackDeviceInfo().getAbsolutePackLocation();
		if (loc != null) {
			for (String s : getPtgScriptFileNames(DevName, loc)) {
				Path fullPath = loc.resolve(s);
				filePaths.add(fullPath);
			}
		}
				
		return filePaths;
	}

	/**
	 * Walks the whole pack for directories named scripts and collects ptg_*.mpy files directly
	 * inside each and inside its subdirectory named after the device, as paths relative to the
	 * pack, such as scripts/<device>/ptg_erase.mpy. Read errors skip that directory, and a missing
	 * pack gives an empty list.
	 */
	protected List<String> getPtgScriptFileNames(String deviceName, Path loc) {
		List<String> results = new ArrayList<>();
		if (loc == null || !Files.isDirectory(loc)) {
			return results;
		}
	
		try (Stream<Path> allPaths = Files.walk(loc)) {
			allPaths.filter(Files::isDirectory)
				.filter(dir -> dir.getFileName().toString().equals("scripts"))
				.forEach(scriptsDir -> {
					// 1) Add any top-level scripts/ptg_*.mpy
					try (Stream<Path> files = Files.list(scriptsDir)) {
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
	public boolean getUseTimeStampsWithTraceProfiling() {
		return traceProfilingTimeStamp;
	}
	public String getEtmTraceIniFilePath () {
		return etmTraceIniFilePath ;
	}
	/**
	 * One region per range of the slot, each given 4 bytes per address.
	 */
	public Collection<MemRegionAndData> getMemRegAndDataFromRanges(RI4DataInterface.RI4MemTypes type) {
		MemoryHandler.RIMemToMPLABMem(type);
		MemData md=MemoryData[type.ordinal()];
		ArrayList<MemData> mds = new ArrayList<MemData>();
		if(md != null) {
			if (md instanceof DisjointedMemData)
				mds.addAll(((DisjointedMemData) md).getMemDatas(false));
			else
				mds.add(md);
		}
		return mds.stream().map(x -> new MemRegionAndData(new MemoryRange(x.StartAddress, x.EndAddress, x.type,
				false, x.isProgrammable, x.isBackup), 4)).collect(Collectors.toList());
	}

	/**
	 * Case-insensitive check against the AVR fields that get config overrides.
	 */
	private boolean isImportantAvrConfigField(String FieldName) {
		return Arrays.asList("DWEN", "OCDEN", "JTAGEN", "SPIEN", "EESAVE", "BROWSAVE", "CRCSRC").contains(FieldName.toUpperCase());
	}

	protected boolean supportsTraceDataOverUsbEndpoint = true;
	public boolean supportsTraceDataOverUsbEndpoint(){
		return supportsTraceDataOverUsbEndpoint;
	}

	public long getFBootMask() {
		return fBootMask;
	}
	public boolean getSupportsICSPDIS() {
		return supportsICSPDIS;
	}
	public SmartPgmOptions getSmartPgmOption() {return smartOptions;}
	public BLEOptions GetBTSelection() { return bluetoothOptions; }
	public void setBleSel(BLEOptions ble) {bluetoothOptions = ble;}

	/**
	 * Adjusts an operation for config backups using the data gathered at the end of GetDeviceInfo.
	 */
	public OperationInfo getConfigBackupInfo(OperationInfo opInfo) {
		return new BackupCfgsHandler(Family_2.getConfigBackupSuffix()).adjustForConfigBackups(opInfo, cfgBackups);
	}

	/**
	 * Accepts every type and operation.
	 */
	public boolean supportsMemType(RI4DataInterface.RI4MemTypes type, OperationInfo.Operation op) {
		return true;
	}
	protected boolean HasDIAandDCIMemory = false;
	protected boolean needsSeperateSWBPDebugExec = false;
	protected int traceLines = 0;
}
