package com.microchip.mplab.mdbcore.RealICETool;
import com.microchip.crownking.edc.PIC;
import com.microchip.mplab.libs.MPLABDocumentLocator.MPLABDocumentLocator;
import com.microchip.mplab.mdbcore.RealICETool.utils.BitInfo;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIUsefulFunctions;
import com.microchip.mplab.mdbcore.RealICETool.utils.XMLHelpers;
import com.microchip.mplab.mdbcore.TargetMemoryTransferMgr.MemoryTransfer;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Scanner;
import java.util.TreeMap;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class RIData implements RIDataInterface {
    protected String RIDirectory;                     //Name of the directory to pull files from.
    protected SysVersion CurrentFirmwareVersions;     //Current Firmware Versions on RIDebugger Tool
    protected SysVersion2 CurrentFirmwareVersions2;   //Current Firmware Versions on RIDebugger Tool
    protected String LatestFirmwareFile;              //The file containing latest Firmware
    protected RIVer LatestFirmwareVersion;            //The LatestFirmwareFileVersion
    protected String LatestAppFile;                   //Latest AppAlg file that can be downloaded
    protected String LatestRSFile;                    //Latest RS file that can be downloaded
    protected String LatestFPGAFile;                  //Latest FPGA file that can be downloaded
    protected String LatestBootloaderFile;            //Latest BootLoader
    protected String ManualBootloaderFile;            //This Bootloader is grabbed from manual files list.
    protected String LatestPowerMonitorFile;          //Latest Power Monitor file that can be downloaded
    protected byte AlgType = 0;                       //Algorithem type of the AppAlg that is currently on the RIDBg
    public String AP_PREFIX = "RIAP_";                //Prefix for AP file
    public String RS_PREFIX = "RIRS_";                //Prefix for RS file
    public String POWERMON_PREFIX = "RIPM_";          //Prefix for Power Monitor
    public String FPGA_PREFIX = "RI_FPGA_";           //Prefix for FPGA file
    public String GENERIC_FPGA_TYPE = "00_";
    /**
     * This is built once from AP_PREFIX during construction, so assigning AP_PREFIX later does not
     * change it.
     */
    public String BOOT_PREFIX = AP_PREFIX + BOOT_TYPE_STR; //BootLoader prefix
    /**
     * This is formatted as two digits, 7 giving "07_", to select AP and FPGA files.
     */
    protected int RequiredFirmwareType = 7;           //The desired device type used for firmware
    /**
     * The name sizes are used to cut the bare file name off the end of a full path.
     */
    protected int APNameSize = 18;                    //Number of characters in an AP file name
    protected int RSNameSize = 15;                    //Number of Characters in a RS file name
    protected int PowerMonNameSize = 15;              //Number of characters of a Power Monitor Name
    protected int FPGANameSize = 22;                  //Number of Characters in a FPGA file name
    public String ToolJarFile = "REALICE.jar"; 
    public String ToolHdrFilePath = "xml";     
    public String ToolHdrJarFile = "mplabinfo.jar"; 
    public String ToolEmuFilePath = "content/emu";
    public String ToolEmuFile = "RIDbgToolManager.emu";
    protected String DeviceName;
    protected String HeaderName = "";
    protected int PluginBoardId = 1;
    public RIDevDataBaseInfo DDSInfo = new RIDevDataBaseInfo();    //Device Specifix information. Black box info.
    /**
     * TreeMap keeps these entries in ascending key order when iterated.
     */
    protected Map<Long,Long> CfgRequiredBits = new TreeMap<Long,Long>();
    protected Map<Long,Long> CfgBlankVals = new TreeMap<Long,Long>(); 
    protected Map<Long,Long> SingePartitionCfgBlankValues  = new TreeMap<Long,Long>(); 
    protected Map<Long,Long> SingePartitionCfgRequiredBits = new TreeMap<Long,Long>(); 
    protected int NumHWBps = 1;                            //Number of Hardware breakpoints available to use.
    protected Map<Long,BitInfo> ShadowBits = new HashMap<Long,BitInfo>();  //Various bits that need special shadow bit considerations.
    protected ArrayList<MemoryTransfer> ShadowRegRemaps = new ArrayList<MemoryTransfer>();
    protected boolean ResetSWOnRun = true;
    protected RIMessagesInterface DataMessages = null; //Messages reference for string labels
 
    /**
     * These zero versions and false flags stay in effect until GetEmuData finds the matching
     * entries.
     */
    RIVer SoftwareBPVer = new RIVer((byte)0,(byte)0,(byte)0,(byte)0);
    RIVer DynamicBPVer = new RIVer((byte)0,(byte)0,(byte)0,(byte)0);
    RIVer RuntimeReadsVer = new RIVer((byte)0,(byte)0,(byte)0,(byte)0);
    boolean SupportsDynBPs = false;
    boolean SupportsRuntimeReads = false;
    
    public RIVer PowerModuleFWVer = new RIVer((byte)0,(byte)0,(byte)0,(byte)0);
    public RIVer MinStackSnapshotVer = new RIVer((byte)0,(byte)0,(byte)0,(byte)0);

    protected Assembly assembly = null;
    String EmulationEngineName = "";

    /**
     * This also takes AlgType from the AP version. A later SetAlgType call overrides it.
     */
    @Override
    public void SetCurrentFirmwareVersions(SysVersion Versions){
        CurrentFirmwareVersions = Versions;
        AlgType = Versions.APVer.AlgType;
    }
    
    @Override
    public void SetCurrentFirmwareVersions2(SysVersion2 Versions){
        CurrentFirmwareVersions2 = Versions;
    }    
      
    @Override
    public void SetLatestFWFile(String File){
        LatestFirmwareFile = File;
    }

    @Override
    public void SetLatestAppFile(String File){
        LatestAppFile = File;
    }

    @Override
    public void SetLatestRSFile(String File){
        LatestRSFile = File;
    }

    @Override
    public void SetLatestFPGAFile(String File){
        LatestFPGAFile = File;
    }

    @Override
    public void SetBootLoaderFile(String File){
        LatestBootloaderFile = File;
    }

    public void SetLatestPowerMonitorFile(String File){
        LatestPowerMonitorFile = File;
    }

    
    /**
     * Without the directory, this returns the last APNameSize (18) characters of the stored path;
     * for a 25-character path that is characters 7 to 24. A stored value of 18 characters or fewer
     * yields null.
     */
    @Override
    public String GetLatestAppFile(boolean IncludeDirectory){
        String Str = null;
        
        if(LatestAppFile != null){
            if(IncludeDirectory){
                Str = LatestAppFile;
            } else {
                if(LatestAppFile.length() > APNameSize){
                    Str = LatestAppFile.substring(LatestAppFile.length() - APNameSize, LatestAppFile.length());
                }
            }
        }
        
        return Str;
    }

    @Override
    public String GetLatestRSFile(boolean IncludeDirectory){
        String Str = null;
                
        if(LatestRSFile != null){
            if(IncludeDirectory){
                Str = LatestRSFile;
            } else {
                if(LatestRSFile.length() > RSNameSize){
                    Str = LatestRSFile.substring(LatestRSFile.length() - RSNameSize, LatestRSFile.length());
                }
            }
        }
        
        return Str;
    }

    @Override
    public String GetLatestFPGAFile(boolean IncludeDirectory){
        String Str = null;
        
                
        if(LatestFPGAFile != null){
            if(IncludeDirectory){
                Str = LatestFPGAFile;
            } else {
                if(LatestFPGAFile.length() > FPGANameSize){
                    Str = LatestFPGAFile.substring(LatestFPGAFile.length() - FPGANameSize, LatestFPGAFile.length());
                }
            }
        }
        
        return Str;
    }

    @Override
    public String GetLatestBootLoaderFile(boolean IncludeDirectory){
        String Str = null;
        
        if(LatestBootloaderFile != null){
            if(IncludeDirectory){
                Str = LatestBootloaderFile;
            } else {
                if(LatestBootloaderFile.length() > APNameSize){
                    Str = LatestBootloaderFile.substring(LatestBootloaderFile.length() - APNameSize, LatestBootloaderFile.length());
                }
            }
        }
        
        return Str;
    }

    @Override
    public String GetLatestManualBootLoaderFile(boolean IncludeDirectory){
        String Str = null;
        
        if(ManualBootloaderFile != null){
            if(IncludeDirectory){
                Str = ManualBootloaderFile;
            } else {
                if(ManualBootloaderFile.length() > APNameSize){
                    Str = ManualBootloaderFile.substring(ManualBootloaderFile.length() - APNameSize, ManualBootloaderFile.length());
                }
            }
        }
        
        return Str;
    }

    @Override
    public String GetLatestPowerMonitorFile(boolean IncludeDirectory){
        String Str = null;
        
        if(LatestPowerMonitorFile != null){
            if(IncludeDirectory){
                Str = LatestPowerMonitorFile;
            } else {
                if(LatestPowerMonitorFile.length() > PowerMonNameSize){
                    Str = LatestPowerMonitorFile.substring(LatestPowerMonitorFile.length() - PowerMonNameSize, LatestPowerMonitorFile.length());
                }
            }
        }
        
        return Str;
    }

    @Override
    public int GetRequiredAgorithmType(){
        return RequiredFirmwareType;
    }
       
    @Override
    public SysVersion GetCurrentFirmwareVersions(){
        return CurrentFirmwareVersions;
    }  

    @Override
    public SysVersion2 GetCurrentFirmwareVersions2(){
        return CurrentFirmwareVersions2;
    }  
    
    @Override
    public byte GetAlgType(){
        return AlgType;
    }
  
    @Override
    public void SetAlgType(byte Type){
        AlgType = Type;
    }
    
    @Override
    public RIVer GetLatestFirmwareVersion()    {
        return LatestFirmwareVersion;
    }
   
    @Override
    public RIDevDataBaseInfo GetDDS(){
        return DDSInfo;
    }

    @Override
    public void SetDDS(RIDevDataBaseInfo DDS){
        DDSInfo = DDS;
    }
  
    /**
     * This returns the live map, so caller changes alter this object's state. The same holds for
     * the other map getters.
     */
    @Override
    public Map<Long,Long> GetReqCfgBitsInfo() {
        return CfgRequiredBits;
    }
  
    @Override
    public Map<Long,Long> GetInitValCfgBitsInfo(){
        return CfgBlankVals;
    }
  
    @Override
    public Map<Long,Long> GetSinglePartitionBlankCfgBitsInfo(){
        return SingePartitionCfgBlankValues;
    }
  
    @Override
    public Map<Long,Long> GetSinglePartitionCfgReqBitsInfo(){
        return SingePartitionCfgRequiredBits;        
    }
    
    @Override
    public int GetNumHWBreakpoints(){
        return NumHWBps;
    }
    
    /**
     * Returns a new array on each call, filled with Clone() of each entry, so the internal list
     * itself is never handed out. Returns null only when the list is null.
     */
    @Override
    public MemoryTransfer[] GetShadowRemaps(){
        MemoryTransfer[] Transfers = null;
        
        if(ShadowRegRemaps != null){
            Transfers = new MemoryTransfer[ShadowRegRemaps.size()];
            
            for(int i = 0;i < ShadowRegRemaps.size();i ++){
                Transfers[i] = (ShadowRegRemaps.get(i)).Clone();
            }
        }
        
        return Transfers;
    }
  
    @Override
    public boolean GetResetSWOnRun(){
        return ResetSWOnRun;
    }
    
    @Override
    public Map<Long,BitInfo> GetShadowBits(){
        return ShadowBits;
    }
    
    /**
     * Lines are compared whole and exactly, so extra spaces or different case do not match.
     * firmware.download.all is always written as "true" or "false". The trace setting is only ever
     * set to "true" and is left untouched otherwise.
     */
    protected void ProcessSpecialINIInfo(Properties Settings){
        ArrayList<String> Lines = RIDbgToolManager.GetINIInfo();
        //Check if specified in the ini to always download all firmware files
        if(Lines.contains("downloadall=true")){
            Settings.setProperty("firmware.download.all", "true");
        } else {
            Settings.setProperty("firmware.download.all", "false");
        }
        
        if(Lines.contains("tracecontrol.output.tracebuffer.to.file=true")){
            Settings.setProperty("tracecontrol.output.tracebuffer.to.file", "true");    
        }
        
        
    }
    
    /**
     * Looks up the plugin board id and power module firmware version. It does nothing when there
     * is no assembly or the board name is empty. Any exception, including a non-numeric boardid,
     * becomes a MAJOR RIExceptions.
     */
    protected void GetPluginBoardData() throws RIExceptions {
        
        if(assembly != null){
            try {
                String BoardName = assembly.GetPluginBoardName();
                String SearchExpr;
                
                if((BoardName != null) && !BoardName.isEmpty()){
                    SearchExpr = "";
                    //Now need to get the plugin board id
                    if( (BoardName != null) && (BoardName.equals("PIC32JTAG") || BoardName.equals("PIC32MZJTAG") || BoardName.equals("PIC32WKJTAG"))){ //JTAG boards are looked up by device name
                        // JTAG boards are keyed by device name, while POWERMODULE uses the "*"
                        // entry.
                        SearchExpr = String.format("/pbs:pbs/pbs:device[@name='%s']", DeviceName);
                    }else if((BoardName != null) && BoardName.equals("POWERMODULE")){
                        SearchExpr = "/pbs:pbs/pbs:device[@name='*']";
                    }
                    
                    XMLHelpers XMLH = new XMLHelpers();
                    Node node;

                    MPLABDocumentLocator mdl = new MPLABDocumentLocator();
                    
                    mdl.setFileName("PluginBoardSupport.xml");
                    mdl.setJar(ToolHdrJarFile);
                    mdl.setJarPath(ToolHdrFilePath);
                    InputStream temp = mdl.locateDoc();
                    
                    Document Doc = XMLH.OpenXMLFileAndReturnDoc(temp,"http://crownking/mplab_pbs");
                    
                    node = XMLH.GetNode(SearchExpr,Doc);
                    if((node != null) && (BoardName != null) && !BoardName.isEmpty()){
                        Node TempNode = XMLH.GetChildWithAttributeValue(node, "name", BoardName);
                        if(TempNode != null){
                            String TempStr;
                            if((TempStr = XMLH.GetNodeAttributeText(TempNode, "boardid")) != null){
                                // PluginBoardId keeps its default of 1 when the attribute is
                                // absent.
                                PluginBoardId = Integer.parseInt(TempStr);
                            }
                            if((TempStr = XMLH.GetNodeAttributeText(TempNode, "supportfwver")) != null){
                                PowerModuleFWVer = new RIVer(TempStr);
                            }
                        }
                    }
                }
            }
            catch (Exception Ex)
            {
               throw new RIExceptions(DataMessages.GetString("FAILED_GETTING_PLUGINBOARD_INFO"), RIExceptions.Type.MAJOR);
            }
        }
    }
    
    
    /**
     * Reads emulation engine capabilities for the device from the emu XML. Any failure, including
     * a missing file or a bad version string, is rethrown as a MAJOR RIExceptions and the cause is
     * dropped.
     */
    protected void GetEmuData() throws RIExceptions {
        
        try {
            String Expr = null;
            String HdrExpr = null;
            
            if((HeaderName == null) || HeaderName.isEmpty()){
                //No header file
            } else{
                HdrExpr = String.format("/emu:emu/emu:indextable/emu:indextablerecord[@device='%s']",HeaderName);
            }
            
            Expr = String.format("/emu:emu/emu:indextable/emu:indextablerecord[@device='%s']",DeviceName);
            String Temp = null;
            XMLHelpers XMLH = new XMLHelpers();
            Node node;
            
            MPLABDocumentLocator mdl = new MPLABDocumentLocator();
            mdl.setFileName(ToolEmuFile);
            mdl.setJar("emu.jar");
            mdl.setJarPath(ToolEmuFilePath);
            InputStream temp = mdl.locateDoc();
            Document Doc = XMLH.OpenXMLFileAndReturnDoc(temp,"http://crownking/emu");
            
            //Look up the header record first, falling back to the device record
            node = null;
            // When a header name is set, its record is preferred, and the device record is used
            // only if the header record is missing.
            if((HdrExpr == null) || HdrExpr.isEmpty()){
                node = XMLH.GetNode(Expr,Doc);
            } else {
                node = XMLH.GetNode(HdrExpr,Doc);
                if(node == null){
                    node = XMLH.GetNode(Expr,Doc);
                } 
            }
            
            if(node != null){
                String EmulEng = XMLH.GetNodeAttributeText(node,"emulengine");
                if(EmulEng != null){
                    // The engine name is stored even if no matching engine description exists.
                    EmulationEngineName = EmulEng;
                    Expr = String.format("/emu:emu/emu:emulenginedesc[@name='%s']",EmulEng);
                    
                    Node EngDesc = XMLH.GetNode(Expr,Doc);
                    if(EngDesc != null){
                        node = XMLH.GetChildNode(EngDesc, "emu:swbps");
                        if(node != null){
                            Temp = XMLH.GetNodeAttributeText(node,"supportfwver");
                            if(Temp != null){
                                SoftwareBPVer = new RIVer(Temp);
                            }
                        }
                        
                        node = XMLH.GetChildNode(EngDesc, "emu:runtimebps");
                        if(node != null){
                            Temp = XMLH.GetNodeAttributeText(node,"supported");
                            if(Temp != null){
                                if(Temp.equalsIgnoreCase("true")){
                                    // Support flags are only ever set to true here. A later call
                                    // never clears a flag found by an earlier one.
                                    SupportsDynBPs = true;
                                    
                                    Temp = XMLH.GetNodeAttributeText(node,"supportfwver");
                                    if(Temp != null){
                                        DynamicBPVer = new RIVer(Temp);  
                                    }                                
                                }
                            }
                        }
                        
                        node = XMLH.GetChildNode(EngDesc, "emu:runtimereads");
                        if(node != null){
                            Temp = XMLH.GetNodeAttributeText(node,"supported");
                            if(Temp != null){
                                if(Temp.equalsIgnoreCase("true")){
                                    SupportsRuntimeReads = true; 
                                    
                                    Temp = XMLH.GetNodeAttributeText(node,"supportfwver");
                                    if(Temp != null){
                                        RuntimeReadsVer = new RIVer(Temp);  
                                    }                                 
                                }
                            }
                        }                        
                        
                        
                        node = XMLH.GetChildNode(EngDesc, "emu:stack");
                        if(node != null){
                            Temp = XMLH.GetNodeAttributeText(node,"stacksnapshot");
                            if(Temp != null){
                                if(Temp.equalsIgnoreCase("true")){
                                    // The minimum stack snapshot version is read only when
                                    // stacksnapshot is "true".
                                    Temp = XMLH.GetNodeAttributeText(node,"supportfwver");
                                    if(Temp != null){
                                        MinStackSnapshotVer = new RIVer(Temp);  
                                    }  
                                }
                            }
                        }                        
                    }
                } 
            }
        }
        catch (Exception Ex)
        {
           throw new RIExceptions(DataMessages.GetString("FAILED_GETTING_TOOL_INFO"), RIExceptions.Type.MAJOR);
        }
    }
    
    /**
     * This does nothing in this class.
     */
    protected void CheckHeaderCondsiderations(){
        
    }
    
    //Searches an attribute for a node, then returns its text
    protected String GetNodeAttributeText(String FullNodePath, String Item, PIC pic){
        String RetStr = null;
        Document doc = pic.getDoc();
        Node node = pic.walk(doc, FullNodePath);
        if(node != null){
            NamedNodeMap NNM = node.getAttributes();
            if(NNM != null){
                node = NNM.getNamedItem(Item);
                if(node != null){
                    RetStr = node.getNodeValue();
                    if(RetStr != null){
                        if(RetStr.isEmpty()){
                            RetStr = null;
                        }
                    }
                }
            }
        }
        
                
        return RetStr;
    }    
    
            
    /**
     * Picks the newest file from a list whose names hold three two-digit decimal fields at
     * VersionIndex. With VersionIndex 5, the characters "010203" at 5..10 read as 1.2.3. Returns
     * null for an empty list.
     */
    protected String GetLatestFile(String[] FileList,int VersionIndex){
        String LatestFile = null;
        int[] Versions = new int[3];
        int[] LatestVersion = new int[3];
        
        for(int i = 0;i < FileList.length;i ++){
            int Index = VersionIndex; //Starting index of device version information to process
            String Temp = null;
            int Major = 0;
            int Minor = 0;
            int Rev = 0;
            
            // A name too short for the six digits throws StringIndexOutOfBoundsException, and
            // non-digits throw NumberFormatException.
            Temp = FileList[i].substring(Index,Index + 2);
            Index += 2;
            Major = Integer.parseInt(Temp);
            Versions[0] = Major;
            Temp = FileList[i].substring(Index,Index + 2);
            Index += 2;
            Minor = Integer.parseInt(Temp);
            Versions[1] = Minor;
            Temp = FileList[i].substring(Index,Index + 2);
            Index += 2;
            Rev = Integer.parseInt(Temp);
            Versions[2] = Rev;          
            
            // The best version so far starts at 0.0.0. A file replaces the current pick whenever
            // CompareVersions returns true for it against that best.
            if(RIUsefulFunctions.CompareVersions(Versions, LatestVersion)){
                // Versions is reused on every pass, so its values are copied one by one rather
                // than keeping a reference to the array.
                LatestVersion[0] = Versions[0];
                LatestVersion[1] = Versions[1];
                LatestVersion[2] = Versions[2];
                LatestFile = FileList[i];
            }
        }
        
        return LatestFile;
    }
            
    /**
     * Scans a list of firmware file names, one per line, and records the full path of each kind of
     * file it recognizes. Prefixes are matched without regard to case. When several lines match
     * the same kind, the last one wins, except for the generic FPGA fallback below.
     */
    protected void GetFWDownloadFiles(String FileName,boolean DefaultDir){
        String FileDir = RIDirectory;
        MPLABDocumentLocator mdl;
        
        if(DefaultDir){
            mdl = new MPLABDocumentLocator();
            mdl.setJar(ToolJarFile);            
        } else {
            mdl = new RIDocLocator();
            // For a non-default list, the directory is everything before the last "/" in FileName.
            // A name with no "/" makes substring throw.
            FileDir = FileName.substring(0,FileName.lastIndexOf("/")); //We need to grab the file directory before doing a full file name location
        }
        mdl.setFileName(FileName);
        Scanner InFile = new Scanner(mdl.locateDoc());
        String Line = null;
        // This must be cleared before the scan, because the generic FPGA fallback only applies
        // while no FPGA file has been found in this call.
        LatestFPGAFile = null;
        
        //HW & Algorithm Code type information needed to check below filenames for correct identifiers
        String Type = String.format("%02d_", RequiredFirmwareType);
        
        if(InFile != null){
            while(InFile.hasNextLine()){
                Line = InFile.nextLine();
                if(!Line.isEmpty()){
                    String Prefix = AP_PREFIX + Type;

                    // Every non-empty line must be at least as long as each prefix it is tested
                    // against. A shorter line throws StringIndexOutOfBoundsException and ends the
                    // scan.
                    if(Line.substring(0, Prefix.length()).equalsIgnoreCase(Prefix)){
                        LatestAppFile = FileDir + "/" + Line;
                    }

                    Prefix = RS_PREFIX;

                    if(Line.substring(0, Prefix.length()).equalsIgnoreCase(Prefix)){
                        LatestRSFile = FileDir + "/" + Line;
                    }

                    Prefix = FPGA_PREFIX + Type;

                    if(Line.substring(0, Prefix.length()).equalsIgnoreCase(Prefix)){
                        LatestFPGAFile = FileDir + "/" + Line;
                    }

                    Prefix = POWERMON_PREFIX;

                    if(Line.substring(0, Prefix.length()).equalsIgnoreCase(Prefix)){
                        LatestPowerMonitorFile = FileDir + "/" + Line;
                    }

                    Prefix = BOOT_PREFIX;
                    if(Line.substring(0, Prefix.length()).equalsIgnoreCase(Prefix)){
                        ManualBootloaderFile = FileDir + "/" + Line;
                        // Backslashes are turned into "/" only for the bootloader path; other
                        // paths keep FileDir as given.
                        ManualBootloaderFile = ManualBootloaderFile.replace("\\","/");
                    }

                    // The generic "RI_FPGA_00_" file is taken only while nothing is set. So the
                    // first generic line is kept, and a later type-specific line still replaces it
                    // through the check above.
                    if(LatestFPGAFile == null){
                        Prefix = FPGA_PREFIX + GENERIC_FPGA_TYPE;  //If can't find a FPGA specific FPGA file, default to using the generic FPGA file              

                        if(Line.substring(0, Prefix.length()).equalsIgnoreCase(Prefix)){
                            LatestFPGAFile = FileDir + "/" + Line;
                        }                
                    }
                }
            }
        }             
      
    }
    
    /**
     * Unlike GetLatestFile, these pairs are read as hexadecimal: "0A1F03" gives 10.31.3. The byte
     * cast makes pairs above "7F" negative, so "FF" gives -1.
     */
    public RIVer GetFileVersion(String FileName,int VersionIndex){
        RIVer Ver = new RIVer();
        
        int MajorIndex = VersionIndex;
        int MinorIndex = MajorIndex + 2;
        int RevIndex = MinorIndex + 2;
        
        Ver.Major = (byte)Integer.parseInt(FileName.substring(MajorIndex, MajorIndex + 2),16);
        Ver.Minor = (byte)Integer.parseInt(FileName.substring(MinorIndex, MinorIndex + 2),16);
        Ver.Rev = (byte)Integer.parseInt(FileName.substring(RevIndex, RevIndex + 2),16);           
        
        return Ver;
    }    
    
}
