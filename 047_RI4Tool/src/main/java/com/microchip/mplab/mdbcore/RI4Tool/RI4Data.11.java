package com.microchip.mplab.mdbcore.RI4Tool;

import com.microchip.crownking.Pair;
import com.microchip.crownking.edc.Region;
import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.crownkingx.xMemoryPartition;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.crownkingx.xRegion;
import com.microchip.mplab.libs.MPLABDocumentLocator.MPLABDocumentLocator;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.BasicInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.DeviceInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.ToolInfo;
import com.microchip.mplab.libs.atmelice.device.DeviceContextFactory;
import com.microchip.mplab.libs.atmelice.device.DeviceInfoFactory;
import com.microchip.mplab.libs.atmelice.device.atdf.AvrToolsDeviceFileType;
import com.microchip.mplab.mdbcore.RI4Tool.data.helpers.MemData;
import com.microchip.mplab.mdbcore.RI4Tool.families.RI4FamilyInterface;
import com.microchip.mplab.mdbcore.RI4Tool.utils.HelpfulMethods;
import com.microchip.mplab.mdbcore.RI4Tool.utils.LogAssist;
import com.microchip.mplab.mdbcore.RI4Tool.utils.RI4ToolInfo;
import com.microchip.mplab.mdbcore.RealICETool.RIDocLocator;
import com.microchip.mplab.mdbcore.RealICETool.RIMessagesInterface;
import com.microchip.mplab.mdbcore.RealICETool.RIVer;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.memory.MemoryModel;
import com.microchip.mplab.mdbcore.memory.memorytypes.ProgramMemory;
import com.microchip.mplab.open.util.pathretrieval.PathRetrieval;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import org.openide.util.Utilities;
import org.w3c.dom.Node;

public class RI4Data implements RI4DataInterface
{
  protected Assembly Asmbly;
  protected RIMessagesInterface Msgs;
  protected String DevName;
  protected MemData[] MemoryData;
  protected xPIC ExPic;
  boolean SupportsDualPanelMode = false;
  protected boolean UserIDIsOTP = false;
  protected boolean hasCfgAndUserIDInUserPage = false;
  protected Pair<Long,Long> userPageRange = null;
  
  boolean HasVPPFirst = false;
  boolean UseVPPFirst = false;

  protected Map<Long, Long> CfgRequiredBits = new TreeMap<>();
  protected Map<Long, Long> CfgBlankVals = new TreeMap<>();
  protected RI4FamilyInterface Family;
  public String ToolJarFile = "ice4files.jar";
  protected boolean runtimeSWBPs = false;
  
  protected FamilyDefinitions.Family xPICFamily;
  protected FamilyDefinitions.SubFamily sFamily;

  protected boolean PreserveEEPROM = false;
  protected boolean PreserveDataFlash = false;
  protected boolean PreserveUserIdMem = false;
  protected boolean PreservePgmMem = false;

  protected MemoryHandler MemHndlr;
  protected DeviceInfo DevInfo = new DeviceInfo();
  protected BasicInfo BasInfo = new BasicInfo();
  protected String ToolDataJarFile = "ice4files.jar";
  protected String FWFilePrefix = "ice4";

  protected int PgmSpeed = 1;

  protected String PgmMemRangeString = "";
  protected String InstRAMMemRangeString = "";
  protected String EEDataMemRangeString = "";
  protected String DataFlashMemRangeString = "";
  protected String PrsrvPgmMemRangeString = "";
  protected String PrsrvEEDataMemRangeString = "";
  protected String PrsrvDataFlashMemRangeString = "";
  
  protected boolean InDebugMode = true;
  protected boolean UseJTAGProgramming = false;
  
  protected Object TInfo = null;

  protected LogAssist LA;

  boolean pgmMemIsRAM = false;
  
  protected boolean programCalMem = false;
  protected boolean containsDisjointedConfigs = false;
  protected boolean hasInvalidCfgDefaults = false;
  
  protected String programmerToGoPath = "";
  protected boolean sendPTGImageTotool = true;
  protected boolean supportsPTG = false;
  protected boolean programDeviceWithPTG = true;
  
  // stack snapshot data/capabilities
  protected boolean supportsStackSnapshot = false;
  protected int stackSnapshotLevels = 0;
  protected RIVer stackSnapshotFWsupportVer = new RIVer((byte)0, (byte)0, (byte)0, (byte)0);

  
  @Override
  public InputStream GetScriptsStream() throws RIExceptions
  {
    InputStream Doc = null;
    String testScriptsXMLLocation = System.getProperty("icd4.scripts.xml", "");
    if (!testScriptsXMLLocation.isEmpty())
      return getTestScriptsXMLStream(testScriptsXMLLocation);
    
    // When reading from device packs is enabled, scripts.xml comes only from the tool pack; the
    // jar and download-path lookups below are skipped, and a failure here is reported and thrown
    // rather than retried elsewhere.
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
    // An empty download path selects the bundled jar lookup below; only a user-chosen firmware
    // file switches to its directory.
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

    // Both paths are normalized to forward slashes before the prefix comparison, so a Windows
    // download path under the install directory is still recognized as the bundled location.
    DefaultDir = DefaultDir.replace("\\","/");
    DownloadPath = DownloadPath.replace("\\", "/");
    
    try {
      // A download path outside the installed ext directory means custom firmware, so scripts.xml
      // is read from the directory holding that firmware file (everything before the last slash).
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
  
  @Override
  public InputStream GetToolScriptsStream() throws RIExceptions
  {
    // Unlike GetScriptsStream, a missing tool.xml is not an error here; callers receive null and
    // must handle it.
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
  
  private InputStream getTestScriptsXMLStream(String xmlFileName) throws RIExceptions
  {
    File xmlFile = new File(xmlFileName);
    if(!xmlFile.exists()) {
      // The " 1" and " 2" suffixes only tell apart the not-exists case from the open-failure case
      // in the message.
      throw new RIExceptions(String.format(Msgs.GetString("CANT_FIND_FILE") + " 1", xmlFileName),RIExceptions.Type.MAJOR);
    }
    FileInputStream fileInputStream = null;
    try {
      fileInputStream = new FileInputStream(xmlFile);
    }
    catch(FileNotFoundException exception) {
      throw new RIExceptions(String.format(Msgs.GetString("CANT_FIND_FILE") + " 2", xmlFileName),RIExceptions.Type.MAJOR);
    }
    // The caller owns the returned stream and must close it.
    return fileInputStream;
  }
  
  protected String CorrelateSlaveNameToDebugBitName(String SName)
  {
    // Will Vary by controller
    String Val = "S1DEBUG";
    
    return Val;
  }

  private void GetControllerData() throws RIExceptions
  {
    GetDevInfoData();
    GetBasicInfoData();
  }

  protected void GetDevInfoData()
  {
    DevInfo.setDeviceName(DevName);
    DevInfo.setFamily(xPICFamily);
    DevInfo.setSubFamily(sFamily);
    
    // The required-bits and blank-value maps are copied into new TreeMaps, so later changes to
    // this object's maps do not reach the DeviceInfo already handed out.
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

    // Only devices with an AVR tools device file and a matching device context get the DeviceInfo
    // pushed to them; for any other device this is a no-op.
    Optional<AvrToolsDeviceFileType> atdf = DeviceInfoFactory.get(DevName);
    atdf.flatMap(DeviceContextFactory::get)
            .ifPresent(context -> context.setDeviceInfo(DevInfo));
  }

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

  @Override
  public boolean GetUseVPPFirst()
  {
    // UseVPPFirst is honored only when the device supports VPP-first entry; otherwise the stored
    // preference is ignored.
    if (HasVPPFirst)
      return UseVPPFirst;
    return false;
  }

  @Override
  public int GetPgmSpeed()
  {
    return PgmSpeed;
  }

  @Override
  public String GetMemRangesString(RI4MemTypes MemType)
  {
    String Val = "";
    
    if (MemoryHandler.isPgmMemory(MemType)) {
      // In debug mode, a device with instruction RAM reports the instruction RAM range instead of
      // program memory.
      if (HasMemType(RI4MemTypes.RI_INSTRUCTION_RAM) && InDebugMode) {
        Val = InstRAMMemRangeString;
      } else if (PgmMemRangeString.isEmpty()) {
        // With no explicit range string, the selected program range is formatted as lowercase hex
        // without prefix, e.g. start 0 and end 0x7FFF give "0-7fff".
        Val = String.format("%x-%x",MemoryData[RI4MemTypes.RI_PGM.ordinal()].SelectedPgmStartAddress,
                MemoryData[RI4MemTypes.RI_PGM.ordinal()].SelectedPgmEndAddress);
      } else {
        Val = PgmMemRangeString;
      }
    }

    // EE and data flash return their stored strings as-is, which may be empty; unlike the preserve
    // variant below there is no fallback to the full memory range.
    if (MemType.equals(RI4MemTypes.RI_EE)) {
      Val = EEDataMemRangeString;
    }
    
    if (MemType.equals(RI4MemTypes.RI_DATA_FLASH)) {
      Val = DataFlashMemRangeString;
    }

    return Val;

  }

  @Override
  public String GetPreserveMemRangesString(RI4MemTypes type)
  {
    String Val = "";
    
    if (MemoryHandler.isPgmMemory(type)) {
      Val = PrsrvPgmMemRangeString;
    }
    
    if (type.equals(RI4MemTypes.RI_EE)) {
      // With no explicit preserve range, the whole EE region is preserved, formatted as
      // "start-end" in hex.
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

  @Override
  public long GetUserPageStartAddr()
  {
    // Valid only after userPageRange has been set; while it is null both user page getters throw
    // NullPointerException.
    return userPageRange.first;
  }

  @Override
  public long GetUserPageEndAddr()
  {
    return userPageRange.second;
  }
  
  /**
   * Sets containsDisjointedConfigs; it is true when a config region ID has the family's backup
   * suffix, or when the non-OTP config regions still form more than one range after merging
   * overlaps.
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
            // The early return skips the range merge, since the backup-suffix match alone decides
            // the result.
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
   * Returns the inclusive config range; if any config region is OTP, it instead returns the merged
   * non-OTP ranges followed by the first merged OTP range.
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
      // Only the first merged OTP range is kept; any further OTP ranges are dropped.
      retVals.add(otpRanges.iterator().next());
    }
    // The list can only become empty when OTP regions exist but there are no regular regions and
    // the OTP merge yields nothing.
    if (retVals.isEmpty())
      throw new RIExceptions(String.format(Msgs.GetString("GENERAL_METHOD_FAILURE"),"separateOtpConfigs"),RIExceptions.Type.MAJOR);
    return retVals;
  }
  
  @Override
  public boolean hasDisjointedConfigs()
  {
    return containsDisjointedConfigs;
  }
  
  
  @Override
  public void determineInvalidCfgDefaults()
  {
    // Config words in the user page, or disjointed configs, are passed to the family as one
    // combined flag; call determineDisjointedConfigs first so that this flag is current.
    hasInvalidCfgDefaults = 
            Family.hasInvalidCfgDefaults(GetHasCfgAndUserIDInUserPage() || hasDisjointedConfigs(), GetDeviceName());
  }
  
  @Override
  public boolean hasInvalidCfgDefaults()
  {
    return hasInvalidCfgDefaults;
  }
  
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

  @Override
  public void SetToolInfo(Object Info)
  {
    if (Info instanceof RI4ToolInfo)
    {
      // Objects other than RI4ToolInfo are ignored and leave the previous tool info unchanged.
      TInfo = (RI4ToolInfo) Info;
    }
  }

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
    // Wire4 turns on JTAG programming; any other selection turns it off.
    UseJTAGProgramming = Sel.equals(ToolInfo.ICSPSel.Wire4);
  }

  public LogAssist GetLogAssist()
  {
    return LA;
  }

  protected void getPhysicalMemoryMakeup()
  {
    // Assemblies without a program memory model leave pgmMemIsRAM at its previous value.
    MemoryModel mem = (MemoryModel) Asmbly.getLookup().lookup(ProgramMemory.class);
    if (mem != null)
      pgmMemIsRAM = mem.GetPhysicalMemory().IsRAM();
  }

  @Override
  public void setToolJarFileName(String name) {

    this.ToolDataJarFile = name;
    // Both jar name fields are set together, keeping the tool jar and tool data jar names
    // identical.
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
  
  @Override
  public RI4DataInterface.RI4MemTypes getEncompassingInstructionMemType(long addr)
  {
    RI4DataInterface.RI4MemTypes type = null;
    // The list order decides the result when ranges overlap: boot aliases and boot flash are
    // matched before general program memory, and RI_FILE is tried last.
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
      // Long.MAX_VALUE marks an unset originalEndAddress; when set, it takes precedence over
      // EndAddress so that a narrowed selection still matches the full original range.
      if(Mem.originalEndAddress != Long.MAX_VALUE) {
        endAddr = Mem.originalEndAddress;
      }
      if(Mem.Exists() && addr >= Mem.StartAddress && addr <= endAddr) {
        type = instType;
        break;
      }
    }
    
    // Returns null when no existing instruction memory type contains the address.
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

}
