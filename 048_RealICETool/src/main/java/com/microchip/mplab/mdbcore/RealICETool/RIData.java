/*
 * Gathers and holds the per-device data a debug tool session works from: a 33-slot table of memory
 * regions indexed by MemTypes ordinal, the RIDevDataBaseInfo descriptor sent to the tool,
 * configuration-bit masks, firmware file choices and the user's tool settings. The constructor
 * builds the table and looks up the register view. Init then runs GetDeviceInfo, which parses the
 * device description into the table and descriptor, and after it GetPCInfo, which reads tool,
 * header, plugin board and emulation XML, finds firmware files and picks the ICD type; the order
 * matters because the later steps read ranges, ExPIC and header fields the earlier one stores.
 * SetToolProperties later maps a Properties object onto memory selections, preserve ranges, trace,
 * power and firmware options. Family-specific rules such as program boundaries, byte sizes and
 * mask exclusions come from the RIFamily object, so most size and mask results depend on it.
 */
package com.microchip.mplab.mdbcore.RealICETool;

import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.libs.packmanagerservice.interfaces.Device;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;
import com.microchip.mplab.mdbcore.RealICETool.utils.XMLHelpers;
import com.microchip.mplab.mdbcore.ToolExecMediator.ToolExecMediator;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.registerview.interfaces.RegisterViewProvider;
import com.microchip.mplab.mdbcore.translator.interfaces.ITranslator;
import com.microchip.mplab.open.util.pathretrieval.PathRetrieval;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import org.openide.util.Exceptions;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import com.microchip.crownking.Pair;
import com.microchip.mplab.crownkingx.xMemoryPartition;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.mdbcore.ConfigBitsChecker.ConfigBitsCheckerInterface;
import com.microchip.mplab.mdbcore.ConfigBitsChecker.FieldSetting;
import com.microchip.mplab.mdbcore.RealICETool.utils.BitInfoAndName;
import com.microchip.mplab.mdbcore.memory.memorytypes.BootMemory;
import com.microchip.mplab.mdbcore.memory.memorytypes.ProgramMemory;
import com.microchip.mplab.mdbcore.registerview.interfaces.SFRegister;
import java.util.Collection;
import com.microchip.crownking.Anomaly;
import com.microchip.crownking.edc.Programming;
import com.microchip.crownking.edc.SFR;
import com.microchip.crownking.edc.edcDendron;
import com.microchip.mplab.crownkingx.xMemTraits;
import com.microchip.mplab.crownkingx.xPICFactory;
import com.microchip.mplab.mdbcore.ConfigBitsChecker.ConfigFieldInfo;
import com.microchip.mplab.mdbcore.RealICETool.utils.BitInfo;
import com.microchip.mplab.mdbcore.TargetMemoryTransferMgr.MemoryTransfer;
import com.microchip.mplab.mdbcore.memory.ComponentMemory;
import com.microchip.mplab.mdbcore.memory.MemoryModel;
import com.microchip.mplab.mdbcore.memory.memorytypes.NMMR;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import javax.xml.parsers.ParserConfigurationException;
import org.xml.sax.SAXException;
import com.microchip.crownking.edc.Bitfield;
import com.microchip.crownking.edc.DCR;
import com.microchip.crownking.edc.Option;
import com.microchip.crownking.edc.PIC;
import com.microchip.crownking.mplabinfo.DeviceSupport;
import com.microchip.mplab.mdbcore.memory.memorytypes.EEData;
import com.microchip.crownking.edc.AC;
import com.microchip.crownking.edc.MemoryPartition;
import com.microchip.mplab.libs.MPLABDocumentLocator.MPLABDocumentLocator;
import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIUsefulFunctions;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ISymbol;
import java.io.InputStream;
import java.util.List;
import java.util.Properties;
import java.util.Scanner;
import org.w3c.dom.NamedNodeMap;



/**
 * Implements RIDataInterface as a mutable holder. Several getters hand out the live map, list or
 * descriptor rather than a copy (CfgRequiredBits, CfgBlankVals, ShadowBits, CfgFieldAdjustVals,
 * DDSInfo), so callers that change them change this object's state.
 */
public class RIData implements RIDataInterface {
//  Global Data
    protected String DebugExecPrefix = "RIDE_";
    protected String DebugExecFileName;
    protected String FullDebugExecFilePath;
    /**
     * Root folder for tool files, set by the constructor to the runtime path plus a fixed
     * subfolder or later by SetRIDirectory. While it is null, GetPCInfo skips firmware and
     * bootloader discovery; GetFWDownloadFiles joins default-list file names to it.
     */
    protected String RIDirectory;
    protected String DBDirectory;
    /**
     * Start of the debug executive. SetDebugExecStartAddr stores it and, when it is non-zero,
     * trims the program or boot region so user code ends below it.
     */
    protected long DebugExecStartAddr;
    protected String DeviceName;
    
  
    /**
     * Descriptor that collects memory addresses, sizes, voltages, waits, latches, header fields
     * and config masks while device and header data are parsed. It is public and SetDDS can
     * replace it, so code holding the old reference no longer sees later updates.
     */
    public RIDevDataBaseInfo DDSInfo = new RIDevDataBaseInfo();
    
//  Device Data
    protected RIFamilyBaseInterface RIFamily;

    
//  Objects
    protected ITranslator translator;
    protected ToolExecMediator toolMediator;
    /**
     * Source of localized strings and user output; every RIExceptions message is built from it, so
     * the constructor must receive a usable instance before any parse step can fail.
     */
    protected RIMessagesInterface DataMessages = null;
    /**
     * Program memory end as first read from the device, or from the first program component when
     * aux memory exists. SetDebugExecStartAddr can lower RI_PGM.EndAddress, and
     * SetProductionProgrammer(true) restores the end from this value.
     */
    protected long OriginalPgmMemEndAddr;
    
    //variable programmer speed settings and info
    public boolean SupportsVariablePgmSpeed = false;
    public RIVer VariablePgmSpeedVer = new RIVer((byte) 0x0, (byte) 0x0,(byte)0x0,(byte)0x0);
    /**
     * Speed scalar reported to callers; starts at 2, and SetToolProperties replaces it with the
     * integer in programoptions.pgmspeed when that key is present.
     */
    int PgmSpeedScalar = 2;
    
    // for access to registers 
    protected Assembly assembly  = null;
    /**
     * May be null when the assembly has no register view; GetRegisterAddr then returns
     * Long.MAX_VALUE.
     */
    protected RegisterViewProvider registerViewProvider = null;

    /**
     * True until SetProductionProgrammer(false). GetMemRangesString uses it to decide whether
     * instruction RAM ranges replace program memory ranges.
     */
    protected boolean ProductionProgrammerMode = true;

    
    
    /**
     * One MemData per MemTypes constant, indexed by ordinal. Every accessor indexes directly, so a
     * MemTypes constant with ordinal 33 or more would throw ArrayIndexOutOfBoundsException. A slot
     * whose EndAddress stays 0 is treated as absent by HasMem.
     */
    protected MemData[] MemoryData = new MemData[33];
    
    
    
    /**
     * Fills every slot with a fresh MemData so accessors never meet a null entry before
     * GetDeviceInfo runs. DebugAssembly must be non-null because its lookup is read at once. The
     * device name given here is the key for the device XML, tool XML and header searches.
     */
    public RIData(String DevName, RIMessagesInterface Msgs, Assembly DebugAssembly) {
        for (int i = 0; i < 33; i++)
        {
            MemoryData[i] = new MemData();
            MemoryData[i].MemSelected4Pgm = false;
        }
        
        DeviceName = DevName;
        DataMessages = Msgs;
        assembly = DebugAssembly;
        // Register view used by GetRegisterAddr; the lookup may return null, and that case is
        // checked there.
        registerViewProvider = DebugAssembly.getLookup().lookup(RegisterViewProvider.class);
        // full path of user's runtime directory.
        String UserDir = PathRetrieval.getPath(RIDbgToolManager.class); 
        
        // RIDirectory is left null when the runtime path is not found, which switches off firmware
        // file discovery in GetPCInfo.
        if (UserDir != null) {
            RIDirectory =  UserDir + "/REALICE";}
    }
    
    

    /**
     * Callers must call SetHeaderName, and SetProgramMemory where aux memory matters, before this,
     * since GetDeviceInfo reads both. The three steps run in a fixed order, and an RIExceptions
     * from any of them stops Init before the later steps run.
     */
    @Override
    public void Init(RIFamilyBaseInterface Family, ITranslator Translator, ToolExecMediator TEM) throws RIExceptions
    {
        RIFamily = Family;
        translator = Translator;
        toolMediator = TEM;

        // populate the data structures
        GetDeviceInfo();
        // Runs after GetDeviceInfo because header handling reads ExPIC, the device ID value and
        // the RI_CFG start that step stored.
        GetPCInfo();
        // Hook with an empty body here, called last so a subclass override sees every value the
        // previous two steps set.
        GetOverrideData();
    }

    /**
     * Builds two text reports by comparing a device support list against three other content
     * files. A device listed as supported there but absent from the tex lookup tables, the emu
     * index table or the rice device list goes into the first report. The second report lists the
     * missing file kinds per device. Paths are fixed, and any failure is printed and swallowed, so
     * callers get no signal of it.
     */
    protected void GetDevicesNotSupported()
    {
        // Device names, each held at most once, that lack at least one file kind.
        ArrayList<String> Unsupported = new ArrayList<String>();
        // Entries are the device name plus a three-letter tag ("TEX", "EMU" or "RIC") naming the
        // missing kind. The fixed tag length is what the second report strips with length-3.
        ArrayList<String> UnsupportedFiles = new ArrayList<String>();
        
        try {
            
            ArrayList<String> MPLAB8Devices = new ArrayList<String>();
            

             //See what devices are supported in MPLAB 8
            XMLHelpers XMH = new XMLHelpers();
            // Support list walk: family elements, then device elements with an mp:name, then their
            // child elements. A device counts as supported when any child's mp:riced attribute is
            // "yes" or "beta", or ends with "alpha". Non-element nodes such as whitespace text are
            // skipped at each level.
            Document Doc = XMH.OpenXMLFileAndReturnDoc("C:/crownking/content/mplab/mplab.deviceSupport",  "http://crownking/mplab");
            NodeList Families = Doc.getFirstChild().getChildNodes();
            
            int jeffh = Families.getLength();
            
            for (int i = 0; i < Families.getLength(); i++)
            {
                Node Family = Families.item(i);
                String DevName = XMH.GetNodeAttributeText(Family, "mp:family");
                if (Family.getNodeType() != Node.ELEMENT_NODE)
                {
                    continue;
                }
                NodeList Devices = Family.getChildNodes();
                jeffh = Devices.getLength();
                for (int x = 0; x < Devices.getLength(); x++)
                {
                    Node Device = Devices.item(x);
                    if (Device.getNodeType() != Node.ELEMENT_NODE)
                    {
                        continue;
                    }
                    // The family attribute read above is overwritten here for each device before
                    // it is used.
                    DevName = XMH.GetNodeAttributeText(Device, "mp:name");
                    if (DevName == null)
                    {
                        continue;
                    }

                    NodeList Supports = Device.getChildNodes();
                    for (int z = 0; z < Supports.getLength(); z++)
                    {
                        Node Support = Supports.item(z);
                        if (Support.getNodeType() != Node.ELEMENT_NODE)
                        {
                            continue;
                        }
                        String SupportStr = XMH.GetNodeAttributeText(Support, "mp:riced");
                        if (SupportStr == null)
                        {
                            continue;
                        }
                        // The break stops after the first qualifying child, so a device element
                        // adds its name once; a name that appears under two families is still
                        // added twice.
                        if (SupportStr.equals("yes") || SupportStr.equals("beta") ||  SupportStr.endsWith("alpha"))
                        {
                            MPLAB8Devices.add(DevName);
                            break;
                        }
                    }
                }
            }

            //See what devices have TEX files
            ArrayList<String> MPLABXDevices = new ArrayList<String>();
            // A device counts as having tex files when any of its file references has param "de"
            // or "hdr"; the contains checks keep each name once in the list.
            Doc = XMH.OpenXMLFileAndReturnDoc("C:/crownking/content/tex/RIDbgToolManager.toolMediator",  "http://crownking/tex");
            NodeList Lookups = Doc.getElementsByTagName("tex:lookuptable");
            for (int i = 0; i < Lookups.getLength(); i++)
            {
                NodeList DeviceRecords = Lookups.item(i).getChildNodes();
                jeffh = DeviceRecords.getLength();
                for (int x = 0; x < DeviceRecords.getLength(); x++)
                {
                    Node Record = DeviceRecords.item(x);
                    if (Record.getNodeType() != Node.ELEMENT_NODE)
                    {
                        continue;
                    }
                    String DevName = XMH.GetNodeAttributeText(Record, "tex:device");
                    if (DevName == null)
                    {
                        continue;
                    }
                    if (!Record.hasChildNodes())
                    {
                        continue;
                    }   
                    NodeList FileRefs = Record.getChildNodes();
                    if (FileRefs == null)
                    {
                        continue;
                    }
                    for (int z= 0; z < FileRefs.getLength(); z++)
                    {
                        Node FileRef = FileRefs.item(z);
                        if (FileRef.getNodeType() != Node.ELEMENT_NODE)
                        {
                            continue;
                        }
                        String Param = XMH.GetNodeAttributeText(FileRef, "tex:param");
                        if (Param == null)
                        {
                            continue;
                        }
                        if ((Param.equals("de") && !MPLABXDevices.contains(DevName)) ||
                            (Param.equals("hdr") && !MPLABXDevices.contains(DevName)))
                        {
                            MPLABXDevices.add(DevName);
                        }
                    }
                }
            }
            int jeff = 9;
            // Tags each supported device that has no tex entry. Unsupported is filled here first,
            // so the later loops check contains before adding.
            for (String Str : MPLAB8Devices) {
                if (!MPLABXDevices.contains(Str))
                {
                    UnsupportedFiles.add(Str+"TEX");
                    Unsupported.add(Str);
                }
            }

             //See what devices have EMU files
            ArrayList<String> MPLABXEmuDevices = new ArrayList<String>();
            // Only the first emu:indextable is read. If the document has none, item(0) returns
            // null and the resulting NullPointerException ends the whole method in the catch
            // below.
            Doc = XMH.OpenXMLFileAndReturnDoc("C:/crownking/content/emu/RIDbgToolManager.emu",  "http://crownking/emu");
            NodeList IndexTables = Doc.getElementsByTagName("emu:indextable"); 
            NodeList IndexTableRecords = IndexTables.item(0).getChildNodes();
            for (int i = 0; i < IndexTableRecords.getLength(); i++)
            {
                Node IndexTableRecord = IndexTableRecords.item(i);
                if (IndexTableRecord.getNodeType() != Node.ELEMENT_NODE)
                {
                    continue;
                }
                String IndexTableStr = XMH.GetNodeAttributeText(IndexTableRecord, "device");
                if (IndexTableStr == null)
                {
                    continue;
                 }
                MPLABXEmuDevices.add(IndexTableStr);
            }    
        // Same comparison for the emu index: a missing device gets an "EMU" tag and is added to
        // Unsupported once.
        for (String Str : MPLAB8Devices) {
                if (!MPLABXEmuDevices.contains(Str))
                {
                    UnsupportedFiles.add(Str+"EMU");
                    if (!Unsupported.contains(Str))
                    {
                        Unsupported.add(Str);
                    }
                }
            }


             //See what devices have RICE files
            ArrayList<String> MPLABXRiceDevices = new ArrayList<String>();
            // Same again for rice:device elements, matched by their rice:name attribute.
            Doc = XMH.OpenXMLFileAndReturnDoc("C:/crownking/content/rice/rice.rice",  "http://crownking/rice");
            NodeList RiceDevices = Doc.getElementsByTagName("rice:device"); 
            for (int i = 0; i < RiceDevices.getLength(); i++)
            {
                Node RiceDevice = RiceDevices.item(i);
                if (RiceDevice.getNodeType() != Node.ELEMENT_NODE)
                {
                    continue;
                 }
                String RiceStr = XMH.GetNodeAttributeText(RiceDevice, "rice:name");
                if (RiceStr == null)
                {
                    continue;
                 }
                MPLABXRiceDevices.add(RiceStr);
            }    
        for (String Str : MPLAB8Devices) {
                if (!MPLABXRiceDevices.contains(Str))
                {
                    UnsupportedFiles.add(Str+"RIC");
                    if (!Unsupported.contains(Str))
                    {
                        Unsupported.add(Str);
                    }
                }
            }

            // Writes names separated by ", " with a line break after every tenth name. For 23
            // names the file holds lines of 10, 10 and 3 names, each name followed by ", ".
            File OutFile = new File("C:/etc/UnsupportedDevices.txt");
            BufferedWriter writer = new BufferedWriter(new FileWriter(OutFile));
            int i = 0;
            for (String OutStr : Unsupported)
            {
                writer.write(OutStr);
                writer.write(", ");
                if (++i >= 10)
                {
                    i = 0;
                    writer.newLine();               
                }

            }
            writer.close();
            
            OutFile = new File("C:/etc/UnsupportedFiles.txt");
            writer = new BufferedWriter(new FileWriter(OutFile));
            i = 0;
            ArrayList<String> Files3 = new ArrayList<String>();
            // Skips devices that miss all three kinds, since the first report already covers them;
            // for a device X the check looks for XEMU, XTEX and XRIC in the list. Devices missing
            // one or two kinds are written with their tags.
            for (String FileStr : UnsupportedFiles)
            {
                
                Files3.clear();
                Files3.add(FileStr.substring(0, FileStr.length()-3)+"EMU"); 
                Files3.add(FileStr.substring(0, FileStr.length()-3)+"TEX");
                Files3.add(FileStr.substring(0, FileStr.length()-3)+"RIC");
                
                if (UnsupportedFiles.containsAll(Files3))
                    continue;
                    
                writer.write(FileStr);
                writer.write(", ");
                if (++i >= 10)
                {
                    i = 0;
                    writer.newLine();               
                }
            }
            writer.close();

        }
         catch ( Exception ex) {
            // Any exception, from XML parsing, file writing or a null lookup, is printed and not
            // rethrown.
            Exceptions.printStackTrace(ex);
        }

    }





    @Override
    public long GetOriginalPgmMemEndAddr() {
        return OriginalPgmMemEndAddr;
        }
    
    @Override
    public boolean SupportsVariableSpeedPgm()
    {
        return SupportsVariablePgmSpeed;    
    }
    @Override
    public int GetVariableSpeedPgmScalar()
    {
        return PgmSpeedScalar;      
    }
    @Override
    public RIVer GetVariableSpeedFWVersion()
    {
        return VariablePgmSpeedVer;    
    }
    
//  Consolidated data structure for each memory type.
    class MemData implements Cloneable {
        /**
         * Inclusive address range of the region. Region sizes across the class are (EndAddress + 1
         * - StartAddress) * bytesPerAddr, and an EndAddress of 0 marks the region as absent for
         * HasMem.
         */
        long StartAddress;
        long EndAddress;
        /**
         * Filled for RI_DEVSEL by GetHeaderInfoTheNewWay and read back through GetMemDataByteSize.
         */
        long byteSize;
        /**
         * Defaults to 1, so size arithmetic on a region that was never given traits still counts
         * one byte per address.
         */
        byte bytesPerAddr = 1;
        byte bytesPerWord;
        int AddrInc;
        /**
         * Whether the region takes part in programming. GetDeviceInfo turns it on for RI_PGM and
         * RI_CFG, and SetToolProperties sets it from the memories.* keys.
         */
        boolean MemSelected4Pgm;
        long SelectedPgmStartAddress;
        long SelectedPgmEndAddress;
        boolean MemSelected4Read;
        long SelectedReadStartAddress;
        long SelectedReadEndAddress;
        /**
         * Value of an erased word, parsed from the device's wordinit attribute for program memory
         * and copied to the boot, aux, RAM code space and second panel regions.
         */
        long BlankValue;
        /**
         * Programming row size in addresses. It defaults to 1, and SetDebugExecStartAddr uses the
         * RI_PGM value as a modulus, so that value must never be 0.
         */
        int PgmBoundary = 1;
        
        /**
         * Example: StartAddress 0x0, EndAddress 0x7FF and bytesPerAddr 2 give 0x800 * 2 = 4096
         * bytes.
         */
        public long TotalByteSize() { return ((this.EndAddress - this.StartAddress + 1)  * this.bytesPerAddr); }
        /**
         * Same formula over the selected programming range; a selection left at 0..0 reports
         * bytesPerAddr bytes rather than 0.
         */
        public long PgmSelectedByteSize() { return ((this.SelectedPgmEndAddress - this.SelectedPgmStartAddress + 1)  * this.bytesPerAddr); }
        /**
         * Field-by-field copy through Object.clone. Every field is a primitive, so the copy shares
         * no state with the original. MemData implements Cloneable, so the catch branch that
         * returns null is not reached.
         */
        public MemData Clone() {
                MemData ClonedData = null;
                try {
                    ClonedData = (MemData)this.clone();
                    } catch (CloneNotSupportedException ex) {
                    ClonedData = null;
                    }
                return ClonedData;
                }
    }
    
    /**
     * Each accessor below reads or writes the slot at Type.ordinal() directly, with no range or
     * presence check.
     */
    @Override
    public long GetMemDataStartAddr(MemTypes Type) { return MemoryData[Type.ordinal()].StartAddress; }
    @Override
    public long GetMemDataEndAddr(MemTypes Type) { return MemoryData[Type.ordinal()].EndAddress; }
    @Override
    public void SetMemDataEndAddr(MemTypes Type, long Address) { this.MemoryData[Type.ordinal()].EndAddress = Address; }
    @Override
    public long GetMemDataByteSize(MemTypes Type) { return MemoryData[Type.ordinal()].byteSize; }
    @Override
    public byte GetMemDataBytesPerAddr(MemTypes Type) { 
        if (Type == MemTypes.RI_DEVSEL && this.GetMemDataEndAddr(MemTypes.RI_DEVSEL) != 0)
            return this.MemoryData[MemTypes.RI_DEVSEL.ordinal()].bytesPerAddr;
        return MemoryData[Type.ordinal()].bytesPerAddr; 
    }
    @Override
    public byte GetMemDataBytesPerWord(MemTypes Type) { return MemoryData[Type.ordinal()].bytesPerWord; }
    @Override
    public int GetMemDataAddrInc(MemTypes Type) { return MemoryData[Type.ordinal()].AddrInc; }
    @Override
    public boolean GetMemDataMemSel4Pgm(MemTypes Type) {
    	int jeff = Type.ordinal();
        return MemoryData[jeff].MemSelected4Pgm;
    	}
    @Override
    public void SetMemDataMemSel4Pgm(MemTypes Type, boolean Program) { MemoryData[Type.ordinal()].MemSelected4Pgm = Program; }

    @Override
    public long GetMemDataSelPgmStartAddr(MemTypes Type) { return MemoryData[Type.ordinal()].SelectedPgmStartAddress; }
    @Override
    public long GetMemDataSelPgmEndAddr(MemTypes Type) { return MemoryData[Type.ordinal()].SelectedPgmEndAddress; }
    @Override
    public void SetMemDataSelPgmStartAddr(MemTypes Type,long Address) {
        MemoryData[Type.ordinal()].SelectedPgmStartAddress = Address;
	}
    /**
     * Stores the end, then clamps it to the RI_PGM end address for every type except RI_PGM2,
     * unless the sub-family is one of the two named in the test. Example: RI_PGM ends at 0x7FFF
     * and a caller asks for 0x9000 on RI_EE; the stored end becomes 0x7FFF. Until GetDeviceInfo
     * sets PicSubFamily it is null, which the != tests treat as matching neither sub-family, so
     * clamping applies.
     */
    @Override
    public void SetMemDataSelPgmEndAddr(MemTypes Type, long Address) {
        MemoryData[Type.ordinal()].SelectedPgmEndAddress = Address;
        if (GetSubFamily() != FamilyDefinitions.SubFamily.PIC32MZ && GetSubFamily() != FamilyDefinitions.SubFamily.PIC32WK && !Type.equals(MemTypes.RI_PGM2) )
        {
            if (Address > MemoryData[MemTypes.RI_PGM.ordinal()].EndAddress)
            {
                MemoryData[Type.ordinal()].SelectedPgmEndAddress = MemoryData[MemTypes.RI_PGM.ordinal()].EndAddress;
            }
	}
    }
    @Override
    public boolean GetMemDataMemSel4Read(MemTypes Type) { return MemoryData[Type.ordinal()].MemSelected4Read; }
    @Override
    public long GetMemDataSelReadStartAddr(MemTypes Type) { return MemoryData[Type.ordinal()].SelectedReadStartAddress; }
    @Override
    public long GetMemDataSelReadEndAddr(MemTypes Type) { return MemoryData[Type.ordinal()].SelectedPgmEndAddress; }
    @Override
    public int GetMemDataPgmBoundary(MemTypes Type) { return MemoryData[Type.ordinal()].PgmBoundary; }
    @Override
    public long GetTotalByteSize(MemTypes Type) { return MemoryData[Type.ordinal()].TotalByteSize(); }
    @Override
    public long GetPgmSelectedByteSize(MemTypes Type) { return MemoryData[Type.ordinal()].PgmSelectedByteSize(); }
    @Override
    public long GetMemDataBlankVal(MemTypes Type) { return MemoryData[Type.ordinal()].BlankValue; }

    @Override
    public String GetDebugExecPrefix() { return DebugExecPrefix;  }
    @Override
    public String GetDebugExecFileName() { return DebugExecFileName; }
    @Override
    public String GetRIDirectory() { return RIDirectory; }


    
    /**
     * Switches between programming mode (operation mode 2) and debug mode (mode 1). Programming
     * mode restores the full program range from OriginalPgmMemEndAddr and moves a selected program
     * or read end that had reached the trimmed end up with it. Debug mode first refreshes the
     * reset vector through GetCompilerData and, when an instruction RAM code space exists, points
     * the RI_PGM slot at that region.
     */
    @Override
    public void SetProductionProgrammer(boolean IsProductionProgrammer) {
        ProductionProgrammerMode = IsProductionProgrammer;
        if (IsProductionProgrammer) {
            DDSInfo.SetOperationMode((short) 2);
            // Example: the original end is 0x7FFF, the debug executive trimmed EndAddress to
            // 0x77FF and the selection also ends at 0x77FF; the >= test is true, so the selection
            // becomes 0x7FFF. A selection ending at 0x4000 is left alone.
            if (MemoryData[MemTypes.RI_PGM.ordinal()].SelectedPgmEndAddress     >= MemoryData[MemTypes.RI_PGM.ordinal()].EndAddress)
                MemoryData[MemTypes.RI_PGM.ordinal()].SelectedPgmEndAddress = OriginalPgmMemEndAddr;
            if (MemoryData[MemTypes.RI_PGM.ordinal()].SelectedReadEndAddress    >= MemoryData[MemTypes.RI_PGM.ordinal()].EndAddress)
                MemoryData[MemTypes.RI_PGM.ordinal()].SelectedReadEndAddress = OriginalPgmMemEndAddr;
            MemoryData[MemTypes.RI_PGM.ordinal()].EndAddress = OriginalPgmMemEndAddr;
        } else {
            //If a RAM code space is defined, use it as the program memory.
            GetCompilerData();
            DDSInfo.SetOperationMode((short) 1);
            if (MemoryData[MemTypes.RI_IMOLA_RAM_CODESPACE.ordinal()].EndAddress != 0) {
                // After this assignment both indexes refer to one MemData object, so later writes
                // through either RI_PGM or RI_IMOLA_RAM_CODESPACE change both.
                MemoryData[MemTypes.RI_PGM.ordinal()] =   MemoryData[MemTypes.RI_IMOLA_RAM_CODESPACE.ordinal()];
                DDSInfo.SetMemDescAddr(0, (int)(MemoryData[MemTypes.RI_PGM.ordinal()].StartAddress));
                // Descriptor 0 now describes the RAM region, with size (end + 1 - start) *
                // bytesPerAddr passed through the family's GetActualMemByteSize. Example:
                // 0x1000..0x1FFF at 4 bytes per address gives 16384.
                int Size = (int)((MemoryData[MemTypes.RI_PGM.ordinal()].EndAddress + 1 - MemoryData[MemTypes.RI_PGM.ordinal()].StartAddress) * 
                             MemoryData[MemTypes.RI_PGM.ordinal()].bytesPerAddr);
                DDSInfo.SetMemDescSize(0,RIFamily.GetActualMemByteSize(0,Size));
            }
	}
    }
    
    @Override
    public boolean GetProductionProgrammer () { return ProductionProgrammerMode; }
    public void SetRIDirectory(String Dir) { RIDirectory = Dir; }
    @Override
    public void SetDBDirectory(String Dir) { DBDirectory = Dir; }

    /**
     * Returns a new array of clones, so callers can edit settings without touching this object. A
     * null slot, possible only after SetMemDataSettings with such an array, would throw here.
     */
    @Override
    public MemData[] GetMemDataSettings() {
    	MemData[] RetData = new MemData[MemoryData.length];
    	 int i = 0;
        for(MemData MD : MemoryData) {
             RetData[i++] = MD.Clone();
    		}
    	return (RetData);
    	}
    
    /**
     * Stores the caller's array itself, not a copy, so later edits to that array show through
     * every accessor. The array must have as many entries as the MemTypes ordinals in use.
     */
    @Override
    public void SetMemDataSettings(MemData[] NewData) {MemoryData = NewData;}
	
    @Override
    public String GetFullDebugExecFilePath() {return FullDebugExecFilePath;}
    @Override
    public long GetDebugExecStartAddr() { return DebugExecStartAddr; }

  /**
   * Program and config ranges of a single-partition device, filled by GetSinglePartitionInfo. Ends
   * are inclusive; PgmSize is taken after GetActualMemByteSize, while CfgSize is raw bytes.
   */
  public class SinglePartitionData {
    public long PgmStart;
    public long PgmEnd;
    public long PgmSize;
    public long CfgStart;
    public long CfgEnd;
    public long CfgSize;
  }
  protected String FullProgramExecFilePath;
  protected long ProgramExecStartAddr;
  /**
   * Reset to true by GetDeviceInfo, then taken from programoptions.eraseb4program.
   */
  protected boolean EraseAllB4Pgming = true;
  protected boolean UseFRCInDebugMode = false;
  protected boolean ReadInDebugMode = false;
  protected boolean UseHighVoltageOnMclr = false;
  protected boolean UseLVP = false;
  protected boolean DownloadPgmExec = false;
  protected RIVer DefaultFirmwareVersion;
  protected ICDTypes ICDType;
  /**
   * Null unless the device supports dual panel mode and has an "only" partition;
   * GetSinglePartitionCfgAreas returns an empty list while it is null.
   */
  public SinglePartitionData SPD = null;
  /**
   * SetToolProperties replaces it only when the AutoSelectMemRanges key is present: "auto" gives
   * true and any other value gives false.
   */
  protected boolean AutoCalculateRanges = true;
  String EmulationEngineName = "";
  /**
   * Decided by GetBuildInfo from the configuration checker. It chooses the "first" and "second"
   * partitions over "only" in range and config parsing, so it must be known before those steps in
   * GetDeviceInfo.
   */
  boolean InDualPanelMode = false;
  boolean SupportsDualPanelMode=false;
  boolean DoNotEraseAuxMem = false;
  boolean ClearPowerMonBuffersOnRun = true;
  /**
   * Null until SetVoltages is called; GetTargetVDDVoltage returns Float.MAX_VALUE while it is
   * null.
   */
  protected SysVoltages Voltages = null;
  /**
   * Set by GetConfigInfo once the config area exceeds 20 bytes or the device supports dual panel
   * mode; no code in this class sets it back to false.
   */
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
  /**
   * Field values the tool writes into config words (debug and JTAGEN fields), filled by
   * ExtractCfgFieldInfo. GetCfgFieldAdjustVals hands out this live list.
   */
  protected ArrayList<BitInfoAndName> CfgFieldAdjustVals = new ArrayList<>();
  protected boolean HasPGMPin = false;
  /**
   * Memory class of the debug executive as last passed to SetDebugExecStartAddr, compared by
   * identity with ProgramMemory.class and BootMemory.class.
   */
  protected  Class DebugExecMemType;


  /**
   * Records the executive's start and memory class, then shrinks the region it sits in so user
   * code stays below it. Address 0 stores the values without changing any range, and a memory
   * class other than the two tested also leaves ranges alone.
   */
  @Override
  public void SetDebugExecStartAddr(long Address,Class MemType) {
    DebugExecStartAddr = Address ;
    DebugExecMemType = MemType;
    // The boundary comes from RI_PGM even for boot memory, where it is not used. It must be
    // non-zero for the modulus loop below.
    int Boundary=  MemoryData[MemTypes.RI_PGM.ordinal()].PgmBoundary;
    if (Address != 0) {
      if (MemType == ProgramMemory.class) {
        long EndAddr = Address;
        // Rounds the end up to the next boundary one address per step, then steps back one.
        // Example: Address 0x7E10 with boundary 0x40 climbs to 0x7E40, so the end becomes 0x7E3F;
        // an already aligned 0x7E00 gives 0x7DFF.
        while ((EndAddr % Boundary) != 0) {
          ++EndAddr;
        }
        --EndAddr;
        MemoryData[MemTypes.RI_PGM.ordinal()].EndAddress = EndAddr;
        if (MemoryData[MemTypes.RI_PGM.ordinal()].SelectedPgmEndAddress > EndAddr) {
          MemoryData[MemTypes.RI_PGM.ordinal()].SelectedPgmEndAddress = EndAddr;
        }
      } else if (MemType == BootMemory.class) {
        // Boot memory uses the executive start directly: the region ends just below it, and
        // selected program and read ends past that point are pulled back to the same address.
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

  /**
   * Dirty flag for the programming executive, set and cleared by callers through
   * SetPgmExecIsDirty.
   */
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

  /**
   * Converts the raw VDDTarget count from SysVoltages into volts. Example: a count of 1100 gives
   * (1100 * 0.0292 + 0.005) * 0.125 = 32.125 * 0.125, about 4.02 V. Float.MAX_VALUE signals that
   * no voltages have been reported yet.
   */
  @Override
  public float GetTargetVDDVoltage() {
    if (Voltages != null) {
      return ((float) ((Voltages.VDDTarget * 0.0292 + .005) * 0.125));
    } else {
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

  /**
   * Resolves a register by name through the register view and returns its address as an unsigned
   * 32-bit value. Long.MAX_VALUE means the name was not found, there is no register view, or the
   * lookup threw.
   */
  @Override
  public long GetRegisterAddr(String RegName) {
    long RetVal = Long.MAX_VALUE;
    try {
      if (registerViewProvider != null) {
        SFRegister SInfo = registerViewProvider.resolve(RegName);
        if (SInfo != null) {
          // The mask keeps only the low 32 bits, so an address with bit pattern 0x80000000 is
          // returned as the positive 2147483648 even if it arrives sign-extended.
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

  /**
   * Holds at most one entry, built from SPD; the int cast would truncate a config size above
   * Integer.MAX_VALUE.
   */
  @Override
  public Collection<MemoryWriteInfo> GetSinglePartitionCfgAreas() {
    ArrayList<MemoryWriteInfo> Cfgs = new ArrayList<>();
    if (SPD != null) {
      Cfgs.add(new MemoryWriteInfo((int) SPD.CfgSize, MemTypes.RI_CFG, SPD.CfgStart));
    }
    return (Cfgs);
  }

  /**
   * Lists each present config area with its byte size. RI_CFG is skipped only when its end is -1,
   * while the alternate and boot flash config areas are skipped when their end is -1 or 0. Every
   * size uses the RI_CFG bytesPerAddr. Example: RI_CFG 0x1FC0..0x1FFF at 2 bytes per address gives
   * (0x2000 - 0x1FC0) * 2 = 128 bytes.
   */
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
    if ((MemoryData[MemTypes.RI_LOWERBOOT_CFG_ALT.ordinal()].EndAddress != -1) &&
            (MemoryData[MemTypes.RI_LOWERBOOT_CFG_ALT.ordinal()].EndAddress != 0)) {
      int Size;
      MemData M = MemoryData[MemTypes.RI_LOWERBOOT_CFG_ALT.ordinal()];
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

  /**
   * Only the name "PGM" is recognized, and any other name returns false. PinName must be non-null,
   * since equals is called on it.
   */
  @Override
  public boolean HasPin(String PinName) {
      boolean RetVal = false;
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

  /**
   * Asks the configuration checker for field setting 105 and marks dual panel mode when that
   * setting's name starts with "DUAL". Nothing changes when there is no checker, no dual panel
   * support or no setting, so the previous InDualPanelMode value stays.
   */
  protected void GetBuildInfo() {
    ConfigBitsCheckerInterface CfgChkr = assembly.getLookup().lookup(ConfigBitsCheckerInterface.class);
    if (CfgChkr != null){
      if (SupportsDualPanelMode) {
        FieldSetting FS = CfgChkr.GetFieldSetting(105);
        if (FS != null) {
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
    // Recomputes SPD on every call, leaving it null unless the device supports dual panel mode and
    // has an "only" partition.
    SPD = null;
    if (SupportsDualPanelMode) {
      SPD = new SinglePartitionData();

      xMemoryPartition MP = (xMemoryPartition) pic.getIDOntoPartition().get("only");  // NOI18N
      if (MP != null){
        Pair<Long, Long> range = MP.getInstRange();
        SPD.PgmStart = range.first;
        // Partition ranges are end-exclusive. Example: an instruction range (0x0, 0x15800) gives
        // PgmStart 0x0, PgmEnd 0x157FF and a raw size of 0x15800 * bytesPerAddr before the family
        // adjusts it.
        SPD.PgmEnd = range.second - 1;
        long Size = (range.second - range.first) *
                MemoryData[MemTypes.RI_PGM.ordinal()].bytesPerAddr;
        SPD.PgmSize = RIFamily.GetActualMemByteSize(0, (int) Size);
        range = MP.getDCRRange();
        SPD.CfgStart = range.first;
        SPD.CfgEnd = range.second - 1;
        // The config size is not passed through GetActualMemByteSize, so it stays raw bytes
        // computed with the RI_CFG bytesPerAddr.
        SPD.CfgSize = (range.second - range.first) *
                MemoryData[MemTypes.RI_CFG.ordinal()].bytesPerAddr;
      } else {
        SPD = null;
      }
    }
  }
    protected boolean SupportsHighVoltageMclr = false;
    protected boolean HighVoltagePart = false;
    protected String HeaderName = "";
    protected int NumHWBps = 1;
    /**
     * Visibility bit for each shadow-bit address. When several shadow registers share an address,
     * the first one seen keeps its entry.
     */
    protected Map<Long, BitInfo> ShadowBits = new HashMap<Long,BitInfo>();
    /**
     * One transfer per shadow register, from its NMMR id range to the register's address;
     * GetShadowRemaps returns clones of these.
     */
    protected ArrayList<MemoryTransfer> ShadowRegRemaps = new ArrayList<MemoryTransfer>();
    /**
     * Null until GetDeviceInfo reads the device. FindICDType switches on it when no header debug
     * engine is known.
     */
    protected FamilyDefinitions.SubFamily PicSubFamily = null;
    protected long OriginalPgmMemStartAddr;
    protected boolean HasFlashMem = false;
    protected boolean HasDataFlashMem = false;
    protected float ToolPowerLevel = 0;
    /**
     * Set by SetProgramMemory. GetDeviceInfo splits it into main, aux and aux reset components
     * only when it is non-null and the device has aux code.
     */
    MemoryModel PgmMemory = null;
    /**
     * Maps a device ID value to its revision list text, read from DEVIDToRev entries;
     * GetIDRevision returns null for an unknown ID.
     */
    protected Map<Long, String> IdRevisions = new TreeMap<Long, String>();
    protected float DefaultVDDVoltage = 0;
    /**
     * Float.MAX_VALUE means the device gave no limit. SetToolProperties clamps the requested tool
     * voltage only when both limits are known.
     */
    protected float VddMin = Float.MAX_VALUE;
    protected float VddMax = Float.MAX_VALUE;
    /**
     * Set when the device description has any hasvppfirst attribute, whatever its value;
     * SetToolProperties then honours the test-mode entry choice.
     */
    boolean HasVPPFirst = false;
    boolean HasRevisionId = false;
    boolean AllowsHighVoltageOnMCLR = false;
    /**
     * Device object kept after GetDeviceInfo for SetToolProperties and GetHeaderInfoTheNewWay,
     * which call it directly, so both need GetDeviceInfo to have run.
     */
    protected xPIC ExPIC;
    /**
     * Program range text for EE data, such as "f000-f0ff", set only when the device has EE data.
     */
    protected String EEDataMemRangeString = "";
    protected boolean HasDIAandDCI = false;
    protected boolean IsSlave = false;
    protected boolean IsMaster = false;
    protected boolean AlwaysPgmCfgs = false;
    /**
     * Entries that getWriteLockInfo returns as a copy. Two fixed entries are added when the device
     * has both test memory and write-inhibit memory.
     */
    protected ArrayList<BitInfo> writeLockEntries = new ArrayList<BitInfo>();
    boolean supportsSecureJTAG = false;
    
    /**
     * Opens the device description for DeviceName, through HeaderName when one is set, and walks
     * it region by region. It fills MemoryData slots and DDSInfo memory descriptors by index: 0
     * program, 1 EE or data flash, 2 user ID, 3 config, 4 test, 6 boot config, 7 aux, and 9 and 10
     * the second panel's program and config. It then reads device IDs, revisions, voltages, waits,
     * latches, config masks, pins and single-partition data, and sets the default selections.
     * Parser and anomaly failures become a major RIExceptions, and the device object is released
     * in every case.
     */
    protected void GetDeviceInfo() throws RIExceptions {
        xPIC pic = null;
        try {
            Device deviceInfo = assembly.GetPackDeviceInfo();
            String packName = (deviceInfo == null) ? null : deviceInfo.getPackName();
            String packVendor = (deviceInfo == null) ? null : deviceInfo.getPackVendor();
            String packVersion = (deviceInfo == null) ? null : deviceInfo.getPackVersion();

            // GetHeaderName must not return null here. When a header name is set, the factory
            // receives it as an extra lookup key.
            if(GetHeaderName().isEmpty()) {
                // If family doesn't know to look for a specific header directory, cast out normally (null) 
                // and let factory sort it out, like this:
                pic = (xPIC)xPICFactory.getInstance().get(DeviceName, packName, packVendor, packVersion);
            } else {
                // Otherwise,  we can use our knowledge to help it along
                pic = (xPIC)xPICFactory.getInstance().get(HeaderName, DeviceName, packName, packVendor, packVersion);
            }
            ExPIC = pic;
            xMemTraits MemT = pic.getMemTraits();
            // The sub-family stored here is what SetMemDataSelPgmEndAddr, FindICDType and the boot
            // and config branch below test.
            PicSubFamily = pic.getSubFamily();
            Pair<Long, Long> Range2 = null;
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
            Node node2 = null;
            int VersionIds[] = new int[8];
            int x = 0;
            HasFlashMem = false;
            HasDataFlashMem = false;
            float
                    TempFloat = 0;
            int Iters = 0;
            Iterator<ComponentMemory> MemIter = null;
            ComponentMemory PgmMem = null;
            ComponentMemory AuxMem = null;
            long AuxMemResetVectorSize = 0;
            Pair<Long, Long> MZRange = null;
            String RangeName = "";

            // Any ID-onto partition, such as "only", "first" or "second", marks the device as
            // supporting dual panel mode, which in turn makes GetConfigInfo flag the configs as
            // too large.
            if (!pic.getIDOntoPartition().isEmpty())
                SupportsDualPanelMode = true;

            Pair<Long, Long> DCIRange = null, DIARange = null;

            IsSlave = pic.isSlaveCore();
            IsMaster = pic.hasSlaveCores();

            if (pic.supportsSecureJTag())
                supportsSecureJTAG = true;

            // Must follow the dual panel test above, since GetBuildInfo looks at the checker only
            // when SupportsDualPanelMode is true. It must also precede range reading, which
            // branches on InDualPanelMode.
            GetBuildInfo();

            if (pic.getMemTraits().hasHWStack())
                HasStackMem = true;

            // Walks the program MemoryModel's components: the first becomes the main program part
            // and the second the aux part. The third's size minus one is taken as the aux reset
            // vector size, and later components are ignored. Skipped when no model was set or when
            // the aux code range ends at 0.
            if (PgmMemory != null && pic.getMainPartition().getAuxCodeRange().second != 0) {
                MemIter = PgmMemory.GetComponentMemories().iterator();
                while (MemIter.hasNext()) {
                    Iters++;
                    ComponentMemory Temp = MemIter.next();
                    if (Iters == 1)
                        PgmMem = Temp;
                    if (Iters == 2)
                        AuxMem = Temp;
                    if (Iters == 3)
                        AuxMemResetVectorSize = (Temp.Size() - 1);
                }
            }

            if (pic.getPower().hasHighVoltageMCLR())
                AllowsHighVoltageOnMCLR = true;

            // Range choice: dual panel mode uses the "first" partition; otherwise the "only"
            // partition, and failing that the main partition. A partition with SPI flash takes its
            // SPI range as program memory and keeps the instruction range in Range2 for the RAM
            // code space. The main partition may instead use a family-named region, and it records
            // DCI and DIA ranges for test memory.
            if (pic.getMainPartition().hasCode() || SupportsDualPanelMode) {
                // get Flash address range
                Pair<Long, Long> range;
                xMemoryPartition MP;
                if (InDualPanelMode) {
                    MP = (xMemoryPartition) pic.getIDOntoPartition().get("first");
                    range = MP.getInstRange();
                }
                else {
                    MP = (xMemoryPartition) pic.getIDOntoPartition().get("only");
                    if (MP != null) {
                        if (MP.hasSPIFlashMemory()) {
                            range = MP.getSPIFlashRange();
                            Range2 = MP.getInstRange();
                        }
                        else
                            range = MP.getInstRange();
                    } else {
                        MP = pic.getMainPartition();
                        if (MP != null && MP.hasSPIFlashMemory()) {
                            range = MP.getSPIFlashRange();
                            Range2 = MP.getInstRange();
                        }
                        else {
                            if (MP != null) {
                                // DCI and DIA ranges are kept only when both exist; the test
                                // memory step can later move RI_TEST onto them.
                                if (MP.hasDIA() && MP.hasDCI()) {
                                    HasDIAandDCI = true;
                                    DCIRange = MP.getDCIRange();
                                    DIARange = MP.getDIARange();
                                }
                                // A non-empty family range name must resolve to a region on the
                                // partition. An unresolved name throws a bare RIExceptions, which
                                // passes through the catch clauses below unchanged.
                                RangeName = RIFamily.GetInstRangeName();
                                if (!RangeName.isEmpty()) {
                                    range = GetIDOntoRegionRange(MP, RangeName);
                                    if (range == null) {
                                        throw new RIExceptions();
                                    }
                                } else
                                    range = pic.getMainPartition().getInstRange();
                            } else 
                                range = pic.getMainPartition().getInstRange();

                        }
                    }
                }
                // Ranges are end-exclusive. Example: (0x0, 0x8000) gives StartAddress 0x0 and
                // EndAddress 0x7FFF, and descriptor 0 gets the start cast to int.
                MemoryData[MemTypes.RI_PGM.ordinal()].StartAddress = range.first;
                OriginalPgmMemStartAddr = range.first;
                DDSInfo.SetMemDescAddr(0, (int) range.first.longValue());

                MemoryData[MemTypes.RI_PGM.ordinal()].EndAddress = range.second - 1;
                OriginalPgmMemEndAddr = range.second - 1;

                // get Flash properties
                MemoryData[MemTypes.RI_PGM.ordinal()].bytesPerWord = (byte) (PgmTraits.getWordSize());
                // Bytes per address is the word size divided by the address increment, using
                // integer division. Example: a 4-byte word with increment 2 gives 2, while a
                // 3-byte word with increment 2 gives 1.
                MemoryData[MemTypes.RI_PGM.ordinal()].bytesPerAddr = (byte) (PgmTraits.getWordSize() / PgmTraits.getAddrInc());
                MemoryData[MemTypes.RI_PGM.ordinal()].AddrInc = (int) PgmTraits.getAddrInc();
                // A family boundary of 0 means none was given and falls back to the device's
                // program latch count.
                MemoryData[MemTypes.RI_PGM.ordinal()].PgmBoundary = RIFamily.GetProgramBoundary();
                if (MemoryData[MemTypes.RI_PGM.ordinal()].PgmBoundary == 0) {
                    MemoryData[MemTypes.RI_PGM.ordinal()].PgmBoundary = (int) pic.getProgramming().getPgmLatches();
                }
                // Get the Flash Program size in bytes
                int Size = (int) ((MemoryData[MemTypes.RI_PGM.ordinal()].EndAddress + 1 - MemoryData[MemTypes.RI_PGM.ordinal()].StartAddress) * MemoryData[MemTypes.RI_PGM.ordinal()].bytesPerAddr);
                // Example: 0x0..0x7FFF at 2 bytes per address gives 0x8000 * 2 = 65536 bytes
                // before the family adjusts it for descriptor 0.
                DDSInfo.SetMemDescSize(0, RIFamily.GetActualMemByteSize(0, Size));

                // The blank value comes from the wordinit attribute on the general traits node,
                // else on the code traits node. The first two characters are dropped before
                // parsing as hex, so the attribute must carry a two-character prefix; for example
                // "0xFFFFFF" gives 0xFFFFFF. Without the attribute, BlankValue stays 0.
                String Val = GetNodeAttributeText("/PIC/ArchDef/MemTraits/", "edc:wordinit", pic);
                if (Val == null) {
                    Val = GetNodeAttributeText("/PIC/ArchDef/MemTraits/CodeMemTraits", "edc:wordinit", pic);
                }
                if (Val != null) {
                    MemoryData[MemTypes.RI_PGM.ordinal()].BlankValue = Long.parseLong(Val.substring(2), 16);
                }

                // Devices with SPI flash also get an instruction RAM code space built from the
                // instruction range, with boundary 1 and the program blank value.
                // SetProductionProgrammer(false) may later make it the program region.
                if (Range2 != null) {
                    range.first = Range2.first;
                    range.second = Range2.second;
                    MemoryData[MemTypes.RI_IMOLA_RAM_CODESPACE.ordinal()].StartAddress = range.first;
                    MemoryData[MemTypes.RI_IMOLA_RAM_CODESPACE.ordinal()].EndAddress = range.second - 1;
                    MemoryData[MemTypes.RI_IMOLA_RAM_CODESPACE.ordinal()].bytesPerWord = (byte) (PgmTraits.getWordSize());
                    MemoryData[MemTypes.RI_IMOLA_RAM_CODESPACE.ordinal()].bytesPerAddr = (byte) (PgmTraits.getWordSize() / PgmTraits.getAddrInc());
                    MemoryData[MemTypes.RI_IMOLA_RAM_CODESPACE.ordinal()].AddrInc = (int) PgmTraits.getAddrInc();
                    MemoryData[MemTypes.RI_IMOLA_RAM_CODESPACE.ordinal()].PgmBoundary = 1;
                    MemoryData[MemTypes.RI_IMOLA_RAM_CODESPACE.ordinal()].BlankValue = MemoryData[MemTypes.RI_PGM.ordinal()].BlankValue;
                }

                // Aux memory gets descriptor 7 and an inclusive end of base + size / bytesPerAddr
                // + resetVectorSize - 1. Example: base 0x800000, 0x1000 bytes, 2 bytes per address
                // and reset size 3 give 0x800802, and descriptor 7 gets size 0x1003.
                if (AuxMem != null) {
                    long BaseAddr = AuxMem.BaseAddress();

                    DDSInfo.SetMemDescAddr(7, (int) BaseAddr);
                    long Bytes = MemoryData[MemTypes.RI_PGM.ordinal()].bytesPerAddr;

                    MemoryData[MemTypes.RI_AUX.ordinal()].StartAddress = BaseAddr;
                    MemoryData[MemTypes.RI_AUX.ordinal()].EndAddress = BaseAddr + AuxMem.Size() / Bytes + AuxMemResetVectorSize - 1;
                    DDSInfo.SetMemDescSize(7, (int) (AuxMem.Size() + AuxMemResetVectorSize));

                    BaseAddr = MemoryData[MemTypes.RI_PGM.ordinal()].StartAddress;
                    // Program memory is then shortened to the first component only, start + size /
                    // bytesPerAddr - 1, which replaces both the working end and the original end.
                    // PgmMem is set whenever AuxMem is, since the first component is taken before
                    // the second.
                    OriginalPgmMemEndAddr = BaseAddr + (PgmMem.Size() / Bytes) - 1;
                    MemoryData[MemTypes.RI_PGM.ordinal()].EndAddress = OriginalPgmMemEndAddr;
                    MemoryData[MemTypes.RI_AUX.ordinal()].PgmBoundary = MemoryData[MemTypes.RI_PGM.ordinal()].PgmBoundary;
                    Size = (int) ((MemoryData[MemTypes.RI_PGM.ordinal()].EndAddress + 1 - MemoryData[MemTypes.RI_PGM.ordinal()].StartAddress) * MemoryData[MemTypes.RI_PGM.ordinal()].bytesPerAddr);
                    DDSInfo.SetMemDescSize(0, RIFamily.GetActualMemByteSize(0, Size));
                    MemoryData[MemTypes.RI_AUX.ordinal()].bytesPerAddr = MemoryData[MemTypes.RI_PGM.ordinal()].bytesPerAddr;
                    MemoryData[MemTypes.RI_AUX.ordinal()].bytesPerWord = MemoryData[MemTypes.RI_PGM.ordinal()].bytesPerWord;
                }

                // The second panel repeats the program setup on the "second" partition, filling
                // RI_PGM2 and descriptor 9 and sharing the blank value of RI_PGM.
                if (InDualPanelMode) {
                    MP = (xMemoryPartition) pic.getIDOntoPartition().get("second");
                    range = MP.getInstRange();
                    MemoryData[MemTypes.RI_PGM2.ordinal()].StartAddress = range.first;
                    DDSInfo.SetMemDescAddr(9, (int) range.first.longValue());

                    MemoryData[MemTypes.RI_PGM2.ordinal()].EndAddress = range.second - 1;

                    // get Flash properties
                    MemoryData[MemTypes.RI_PGM2.ordinal()].bytesPerWord = (byte) (PgmTraits.getWordSize());
                    MemoryData[MemTypes.RI_PGM2.ordinal()].bytesPerAddr = (byte) (PgmTraits.getWordSize() / PgmTraits.getAddrInc());
                    MemoryData[MemTypes.RI_PGM2.ordinal()].AddrInc = (int) PgmTraits.getAddrInc();
                    MemoryData[MemTypes.RI_PGM2.ordinal()].PgmBoundary = RIFamily.GetProgramBoundary();
                    if (MemoryData[MemTypes.RI_PGM2.ordinal()].PgmBoundary == 0) {
                        MemoryData[MemTypes.RI_PGM2.ordinal()].PgmBoundary = (int) pic.getProgramming().getPgmLatches();
                    }

                    // Get the Flash Program size
                    Size = (int) ((MemoryData[MemTypes.RI_PGM2.ordinal()].EndAddress + 1 - MemoryData[MemTypes.RI_PGM2.ordinal()].StartAddress) * MemoryData[MemTypes.RI_PGM2.ordinal()].bytesPerAddr);
                    DDSInfo.SetMemDescSize(9, RIFamily.GetActualMemByteSize(0, Size));
                    MemoryData[MemTypes.RI_PGM2.ordinal()].BlankValue = MemoryData[MemTypes.RI_PGM.ordinal()].BlankValue;
                }
            }

            // EE data, flash data and data flash all write into the RI_EE slot and descriptor 1,
            // so when more than one exists the later block wins. HasFlashMem and HasDataFlashMem
            // record which one did, for the wait, latch and property choices later.
            if (pic.getMainPartition().hasEEData() && EETraits != null) {
                Pair<Long, Long> range = pic.getMainPartition().getMagicEEDataRange();
                MemoryData[MemTypes.RI_EE.ordinal()].StartAddress = range.first;
                DDSInfo.SetMemDescAddr(1, (int) range.first.longValue());

                MemoryData[MemTypes.RI_EE.ordinal()].EndAddress = range.second - 1;

                // get EE data properties
                MemoryData[MemTypes.RI_EE.ordinal()].bytesPerAddr = (byte) (EETraits.getWordSize() / EETraits.getAddrInc());

                // Get the EE data size
                int Size = (int) ((MemoryData[MemTypes.RI_EE.ordinal()].EndAddress + 1 - MemoryData[MemTypes.RI_EE.ordinal()].StartAddress) * MemoryData[MemTypes.RI_EE.ordinal()].bytesPerAddr);
                DDSInfo.SetMemDescSize(1, Size);
                // Example: EE range (0xF000, 0xF100) gives "f000-f0ff", an inclusive lower-case
                // hex range.
                EEDataMemRangeString = String.format("%x-%x", range.first, range.second - 1);

            }

            // get data flash parameters if any
            if (pic.getMainPartition().hasFlashData() && FlashTraits != null) {
                Pair<Long, Long> range = pic.getMainPartition().getFlashDataRange();
                MemoryData[MemTypes.RI_EE.ordinal()].StartAddress = range.first;
                MemoryData[MemTypes.RI_EE.ordinal()].EndAddress = range.second - 1;
                MemoryData[MemTypes.RI_EE.ordinal()].bytesPerAddr = (byte) (FlashTraits.getWordSize() / FlashTraits.getAddrInc());
                int Size = (int) ((MemoryData[MemTypes.RI_EE.ordinal()].EndAddress + 1 - MemoryData[MemTypes.RI_EE.ordinal()].StartAddress) * MemoryData[MemTypes.RI_EE.ordinal()].bytesPerAddr);
                DDSInfo.SetMemDescSize(1, Size);
                DDSInfo.SetMemDescAddr(1, (int) MemoryData[MemTypes.RI_EE.ordinal()].StartAddress);
                HasFlashMem = true;
            }

            xMemoryPartition xmp = pic.getMainPartition();
            if (xmp != null && xmp.hasDataFlashSpace() && DataFlashTraits != null) {
                Pair<Long, Long> range = xmp.getDataFlashSpaceRange();
                MemoryData[MemTypes.RI_EE.ordinal()].StartAddress = range.first;
                MemoryData[MemTypes.RI_EE.ordinal()].EndAddress = range.second - 1;
                MemoryData[MemTypes.RI_EE.ordinal()].bytesPerAddr = (byte) (DataFlashTraits.getWordSize() / DataFlashTraits.getAddrInc());
                int Size = (int) ((MemoryData[MemTypes.RI_EE.ordinal()].EndAddress + 1 - MemoryData[MemTypes.RI_EE.ordinal()].StartAddress) * MemoryData[MemTypes.RI_EE.ordinal()].bytesPerAddr);
                DDSInfo.SetMemDescSize(1, Size);
                DDSInfo.SetMemDescAddr(1, (int) MemoryData[MemTypes.RI_EE.ordinal()].StartAddress);
                HasDataFlashMem = true;
            }

            // get User ID Parameters
            Pair<Long, Long> range = null;
            // User ID memory comes from the main partition when its traits exist. Otherwise user
            // OTP memory is used with its own traits and UserIDIsOTP is set, which
            // SetToolProperties uses to pick the programuserotp key.
            if (pic.getMainPartition().hasUserID() && UserIDTraits != null) {
                range = pic.getMainPartition().getUserIDRange();
            } else if (xmp.hasUserOTP()) {
                range = xmp.getUserOTPRange();
                UserIDIsOTP = true;
                UserIDTraits = UserOTPTraits;
            }
            if (range != null && UserIDTraits != null) {
                MemoryData[MemTypes.RI_USERID.ordinal()].StartAddress = range.first;
                DDSInfo.SetMemDescAddr(2, (int) range.first.longValue());
                MemoryData[MemTypes.RI_USERID.ordinal()].EndAddress = range.second - 1;
                MemoryData[MemTypes.RI_USERID.ordinal()].bytesPerAddr = (byte) (UserIDTraits.getWordSize() / UserIDTraits.getAddrInc());
                int Size = (int) ((MemoryData[MemTypes.RI_USERID.ordinal()].EndAddress + 1 - MemoryData[MemTypes.RI_USERID.ordinal()].StartAddress) * MemoryData[MemTypes.RI_USERID.ordinal()].bytesPerAddr);
                DDSInfo.SetMemDescSize(2, Size);
            }

            // One sub-family reads its boot and config regions from named ID-onto regions instead;
            // every other device uses the boot config and DCR ranges below.
            if (pic.getSubFamily() == FamilyDefinitions.SubFamily.PIC32MZ) {
                GetPIC32MZBootAndConfigData(pic, CFGTraits);
            } else {
                // get Boot Config Parameters
                if (pic.getMainPartition().hasBootConfig()) {
                    range = pic.getMainPartition().getBootConfigRange();
                    MemoryData[MemTypes.RI_BTCFG.ordinal()].StartAddress = range.first;
                    DDSInfo.SetMemDescAddr(6, (int) range.first.longValue());

                    MemoryData[MemTypes.RI_BTCFG.ordinal()].EndAddress = range.second - 1;
                    MemoryData[MemTypes.RI_BTCFG.ordinal()].bytesPerAddr = MemoryData[MemTypes.RI_PGM.ordinal()].bytesPerAddr;
                    MemoryData[MemTypes.RI_BTCFG.ordinal()].BlankValue = MemoryData[MemTypes.RI_PGM.ordinal()].BlankValue;
                    int Size = (int) ((MemoryData[MemTypes.RI_BTCFG.ordinal()].EndAddress + 1 - MemoryData[MemTypes.RI_BTCFG.ordinal()].StartAddress) * MemoryData[MemTypes.RI_BTCFG.ordinal()].bytesPerAddr);
                    DDSInfo.SetMemDescSize(6, Size);

                    try {
                        // The boot config boundary takes the device's boot config latch count,
                        // falling back to the program boundary when that count is 0 or reading it
                        // throws.
                        if (pic.getProgramming().getBootCfgLatches() == 0) {
                            MemoryData[MemTypes.RI_BTCFG.ordinal()].PgmBoundary = MemoryData[MemTypes.RI_PGM.ordinal()].PgmBoundary;
                        } else {
                            MemoryData[MemTypes.RI_BTCFG.ordinal()].PgmBoundary = (int) pic.getProgramming().getBootCfgLatches();
                        }
                    } catch (Exception BEx) {
                        MemoryData[MemTypes.RI_BTCFG.ordinal()].PgmBoundary = MemoryData[MemTypes.RI_PGM.ordinal()].PgmBoundary;
                    }
                }

                // get configuration fuse parameters
                if (pic.getMainPartition().hasDCR() && CFGTraits != null) {
                    xMemoryPartition MP;
                    // The config range follows the same partition choice as program memory:
                    // "first" in dual panel mode, else "only", else the main partition.
                    if (InDualPanelMode)
                        MP = (xMemoryPartition) pic.getIDOntoPartition().get("first");
                    else
                        MP = (xMemoryPartition) pic.getIDOntoPartition().get("only");
                    if (MP != null)
                        range = MP.getDCRRange();
                    else
                        range = pic.getMainPartition().getDCRRange();
                    MemoryData[MemTypes.RI_CFG.ordinal()].StartAddress = range.first;
                    DDSInfo.SetMemDescAddr(3, (int) range.first.longValue());

                    MemoryData[MemTypes.RI_CFG.ordinal()].EndAddress = range.second - 1;
                    MemoryData[MemTypes.RI_CFG.ordinal()].bytesPerWord = (byte) (CFGTraits.getWordSize());
                    MemoryData[MemTypes.RI_CFG.ordinal()].bytesPerAddr = (byte) (CFGTraits.getWordSize() / CFGTraits.getAddrInc());
                    MemoryData[MemTypes.RI_CFG.ordinal()].AddrInc = (int) CFGTraits.getAddrInc();
                    int Size = (int) ((MemoryData[MemTypes.RI_CFG.ordinal()].EndAddress + 1 - MemoryData[MemTypes.RI_CFG.ordinal()].StartAddress) * MemoryData[MemTypes.RI_CFG.ordinal()].bytesPerAddr);
                    DDSInfo.SetMemDescSize(3, Size);

                    // In dual panel mode the "second" partition's DCR range fills RI_CFG2 and
                    // descriptor 10, which ExtractCfgFieldInfo uses for the offsets of
                    // second-panel fields.
                    if (InDualPanelMode) {
                        MP = (xMemoryPartition) pic.getIDOntoPartition().get("second");
                        range = MP.getDCRRange();
                        MemoryData[MemTypes.RI_CFG2.ordinal()].StartAddress = range.first;
                        DDSInfo.SetMemDescAddr(10, (int) range.first.longValue());

                        MemoryData[MemTypes.RI_CFG2.ordinal()].EndAddress = range.second - 1;
                        MemoryData[MemTypes.RI_CFG2.ordinal()].bytesPerAddr = (byte) (CFGTraits.getWordSize() / CFGTraits.getAddrInc());
                        MemoryData[MemTypes.RI_CFG2.ordinal()].AddrInc = (int) CFGTraits.getAddrInc();
                        Size = (int) ((MemoryData[MemTypes.RI_CFG2.ordinal()].EndAddress + 1 - MemoryData[MemTypes.RI_CFG2.ordinal()].StartAddress) * MemoryData[MemTypes.RI_CFG2.ordinal()].bytesPerAddr);
                        DDSInfo.SetMemDescSize(10, Size);
                    }

                }
            }

            // Add test memory parameters
            if (pic.getMainPartition().hasTestMemory() && TestTraits != null) {
                // Test memory gets its full range as the selected range, while its MemSelected4Pgm
                // flag is left to SetToolProperties. When the device also has write-inhibit
                // memory, two fixed address and value entries are added to writeLockEntries inside
                // this branch, so devices without test memory never get them.
                range = pic.getMainPartition().getTestRange();
                MemoryData[MemTypes.RI_TEST.ordinal()].StartAddress = range.first;
                DDSInfo.SetMemDescAddr(4, (int) range.first.longValue());

                MemoryData[MemTypes.RI_TEST.ordinal()].EndAddress = range.second - 1;
                MemoryData[MemTypes.RI_TEST.ordinal()].bytesPerWord = (byte) (TestTraits.getWordSize());
                MemoryData[MemTypes.RI_TEST.ordinal()].bytesPerAddr = (byte) (TestTraits.getWordSize() / TestTraits.getAddrInc());
                MemoryData[MemTypes.RI_TEST.ordinal()].SelectedPgmStartAddress = MemoryData[MemTypes.RI_TEST.ordinal()].StartAddress;
                MemoryData[MemTypes.RI_TEST.ordinal()].SelectedPgmEndAddress = MemoryData[MemTypes.RI_TEST.ordinal()].EndAddress;
                int Size = (int) ((MemoryData[MemTypes.RI_TEST.ordinal()].EndAddress + 1 - MemoryData[MemTypes.RI_TEST.ordinal()].StartAddress) * MemoryData[MemTypes.RI_TEST.ordinal()].bytesPerAddr);
                DDSInfo.SetMemDescSize(4, Size);

                // See if we should make the test address DCI - DIA and shift the test memory to this area.
                if (HasDIAandDCI && RIFamily.MakeTestMemDCIDIAMem()) {
                    // Figure out which area comes first, DCI or DIA
                    long DStart = DCIRange.first, DEnd = DCIRange.second;
                    // Combines DCI and DIA starting from the DCI range: a DIA range that starts
                    // lower supplies the start, and otherwise it supplies the end. Example: DCI
                    // (0x1000, 0x1100) and DIA (0x1100, 0x1200) give StartAddress 0x1000 and
                    // EndAddress 0x1200.
                    if (DIARange.first < DStart) {
                        DStart = DIARange.first;
                    } else {
                        DEnd = DIARange.second;
                    }
                    MemoryData[MemTypes.RI_TEST.ordinal()].StartAddress = DStart;
                    DDSInfo.SetMemDescAddr(4, (int) DStart);

                    MemoryData[MemTypes.RI_TEST.ordinal()].EndAddress = DEnd;
                    MemoryData[MemTypes.RI_TEST.ordinal()].SelectedPgmStartAddress = MemoryData[MemTypes.RI_TEST.ordinal()].StartAddress;
                    MemoryData[MemTypes.RI_TEST.ordinal()].SelectedPgmEndAddress = MemoryData[MemTypes.RI_TEST.ordinal()].EndAddress;
                    Size = (int) ((MemoryData[MemTypes.RI_TEST.ordinal()].EndAddress + 1 - MemoryData[MemTypes.RI_TEST.ordinal()].StartAddress) * MemoryData[MemTypes.RI_TEST.ordinal()].bytesPerAddr);
                    DDSInfo.SetMemDescSize(4, Size);
                }

                // Add the write inhibit lock entries for FLASH and configuration.
                if (xmp.hasICSPWriteInhibitMemory()) {
                    // The user lock writes of FLASH.
                    writeLockEntries.add(new BitInfo(0x00801034L, -1, 0x6D63));
                    // The user lock writes of CONFIGURATION.
                    writeLockEntries.add(new BitInfo(0x00801038L, -1, 0x6870));
                }
            }

            // Only the file-register word size is recorded; the shadow register loop below reads
            // it.
            if ((pic.getMainPartition().hasGPR() || pic.getMainPartition().hasDPR() || pic.getMainPartition().hasSFR()) && GPRTraits != null) {
                MemoryData[MemTypes.RI_FILE.ordinal()].bytesPerWord = (byte) (GPRTraits.getWordSize());
            }

            if (pic.getMainPartition().hasNMMR() && NMMRTraits != null) {
                MemoryData[MemTypes.RI_NMMR.ordinal()].bytesPerWord = (byte) (NMMRTraits.getWordSize());
            }

            // Emulation registers record just a start address and word size here; GetHeaderXMLData
            // may later replace the start and set the end.
            if (pic.getMainPartition().hasEmulationRegs()) {
                range = pic.getMainPartition().getEmulationRegsRange();
                MemoryData[MemTypes.RI_EMUL.ordinal()].StartAddress = range.first;
                MemoryData[MemTypes.RI_EMUL.ordinal()].bytesPerWord = (byte) (EmulTraits.getWordSize());
            }

            // Get device serial number range.
            if (xmp.hasUniqueID()) {
                // Unique ID memory, when present, becomes the RI_CAL range and marks a serial
                // number. Otherwise calibration memory goes into the descriptor only, sized as
                // (end - start) * program bytesPerAddr with the end still exclusive.
                range = xmp.getUniqueIDRange();
                MemoryData[MemTypes.RI_CAL.ordinal()].StartAddress = range.first;
                MemoryData[MemTypes.RI_CAL.ordinal()].EndAddress = range.second - 1;
                HasSerialNum = true;
            } else // Get calibration memory range.
                if (pic.getMainPartition().hasCalibrationMemory()) {
                    range = pic.getMainPartition().getCalibrationRange();
                    DDSInfo.SetCalibrationAddr((int) range.first.longValue());
                    int Size = (int) ((range.second - range.first) * MemoryData[MemTypes.RI_PGM.ordinal()].bytesPerAddr);
                    DDSInfo.SetCalibrationSize(Size);
                }
            // Fill up the shadow reg to reg information.
            // For parts with no NMMR, this is an empty set.
            for (Map.Entry<Long, SFR> entry : pic.getMainPartition().getRegisterMap().getShadowSFRsByAddress().entrySet()) {
                // For each shadow SFR, keyed by the address it mirrors, a BitInfo describes the
                // visibility bit and a MemoryTransfer maps the NMMR id range onto that address. An
                // empty register map adds no entries.
                BitInfo BI;
                int BytesPerAddr = MemoryData[MemTypes.RI_FILE.ordinal()].bytesPerAddr;
                int BytesPerWord = MemoryData[MemTypes.RI_FILE.ordinal()].bytesPerWord;
                // First, let's setup the structure that tells us about the activator reg
                // Of shadow registers.
                long ToAddr = entry.getKey();
                SFR Reg = entry.getValue();
                long ShadowBitAddr = Reg.getVisibilityAddr();
                long Mask = Reg.getVisibilityMask();
                long SetVal = Reg.getVisibilityValue();

                // Setup the BitInfo
                BI = new BitInfo(ShadowBitAddr, (int) Mask, (int) SetVal);
                if (!ShadowBits.containsKey(ShadowBitAddr)) {
                    ShadowBits.put(ShadowBitAddr, BI);
                }

                long FromAddr = Reg.getNMMRID();
                // Example: a 2-byte word at 1 byte per address gives an NMMR range of
                // From..From+1.
                long EndAddr = FromAddr + (BytesPerWord / BytesPerAddr) - 1;

                // Setup a MI to encode this shadow reg to reg information.
                ShadowRegRemaps.add(new MemoryTransfer(NMMR.class, FromAddr, EndAddr, ToAddr, BytesPerAddr, 4));
            }

            // get the device and version ids
            DDSInfo.SetDevIDValue((int) pic.getMainPartition().getDeviceIDValue());
            // Device ID address, value and mask come straight from the main partition.
            DDSInfo.SetDevIdAddress((int) pic.getMainPartition().getDeviceIDRange().first.longValue());
            DDSInfo.SetDevIdMask((int) pic.getMainPartition().getDeviceIDMask());

            // Read through XMLs to figure out the revisions of the device.
            node2 = pic.walk(pic.getDoc(), "/PIC/PhysicalSpace/DeviceIDSector/");
            // Revision lookup: each DEVIDToRev child under the physical-space device ID sector
            // maps its value, hex with or without a "0x" prefix, to its revlist text. Entries with
            // unparsable values are skipped silently.
            if (node2 != null) {
                NodeList nodes = node2.getChildNodes();
                if (nodes != null) {
                    String NodeStr, NodeStr2;
                    long tempL;
                    XMLHelpers xmh = new XMLHelpers();

                    for (int i = 0; i < nodes.getLength(); i++) {
                        node2 = nodes.item(i);
                        if (node2.getNodeName().equals("edc:DEVIDToRev")) {
                            NodeStr = xmh.GetNodeAttributeText(node2, "edc:revlist");
                            if (NodeStr != null) {
                                NodeStr2 = xmh.GetNodeAttributeText(node2, "edc:value");
                                if (NodeStr2 != null) {
                                    try {
                                        if (NodeStr2.startsWith("0x")) {
                                            tempL = Long.parseLong(NodeStr2.substring(2), 16);
                                        } else {
                                            tempL = Long.parseLong(NodeStr2, 16);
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
            // See if we have revision ID's:
            String Val = GetNodeAttributeText("/PIC/ProgramSpace/RevisionIDSector/", "edc:beginaddr", pic);
            // A begin address on the revision ID sector sets HasRevisionId and bit 0x08 of
            // DevSpecificFlags, the same bit the header path sets for hasrevid.
            if (Val != null) {
                HasRevisionId = true;
                DDSInfo.memGeneric.DevSpecificFlags |= 0x08;
            }

            // Read through The XMls to figure out the version IDs on this device.
            node2 = pic.walk(pic.getDoc(), "/PIC/ProgramSpace/DeviceIDSector/");
            // Collects up to eight DEVIDToRev values from the program-space device ID sector. The
            // counter x also gates the descriptor update, so nothing is sent when no value parses.
            // Each value must carry a two-character prefix before its hex digits.
            if (node2 != null) {
                NodeList nodes = node2.getChildNodes();
                if (nodes != null) {
                    String NodeStr;
                    XMLHelpers xmh = new XMLHelpers();
                    for (int i = 0; i < nodes.getLength(); i++) {
                        if (x >= 8) {
                            break;
                        }
                        node2 = nodes.item(i);
                        if (node2.getNodeName().equals("edc:DEVIDToRev")) {
                            NodeStr = xmh.GetNodeAttributeText(node2, "edc:value");
                            if (NodeStr != null) {
                                try {
                                    VersionIds[x++] = Integer.parseInt(NodeStr.substring(2), 16);
                                } catch (Exception e) {
                                }
                            }
                        }
                    }
                    if (x > 0) {
                        DDSInfo.SetDevIdVersionIds(VersionIds);
                    }
                }
            }

            Val = GetNodeAttributeText("/PIC/Power/", "edc:hashighvoltagemclr", pic);
            if (Val != null) {
                if (Val.equalsIgnoreCase("true")) {
                    SupportsHighVoltageMclr = true;
                } else {
                    SupportsHighVoltageMclr = false;
                }
            } else {
                SupportsHighVoltageMclr = false;
            }

            // Get ICSP power supply min (V)
            Val = GetNodeAttributeText("/PIC/Power/VDD/", "edc:minvoltage", pic);
            if (Val != null) {
                // Voltages are stored as counts of 125 mV: 3.3 V gives 3300 / 125 = 26.4, narrowed
                // to 26. The float narrows through int to byte, so values of 16 V and above wrap;
                // for example 128 becomes -128.
                DDSInfo.SetVDDVoltageMin((byte) ((Float.parseFloat(Val) * 1000) / 125));
                VddMin = Float.parseFloat(Val);
            }

            Val = GetNodeAttributeText("/PIC/Power/VDD/", "edc:mindefaultvoltage", pic);
            if (Val != null) {
                DDSInfo.SetVDDMinDefVoltage((byte) ((Float.parseFloat(Val) * 1000) / 125));
            }

            // Get ICSP power supply max (V)
            Val = GetNodeAttributeText("/PIC/Power/VDD/", "edc:maxvoltage", pic);
            if (Val != null) {
                DDSInfo.SetVDDVoltageMax((byte) ((Float.parseFloat(Val) * 1000) / 125));
                VddMax = Float.parseFloat(Val);
            }

            // Get Default VDD voltage (maxdefaultvoltage is the highest number)
            Val = GetNodeAttributeText("/PIC/Power/VDD/", "edc:maxdefaultvoltage", pic);
            if (Val != null) {
                DDSInfo.SetVDDMaxDefVoltage((byte) ((Float.parseFloat(Val) * 1000) / 125));
                DefaultVDDVoltage = Float.parseFloat(Val);
            }

            // Get ICSP power default voltage (nominal - what it uses)
            Val = GetNodeAttributeText("/PIC/Power/VDD/", "edc:nominalvoltage", pic);
            if (Val != null) {
                DDSInfo.SetVDDVoltageDef((byte) ((Float.parseFloat(Val) * 1000) / 125));
            }

            // Get VPP min voltage
            Val = GetNodeAttributeText("/PIC/Power/VPP/", "edc:minvoltage", pic);
            if (Val != null) {
                DDSInfo.SetVPPVoltageMin((byte) ((Float.parseFloat(Val) * 1000) / 125));
            }
            // Get VPP max voltage
            Val = GetNodeAttributeText("/PIC/Power/VPP/", "edc:maxvoltage", pic);
            if (Val != null) {
                DDSInfo.SetVPPVoltageMax((byte) ((Float.parseFloat(Val) * 1000) / 125));
            }

            // Get VPP default voltage - if >= 5V this is a high voltage part
            Val = GetNodeAttributeText("/PIC/Power/VPP/", "edc:defaultvoltage", pic);
            // A default VPP of 5.0 V or more marks a high-voltage part; an absent attribute leaves
            // the previous value.
            if (Val != null) {
                TempFloat = Float.parseFloat(Val);
                DDSInfo.SetVPPVoltageDef((byte) ((Float.parseFloat(Val) * 1000) / 125));
                if (TempFloat < 5.00) {
                    HighVoltagePart = false;
                } else {
                    HighVoltagePart = true;
                }
            }

            Val = GetNodeAttributeText("/PIC/Breakpoints/", "edc:hwbpcount", pic);
            if (Val != null) {
                // The breakpoint count is read as hex when it contains "0x", with the prefix
                // expected at the start, and as decimal otherwise. When the attribute is absent,
                // the default of 1 stays.
                if (Val.contains("0x")) {
                    NumHWBps = (int) Long.parseLong(Val.substring(2), 16);
                } else {
                    NumHWBps = (int) Long.parseLong(Val);
                }
            }
            // Get Processor Id
            Val = GetNodeAttributeText("/PIC", "edc:procid", pic);
            if (Val != null) {
                // The processor ID must have a two-character prefix; its hex value is narrowed to
                // short.
                DDSInfo.ProcId = (short) Integer.parseInt(Val.substring(2), 16);
            }

            // See if we are page erase:
            Val = GetNodeAttributeText("/PIC/Programming", "edc:panelsize", pic);
            int TempPanel;

            if (Val != null) {
                // Panel size strings of up to two characters are decimal, and longer ones are hex
                // after a two-character prefix. Example: "0x400" gives 1024, and with a program
                // end of 0x7FFF the panel number is 32767 / 1024 = 31. A size of 0, or no
                // attribute, gives one panel.
                if (Val.length() <= 2) {
                    TempPanel = Short.parseShort(Val);
                } else {
                    TempPanel = Integer.parseInt(Val.substring(2), 16);
                }

                DDSInfo.memGeneric.PanelSize = (short) TempPanel;
                if (DDSInfo.memGeneric.PanelSize != 0) {
                    DDSInfo.memGeneric.PanelNumber = (short) (GetMemDataEndAddr(RIDataInterface.MemTypes.RI_PGM) / TempPanel);
                } else {
                    DDSInfo.memGeneric.PanelNumber = 1;
                }
            } else {
                DDSInfo.memGeneric.PanelSize = 0;
                DDSInfo.memGeneric.PanelNumber = 1;
            }

            // Get the LVP Threashold voltage
            Val = GetNodeAttributeText("/PIC/Programming", "edc:lvpthresh", pic);
            // The LVP threshold defaults to 0 and uses the same 125 mV counts as the voltages
            // above.
            DDSInfo.voltages.LvThresh = 0;
            if (Val != null) {
                DDSInfo.voltages.LvThresh = (byte) ((Float.parseFloat(Val) * 1000) / 125);
            }

            // Get Erase algo
            Val = GetNodeAttributeText("/PIC/Programming", "edc:erasealgo", pic);
            DDSInfo.memGeneric.EraseAlg = 0;
            if (Val != null) {
                // The erase algorithm is parsed as hex without a prefix, so "10" becomes 16.
                DDSInfo.memGeneric.EraseAlg = Short.parseShort(Val, 16);
            }

            Programming pgming = pic.getProgramming();

            if (pgming != null) {
                DDSInfo.waitTimes.PGMWAIT = (short) pgming.getPgmWait();
                DDSInfo.waitTimes.LVPGMWAIT = (short) pgming.getLvPgmWait();
                // Flash-data devices take the flash data wait and latch values in place of the EE
                // values; the choice follows HasFlashMem as set above.
                if (HasFlashMem) {
                    DDSInfo.waitTimes.EEDATAWAIT = (short) pgming.getFlashDataWait();
                } else {
                    DDSInfo.waitTimes.EEDATAWAIT = (short) pgming.getEedataWait();
                }
                DDSInfo.waitTimes.CFGWAIT = (short) pgming.getCfgWait();
                DDSInfo.waitTimes.IDWAIT = (short) pgming.getUseridWait();
                DDSInfo.waitTimes.ERASEWAIT = (short) pgming.getEraseWait();
                DDSInfo.waitTimes.LVERASEWAIT = (short) pgming.getLvErase();

                DDSInfo.latches.PgmMem = (byte) pgming.getPgmLatches();
                if (HasFlashMem) {
                    DDSInfo.latches.DataMem = (byte) pgming.getFlashDataLatches();
                } else {
                    DDSInfo.latches.DataMem = (byte) pgming.getEedataLatches();
                }
                DDSInfo.latches.CfgMem = (byte) pgming.getCfgLatches();
                DDSInfo.latches.Userid = (byte) pgming.getUseridLatches();
                DDSInfo.latches.RowErase = (byte) pgming.getEraseLatches();
                // The erase latch count may need more than one byte: 0x140 stores 0x40 in RowErase
                // and 0x01 in RowEraseHighByte.
                DDSInfo.memGeneric.LatchesHighByte.RowEraseHighByte = (byte) ((pgming.getEraseLatches() >>> 8) & 0xFF);
            }

            // Set the tool power supply voltage attribute (defaults to default VDD voltage in the
            // XML file.
            ToolPowerLevel = DefaultVDDVoltage;

            // See if the high VDD is a max suggestion, rather than
            // max capability.  If so, set that flag.
            Val = GetNodeAttributeText("/PIC/Power/VDD/", "edc:maxvoltageissuggestion", pic);
            // Only the exact text "true" sets bit 0x0001, while hasrowerasecmd below accepts any
            // case for bit 0x04.
            if (Val != null) {
                if (Val.equals("true")) {
                    DDSInfo.memGeneric.DevSpecificFlags |= 0x0001;
                }
            }

            // See if we want to do a VPP First for this part:
            Val = GetNodeAttributeText("/PIC/Programming", "edc:hasvppfirst", pic);
            // Presence alone enables the VPP-first option, whatever the attribute text.
            if (Val != null) {
                HasVPPFirst = true;
            }

            // See if we use the row erase command for this part:
            Val = GetNodeAttributeText("/PIC/Programming", "edc:hasrowerasecmd", pic);
            if (Val != null) {
                if (Val.equalsIgnoreCase("true")) {
                    DDSInfo.memGeneric.DevSpecificFlags |= 0x04;
                }
            }

            // Get configuration fuse mask and write mask
            GetConfigInfo(pic);

            // Slave debug bits: only the first entry is used. Descriptor 12 receives its address
            // and mask, and descriptor 13 receives the inverted value inside the mask. Example:
            // mask 0x8000 with value 0x8000 gives 0, and with value 0 gives 0x8000. A non-null
            // list, even an empty one, turns on AlwaysPgmCfgs.
            ConfigBitsCheckerInterface CfgChkr = assembly.getLookup().lookup(ConfigBitsCheckerInterface.class);
            if (CfgChkr != null) {
                ArrayList<ConfigFieldInfo> CFIs;
                CFIs = CfgChkr.GetSlaveDebugBitInfo();
                if (CFIs != null) {
                    AlwaysPgmCfgs = true;
                    // Only the first entry is used.
                    for (ConfigFieldInfo CFI : CFIs) {
                        int M = (int) CFI.Mask;
                        int V = (int) CFI.Val;
                        V ^= 0xFFFFFFFF;
                        V &= M;
                        DDSInfo.SetMemDescAddr(12, (int) CFI.Addr);
                        DDSInfo.SetMemDescSize(12, (int) CFI.Mask);
                        DDSInfo.SetMemDescAddr(13, V);
                        break;
                    }
                }
            }

            // Default selections: program and config memory are marked for programming over their
            // full ranges. EE, user ID, boot config and aux get full selected ranges when present,
            // but their selection flags are left for SetToolProperties.
            MemoryData[MemTypes.RI_PGM.ordinal()].SelectedPgmStartAddress = MemoryData[MemTypes.RI_PGM.ordinal()].StartAddress;
            MemoryData[MemTypes.RI_PGM.ordinal()].SelectedPgmEndAddress = MemoryData[MemTypes.RI_PGM.ordinal()].EndAddress;
            MemoryData[MemTypes.RI_PGM.ordinal()].MemSelected4Pgm = true;

            MemoryData[MemTypes.RI_CFG.ordinal()].SelectedPgmStartAddress = MemoryData[MemTypes.RI_CFG.ordinal()].StartAddress;
            MemoryData[MemTypes.RI_CFG.ordinal()].SelectedPgmEndAddress = MemoryData[MemTypes.RI_CFG.ordinal()].EndAddress;
            MemoryData[MemTypes.RI_CFG.ordinal()].MemSelected4Pgm = true;

            if (MemoryData[MemTypes.RI_EE.ordinal()].EndAddress != 0) {
                MemoryData[MemTypes.RI_EE.ordinal()].SelectedPgmStartAddress = MemoryData[MemTypes.RI_EE.ordinal()].StartAddress;
                MemoryData[MemTypes.RI_EE.ordinal()].SelectedPgmEndAddress = MemoryData[MemTypes.RI_EE.ordinal()].EndAddress;
            }
            if (MemoryData[MemTypes.RI_USERID.ordinal()].EndAddress != 0) {
                MemoryData[MemTypes.RI_USERID.ordinal()].SelectedPgmStartAddress = MemoryData[MemTypes.RI_USERID.ordinal()].StartAddress;
                MemoryData[MemTypes.RI_USERID.ordinal()].SelectedPgmEndAddress = MemoryData[MemTypes.RI_USERID.ordinal()].EndAddress;
            }
            if (MemoryData[MemTypes.RI_BTCFG.ordinal()].EndAddress != 0) {
                MemoryData[MemTypes.RI_BTCFG.ordinal()].SelectedPgmStartAddress = MemoryData[MemTypes.RI_BTCFG.ordinal()].StartAddress;
                MemoryData[MemTypes.RI_BTCFG.ordinal()].SelectedPgmEndAddress = MemoryData[MemTypes.RI_BTCFG.ordinal()].EndAddress;
            }
            if (MemoryData[MemTypes.RI_AUX.ordinal()].EndAddress != 0) {
                MemoryData[MemTypes.RI_AUX.ordinal()].SelectedPgmStartAddress = MemoryData[MemTypes.RI_AUX.ordinal()].StartAddress;
                MemoryData[MemTypes.RI_AUX.ordinal()].SelectedPgmEndAddress = MemoryData[MemTypes.RI_AUX.ordinal()].EndAddress;
            }

            // Each device load resets these two options; SetToolProperties applies the user's
            // values afterward.
            EraseAllB4Pgming = true;
            UseHighVoltageOnMclr = false;

            // Pin and single-partition data come last because GetSinglePartitionInfo reads the
            // RI_PGM and RI_CFG bytesPerAddr set above.
            GetPinInfo(pic);

            GetSinglePartitionInfo(pic);
        } catch (Anomaly anomaly) {
            // Each listed failure maps to the same major error. RIExceptions from inner steps, and
            // unchecked exceptions such as NumberFormatException, pass out unchanged.
            throw new RIExceptions(DataMessages.GetString("FAILED_GETTING_DEVICE_INFO"), RIExceptions.Type.MAJOR);
        } catch (IOException ioException) {
            throw new RIExceptions(DataMessages.GetString("FAILED_GETTING_DEVICE_INFO"), RIExceptions.Type.MAJOR);
        } catch (SAXException saxException) {
            throw new RIExceptions(DataMessages.GetString("FAILED_GETTING_DEVICE_INFO"), RIExceptions.Type.MAJOR);
        } catch (ParserConfigurationException parserException) {
            throw new RIExceptions(DataMessages.GetString("FAILED_GETTING_DEVICE_INFO"), RIExceptions.Type.MAJOR);
        } finally {
            // Safely release pic if left open.
            if (pic != null) {
                // The factory release runs on success and on every exception path.
                xPICFactory.getInstance().release(pic);
            }
        }
    }
    
    /**
     * Reads the begin and end attributes of a named ID-onto region and returns them as a pair,
     * leaving the end exclusive as in the device data. Returns null when the region is missing or
     * any parse fails. A value containing "0x" is read as hex after its first two characters,
     * otherwise as decimal; example: ("0x1000", "0x2000") gives (4096, 8192).
     */
    protected Pair<Long, Long> GetIDOntoRegionRange(xMemoryPartition MP, String ID) {
    	Pair<Long, Long> Range = null;

    	try {
        	XMLHelpers xmh = new XMLHelpers();
			Node N = MP.getIDOntoRegion().get(ID);
    		if (N != null) {
				String A = xmh.GetNodeAttributeText(N, "edc:beginaddr");
				String B = xmh.GetNodeAttributeText(N, "edc:endaddr");

				long IA, BA;
				if(A.contains("0x"))
					IA = Long.parseLong(A.substring(2), 16);
				else
					IA = Long.parseLong(A);

				if(B.contains("0x"))
					BA = Long.parseLong(B.substring(2), 16);
				else
					BA = Long.parseLong(B);
				
				Range = new Pair<Long, Long>(IA, BA);
    		}
    	} catch (Exception Ex) {}
    	
    	return Range;
    }
    
    protected void GetPinInfo(xPIC pic) {
    	edcDendron edcUtil = new edcDendron();
        // Scans every VirtualPin of every Pin for the name "PGM" in any case. The flag is only
        // ever set to true, so it stays true once found.
        Node pinList = pic.first("PinList");
        if (pinList != null) {
            for (Node pin = edcUtil.first(pinList, "Pin"); pin != null; pin = edcUtil.next(pin, "Pin")) {
                String name = null;
                for (Node virtualPin = edcUtil.first(pin, "VirtualPin"); virtualPin != null; virtualPin = edcUtil.next(virtualPin, "VirtualPin")) {
                    name = edcUtil.get(virtualPin, "name").toUpperCase();
                    if (name.equals("PGM")) {
                        HasPGMPin = true;
                    }
                }
            }
        }
    }


/*
 * Reads the PIC32MZ boot and configuration regions from the main partition
 * and fills in the memory descriptors for each of them.
 */
protected void GetPIC32MZBootAndConfigData(xPIC pic, xMemTraits.WordTraits CFGTraits) throws RIExceptions, ParserConfigurationException {
    XMLHelpers xmh;
    // MZStart and MZEnd start at Long.MAX_VALUE and are overwritten by every matched region, so
    // the check after the loop fails only when no region id matched at all.
    long MZStart = Long.MAX_VALUE;
    long MZEnd = Long.MAX_VALUE;
    String regionid;
    Node currentNode;
    String tmp;
    Pair<Long, Long> MZRange = null;

    xmh = new XMLHelpers();

    // Each recognized region id fills one MemoryData slot and one descriptor. The end attribute is
    // exclusive and stored as end - 1; boot regions take the program bytesPerAddr and blank value,
    // and config regions take the config traits. Values parse as hex after a two-character prefix
    // when they contain "0x", else as decimal, and a missing attribute throws
    // NullPointerException.
    for (Map.Entry<String, Node> entry : pic.getMainPartition().getIDOntoRegion().entrySet()) {
        regionid = entry.getKey();

        if (regionid.equals("lowerbootalias")) {             // boot Config
            currentNode = entry.getValue();
            tmp = xmh.GetNodeAttributeText(currentNode, "edc:beginaddr");
            if (tmp.contains("0x")) {
                MZStart = Long.parseLong(tmp.substring(2), 16);
            } else {
                MZStart = Long.parseLong(tmp);
            }         
            MemoryData[MemTypes.RI_BTCFG.ordinal()].StartAddress = MZStart;
            
            tmp = xmh.GetNodeAttributeText(currentNode, "edc:endaddr");
            if (tmp.contains("0x")) {
                MZEnd = Long.parseLong(tmp.substring(2), 16);
            } else {
                MZEnd = Long.parseLong(tmp);
            }
            MemoryData[MemTypes.RI_BTCFG.ordinal()].EndAddress = MZEnd - 1;

            DDSInfo.SetMemDescAddr(6, (int) MemoryData[MemTypes.RI_BTCFG.ordinal()].StartAddress);
            // default values
            MemoryData[MemTypes.RI_BTCFG.ordinal()].bytesPerAddr = MemoryData[MemTypes.RI_PGM.ordinal()].bytesPerAddr;
            MemoryData[MemTypes.RI_BTCFG.ordinal()].BlankValue = MemoryData[MemTypes.RI_PGM.ordinal()].BlankValue;
            // compute its size
            int Size = (int) (((MemoryData[MemTypes.RI_BTCFG.ordinal()].EndAddress + 1 - MemoryData[MemTypes.RI_BTCFG.ordinal()].StartAddress) * (MemoryData[MemTypes.RI_BTCFG.ordinal()].bytesPerAddr)));
            DDSInfo.SetMemDescSize(6, Size);
        }
        
        // A last-page region also resizes its base region's descriptor to span from the base start
        // to the last page end. Because this reads the base StartAddress, it assumes the base id
        // was visited earlier in the map; a base visited later rewrites the size with its own
        // span. Example: base start 0x1FC00000 and last page end 0x1FC14000 give a size of 0x14000
        // * bytesPerAddr.
        if (regionid.equals("lowerbootaliaslastpage")) {
            currentNode = entry.getValue();
            tmp = xmh.GetNodeAttributeText(currentNode, "edc:beginaddr");
            if (tmp.contains("0x")) {
                MZStart = Long.parseLong(tmp.substring(2), 16);
            } else {
                MZStart = Long.parseLong(tmp);
            }         
            MemoryData[MemTypes.RI_LOWERBOOT_ALIAS_LP.ordinal()].StartAddress = MZStart;
            
            tmp = xmh.GetNodeAttributeText(currentNode, "edc:endaddr");
            if (tmp.contains("0x")) {
                MZEnd = Long.parseLong(tmp.substring(2), 16);
            } else {
                MZEnd = Long.parseLong(tmp);
            }
            MemoryData[MemTypes.RI_LOWERBOOT_ALIAS_LP.ordinal()].EndAddress = MZEnd - 1;

            DDSInfo.SetMemDescAddr(17, (int) MemoryData[MemTypes.RI_LOWERBOOT_ALIAS_LP.ordinal()].StartAddress);
            // default values
            MemoryData[MemTypes.RI_LOWERBOOT_ALIAS_LP.ordinal()].bytesPerAddr = MemoryData[MemTypes.RI_PGM.ordinal()].bytesPerAddr;
            MemoryData[MemTypes.RI_LOWERBOOT_ALIAS_LP.ordinal()].BlankValue = MemoryData[MemTypes.RI_PGM.ordinal()].BlankValue;
            // compute its size
            int Size = (int) (((MemoryData[MemTypes.RI_LOWERBOOT_ALIAS_LP.ordinal()].EndAddress + 1 - MemoryData[MemTypes.RI_LOWERBOOT_ALIAS_LP.ordinal()].StartAddress) * (MemoryData[MemTypes.RI_LOWERBOOT_ALIAS_LP.ordinal()].bytesPerAddr)));
            DDSInfo.SetMemDescSize(17, Size);
            // fix Btcfg size
            Size = (int) (((MemoryData[MemTypes.RI_LOWERBOOT_ALIAS_LP.ordinal()].EndAddress + 1 - MemoryData[MemTypes.RI_BTCFG.ordinal()].StartAddress) * (MemoryData[MemTypes.RI_BTCFG.ordinal()].bytesPerAddr)));
            DDSInfo.SetMemDescSize(6, Size);
        }
        
        // The upper boot alias puts its start in descriptor 9; its size is set only by the
        // upperbootaliaslastpage block.
        if (regionid.equals("upperbootalias")) { 
            currentNode = entry.getValue();
            tmp = xmh.GetNodeAttributeText(currentNode, "edc:beginaddr");
            if (tmp.contains("0x")) {
                MZStart = Long.parseLong(tmp.substring(2), 16);
            } else {
                MZStart = Long.parseLong(tmp);
            }         
            MemoryData[MemTypes.RI_UPPERBOOT_ALIAS.ordinal()].StartAddress = MZStart;
            
            tmp = xmh.GetNodeAttributeText(currentNode, "edc:endaddr");
            if (tmp.contains("0x")) {
                MZEnd = Long.parseLong(tmp.substring(2), 16);
            } else {
                MZEnd = Long.parseLong(tmp);
            }
            MemoryData[MemTypes.RI_UPPERBOOT_ALIAS.ordinal()].EndAddress = MZEnd - 1;

            DDSInfo.SetMemDescAddr(9, (int) MemoryData[MemTypes.RI_UPPERBOOT_ALIAS.ordinal()].StartAddress);
            // default values
            MemoryData[MemTypes.RI_UPPERBOOT_ALIAS.ordinal()].bytesPerAddr = MemoryData[MemTypes.RI_PGM.ordinal()].bytesPerAddr;
            MemoryData[MemTypes.RI_UPPERBOOT_ALIAS.ordinal()].BlankValue = MemoryData[MemTypes.RI_PGM.ordinal()].BlankValue;
        }
        
        if (regionid.equals("upperbootaliaslastpage")) {
            currentNode = entry.getValue();
            tmp = xmh.GetNodeAttributeText(currentNode, "edc:beginaddr");
            if (tmp.contains("0x")) {
                MZStart = Long.parseLong(tmp.substring(2), 16);
            } else {
                MZStart = Long.parseLong(tmp);
            }         
            MemoryData[MemTypes.RI_UPPERBOOT_ALIAS_LP.ordinal()].StartAddress = MZStart;
            
            tmp = xmh.GetNodeAttributeText(currentNode, "edc:endaddr");
            if (tmp.contains("0x")) {
                MZEnd = Long.parseLong(tmp.substring(2), 16);
            } else {
                MZEnd = Long.parseLong(tmp);
            }
            MemoryData[MemTypes.RI_UPPERBOOT_ALIAS_LP.ordinal()].EndAddress = MZEnd - 1;

            // default values
            MemoryData[MemTypes.RI_UPPERBOOT_ALIAS_LP.ordinal()].bytesPerAddr = MemoryData[MemTypes.RI_PGM.ordinal()].bytesPerAddr;
            MemoryData[MemTypes.RI_UPPERBOOT_ALIAS_LP.ordinal()].BlankValue = MemoryData[MemTypes.RI_PGM.ordinal()].BlankValue;
            // fix Upperboot_ALIAS size
            int Size = (int) (((MemoryData[MemTypes.RI_UPPERBOOT_ALIAS_LP.ordinal()].EndAddress + 1 - MemoryData[MemTypes.RI_UPPERBOOT_ALIAS.ordinal()].StartAddress) * (MemoryData[MemTypes.RI_UPPERBOOT_ALIAS_LP.ordinal()].bytesPerAddr)));
            DDSInfo.SetMemDescSize(9, Size);
        }
        
        if (regionid.equals("boot1")) {
            currentNode = entry.getValue();
            tmp = xmh.GetNodeAttributeText(currentNode, "edc:beginaddr");
            if (tmp.contains("0x")) {
                MZStart = Long.parseLong(tmp.substring(2), 16);
            } else {
                MZStart = Long.parseLong(tmp);
            }         
            MemoryData[MemTypes.RI_BOOTFLASH1.ordinal()].StartAddress = MZStart;
            
            tmp = xmh.GetNodeAttributeText(currentNode, "edc:endaddr");
            if (tmp.contains("0x")) {
                MZEnd = Long.parseLong(tmp.substring(2), 16);
            } else {
                MZEnd = Long.parseLong(tmp);
            }
            MemoryData[MemTypes.RI_BOOTFLASH1.ordinal()].EndAddress = MZEnd - 1;

            DDSInfo.SetMemDescAddr(10, (int) MemoryData[MemTypes.RI_BOOTFLASH1.ordinal()].StartAddress);
            // default values
            MemoryData[MemTypes.RI_BOOTFLASH1.ordinal()].bytesPerAddr = MemoryData[MemTypes.RI_PGM.ordinal()].bytesPerAddr;
            MemoryData[MemTypes.RI_BOOTFLASH1.ordinal()].BlankValue = MemoryData[MemTypes.RI_PGM.ordinal()].BlankValue;
            // compute its size
            int Size = (int) (((MemoryData[MemTypes.RI_BOOTFLASH1.ordinal()].EndAddress + 1 - MemoryData[MemTypes.RI_BOOTFLASH1.ordinal()].StartAddress) * (MemoryData[MemTypes.RI_BOOTFLASH1.ordinal()].bytesPerAddr)));
            DDSInfo.SetMemDescSize(10, Size);
        }
        
        if (regionid.equals("boot1lastpage")) { 
            currentNode = entry.getValue();
            tmp = xmh.GetNodeAttributeText(currentNode, "edc:beginaddr");
            if (tmp.contains("0x")) {
                MZStart = Long.parseLong(tmp.substring(2), 16);
            } else {
                MZStart = Long.parseLong(tmp);
            }         
            MemoryData[MemTypes.RI_BOOTFLASH1_LP.ordinal()].StartAddress = MZStart;
            
            tmp = xmh.GetNodeAttributeText(currentNode, "edc:endaddr");
            if (tmp.contains("0x")) {
                MZEnd = Long.parseLong(tmp.substring(2), 16);
            } else {
                MZEnd = Long.parseLong(tmp);
            }
            MemoryData[MemTypes.RI_BOOTFLASH1_LP.ordinal()].EndAddress = MZEnd - 1;

            DDSInfo.SetMemDescAddr(18, (int) MemoryData[MemTypes.RI_BOOTFLASH1_LP.ordinal()].StartAddress);
            // default values
            MemoryData[MemTypes.RI_BOOTFLASH1_LP.ordinal()].bytesPerAddr = MemoryData[MemTypes.RI_PGM.ordinal()].bytesPerAddr;
            MemoryData[MemTypes.RI_BOOTFLASH1_LP.ordinal()].BlankValue = MemoryData[MemTypes.RI_PGM.ordinal()].BlankValue;
            // compute its size
            int Size = (int) (((MemoryData[MemTypes.RI_BOOTFLASH1_LP.ordinal()].EndAddress + 1 - MemoryData[MemTypes.RI_BOOTFLASH1_LP.ordinal()].StartAddress) * (MemoryData[MemTypes.RI_BOOTFLASH1_LP.ordinal()].bytesPerAddr)));
            DDSInfo.SetMemDescSize(18, Size);
            // fix boot1_FLASH size
            Size = (int) (((MemoryData[MemTypes.RI_BOOTFLASH1_LP.ordinal()].EndAddress + 1 - MemoryData[MemTypes.RI_BOOTFLASH1.ordinal()].StartAddress) * (MemoryData[MemTypes.RI_BOOTFLASH1.ordinal()].bytesPerAddr)));
            DDSInfo.SetMemDescSize(10, Size);   
        }
        
        if (regionid.equals("boot2")) { 
            currentNode = entry.getValue();
            tmp = xmh.GetNodeAttributeText(currentNode, "edc:beginaddr");
            if (tmp.contains("0x")) {
                MZStart = Long.parseLong(tmp.substring(2), 16);
            } else {
                MZStart = Long.parseLong(tmp);
            }         
            MemoryData[MemTypes.RI_BOOTFLASH2.ordinal()].StartAddress = MZStart;
            
            tmp = xmh.GetNodeAttributeText(currentNode, "edc:endaddr");
            if (tmp.contains("0x")) {
                MZEnd = Long.parseLong(tmp.substring(2), 16);
            } else {
                MZEnd = Long.parseLong(tmp);
            }
            MemoryData[MemTypes.RI_BOOTFLASH2.ordinal()].EndAddress = MZEnd - 1;

            DDSInfo.SetMemDescAddr(11, (int) MemoryData[MemTypes.RI_BOOTFLASH2.ordinal()].StartAddress);
            // default values
            MemoryData[MemTypes.RI_BOOTFLASH2.ordinal()].bytesPerAddr = MemoryData[MemTypes.RI_PGM.ordinal()].bytesPerAddr;
            MemoryData[MemTypes.RI_BOOTFLASH2.ordinal()].BlankValue = MemoryData[MemTypes.RI_PGM.ordinal()].BlankValue;
            // compute its size
            int Size = (int) (((MemoryData[MemTypes.RI_BOOTFLASH2.ordinal()].EndAddress + 1 - MemoryData[MemTypes.RI_BOOTFLASH2.ordinal()].StartAddress) * (MemoryData[MemTypes.RI_BOOTFLASH2.ordinal()].bytesPerAddr)));
            DDSInfo.SetMemDescSize(11, Size);

        }
            
        // Boot flash 2's last page is written to both descriptor 19 and descriptor 7, with the
        // same start and size.
        if (regionid.equals("boot2lastpage")) { 
            currentNode = entry.getValue();
            tmp = xmh.GetNodeAttributeText(currentNode, "edc:beginaddr");
            if (tmp.contains("0x")) {
                MZStart = Long.parseLong(tmp.substring(2), 16);
            } else {
                MZStart = Long.parseLong(tmp);
            }         
            MemoryData[MemTypes.RI_BOOTFLASH2_LP.ordinal()].StartAddress = MZStart;
            
            tmp = xmh.GetNodeAttributeText(currentNode, "edc:endaddr");
            if (tmp.contains("0x")) {
                MZEnd = Long.parseLong(tmp.substring(2), 16);
            } else {
                MZEnd = Long.parseLong(tmp);
            }
            MemoryData[MemTypes.RI_BOOTFLASH2_LP.ordinal()].EndAddress = MZEnd - 1;

            DDSInfo.SetMemDescAddr(19, (int) MemoryData[MemTypes.RI_BOOTFLASH2_LP.ordinal()].StartAddress);
            DDSInfo.SetMemDescAddr(7, (int) MemoryData[MemTypes.RI_BOOTFLASH2_LP.ordinal()].StartAddress);
            // default values
            MemoryData[MemTypes.RI_BOOTFLASH2_LP.ordinal()].bytesPerAddr = MemoryData[MemTypes.RI_PGM.ordinal()].bytesPerAddr;
            MemoryData[MemTypes.RI_BOOTFLASH2_LP.ordinal()].BlankValue = MemoryData[MemTypes.RI_PGM.ordinal()].BlankValue;
            // compute its size
            int Size = (int) (((MemoryData[MemTypes.RI_BOOTFLASH2_LP.ordinal()].EndAddress + 1 - MemoryData[MemTypes.RI_BOOTFLASH2_LP.ordinal()].StartAddress) * (MemoryData[MemTypes.RI_BOOTFLASH2_LP.ordinal()].bytesPerAddr)));
            DDSInfo.SetMemDescSize(19, Size);
            DDSInfo.SetMemDescSize(7, Size);
            // fix BOOTFLASH 2 size
            Size = (int) (((MemoryData[MemTypes.RI_BOOTFLASH2_LP.ordinal()].EndAddress + 1 - MemoryData[MemTypes.RI_BOOTFLASH2.ordinal()].StartAddress) * (MemoryData[MemTypes.RI_BOOTFLASH2.ordinal()].bytesPerAddr)));
            DDSInfo.SetMemDescSize(11, Size);
        }

        // "config" and "lowerbootaliasconfig" both write RI_CFG and descriptor 3, so whichever the
        // map yields last decides the config range.
        if (regionid.equals("lowerbootaliasconfig") || regionid.equals("config")) {     // Configuration word(s)
            currentNode = entry.getValue();
            // Start address               
            tmp = xmh.GetNodeAttributeText(currentNode, "edc:beginaddr");
            if (tmp.contains("0x")) {
                MZStart = Long.parseLong(tmp.substring(2), 16);
            } else {
                MZStart = Long.parseLong(tmp);
            }
            // end address
            tmp = xmh.GetNodeAttributeText(currentNode, "edc:endaddr");
            if (tmp.contains("0x")) {
                MZEnd = Long.parseLong(tmp.substring(2), 16);
            } else {
                MZEnd = Long.parseLong(tmp);
            }
            MZRange = new Pair<Long, Long>(MZStart, MZEnd);

            // store the address range
            MemoryData[MemTypes.RI_CFG.ordinal()].StartAddress = (long) (MZRange.first);
            DDSInfo.SetMemDescAddr(3, (int) ((long) (MZRange.first)));
            MemoryData[MemTypes.RI_CFG.ordinal()].EndAddress = MZRange.second - 1;

            MemoryData[MemTypes.RI_CFG.ordinal()].bytesPerWord = (byte) CFGTraits.getWordSize();
            MemoryData[MemTypes.RI_CFG.ordinal()].bytesPerAddr = (byte) (CFGTraits.getWordSize() / CFGTraits.getAddrInc());
            MemoryData[MemTypes.RI_CFG.ordinal()].AddrInc = (int) CFGTraits.getAddrInc();

            int Size = (int)((MemoryData[MemTypes.RI_CFG.ordinal()].EndAddress + 1 - MemoryData[MemTypes.RI_CFG.ordinal()].StartAddress) * (MemoryData[MemTypes.RI_CFG.ordinal()].bytesPerAddr));
            DDSInfo.SetMemDescSize(3,Size);
        }

        // Alternate and boot flash config regions go to their own slots and to descriptors 12 to
        // 16. GetConfigsAreas later lists them when their ends are neither -1 nor 0.
        if (regionid.equals("lowerbootaliasaltconfig")) {       // alt Configuration word(s)
            currentNode = entry.getValue();
            tmp = xmh.GetNodeAttributeText(currentNode, "edc:beginaddr");
            if (tmp.contains("0x")) {
                MZStart = Long.parseLong(tmp.substring(2), 16);
            } else {
                MZStart = Long.parseLong(tmp);
            }    
            tmp = xmh.GetNodeAttributeText(currentNode, "edc:endaddr");
            if (tmp.contains("0x")) {
                MZEnd = Long.parseLong(tmp.substring(2), 16);
            } else {
                MZEnd = Long.parseLong(tmp);
            }
            MZRange = new Pair<Long, Long>(MZStart, MZEnd);

            // store the address range
            MemoryData[MemTypes.RI_LOWERBOOT_CFG_ALT.ordinal()].StartAddress = (long) (MZRange.first);
            DDSInfo.SetMemDescAddr(12, (int) ((long) (MZRange.first)));
            MemoryData[MemTypes.RI_LOWERBOOT_CFG_ALT.ordinal()].EndAddress = MZRange.second - 1;

            MemoryData[MemTypes.RI_LOWERBOOT_CFG_ALT.ordinal()].bytesPerWord = (byte) CFGTraits.getWordSize();
            MemoryData[MemTypes.RI_LOWERBOOT_CFG_ALT.ordinal()].bytesPerAddr = (byte) (CFGTraits.getWordSize() / CFGTraits.getAddrInc());
            MemoryData[MemTypes.RI_LOWERBOOT_CFG_ALT.ordinal()].AddrInc = (int) CFGTraits.getAddrInc();

            int Size = (int)((MemoryData[MemTypes.RI_LOWERBOOT_CFG_ALT.ordinal()].EndAddress + 1 - MemoryData[MemTypes.RI_LOWERBOOT_CFG_ALT.ordinal()].StartAddress) * (MemoryData[MemTypes.RI_LOWERBOOT_CFG_ALT.ordinal()].bytesPerAddr));
            DDSInfo.SetMemDescSize(12,Size);
        }

        if (regionid.equals("boot1config")) {       // Configuration word(s)
            currentNode = entry.getValue();
                // Start address
            tmp = xmh.GetNodeAttributeText(currentNode, "edc:beginaddr");
            if (tmp.contains("0x")) {
                MZStart = Long.parseLong(tmp.substring(2), 16);
            } else {
                MZStart = Long.parseLong(tmp);
            }   
            // end address
            tmp = xmh.GetNodeAttributeText(currentNode, "edc:endaddr");
            if (tmp.contains("0x")) {
                MZEnd = Long.parseLong(tmp.substring(2), 16);
            } else {
                MZEnd = Long.parseLong(tmp);
            }
            MZRange = new Pair<Long, Long>(MZStart, MZEnd);

            // store the address range
            MemoryData[MemTypes.RI_BOOTFLASH1_CFG.ordinal()].StartAddress = (long) (MZRange.first);
            DDSInfo.SetMemDescAddr(13, (int) ((long) (MZRange.first)));
            MemoryData[MemTypes.RI_BOOTFLASH1_CFG.ordinal()].EndAddress = MZRange.second - 1;

            MemoryData[MemTypes.RI_BOOTFLASH1_CFG.ordinal()].bytesPerWord = (byte) CFGTraits.getWordSize();
            MemoryData[MemTypes.RI_BOOTFLASH1_CFG.ordinal()].bytesPerAddr = (byte) (CFGTraits.getWordSize() / CFGTraits.getAddrInc());
            MemoryData[MemTypes.RI_BOOTFLASH1_CFG.ordinal()].AddrInc = (int) CFGTraits.getAddrInc();

            int Size = (int)((MemoryData[MemTypes.RI_BOOTFLASH1_CFG.ordinal()].EndAddress + 1 - MemoryData[MemTypes.RI_BOOTFLASH1_CFG.ordinal()].StartAddress) * (MemoryData[MemTypes.RI_BOOTFLASH1_CFG.ordinal()].bytesPerAddr));
            DDSInfo.SetMemDescSize(13,Size);
        }
            
        if (regionid.equals("altboot1config")) {       // alt Configuration word(s)
            currentNode = entry.getValue();
            tmp = xmh.GetNodeAttributeText(currentNode, "edc:beginaddr");
            if (tmp.contains("0x")) {
                MZStart = Long.parseLong(tmp.substring(2), 16);
            } else {
                MZStart = Long.parseLong(tmp);
            }         
            tmp = xmh.GetNodeAttributeText(currentNode, "edc:endaddr");
            if (tmp.contains("0x")) {
                MZEnd = Long.parseLong(tmp.substring(2), 16);
            } else {
                MZEnd = Long.parseLong(tmp);
            }
            MZRange = new Pair<Long, Long>(MZStart, MZEnd);
            // store the address range
            MemoryData[MemTypes.RI_BOOTFLASH1_CFG_ALT.ordinal()].StartAddress = (long) (MZRange.first);
            DDSInfo.SetMemDescAddr(14, (int) ((long) (MZRange.first)));
            MemoryData[MemTypes.RI_BOOTFLASH1_CFG_ALT.ordinal()].EndAddress = MZRange.second - 1;

            MemoryData[MemTypes.RI_BOOTFLASH1_CFG_ALT.ordinal()].bytesPerWord = (byte) CFGTraits.getWordSize();
            MemoryData[MemTypes.RI_BOOTFLASH1_CFG_ALT.ordinal()].bytesPerAddr = (byte) (CFGTraits.getWordSize() / CFGTraits.getAddrInc());
            MemoryData[MemTypes.RI_BOOTFLASH1_CFG_ALT.ordinal()].AddrInc = (int) CFGTraits.getAddrInc();

            int Size = (int)((MemoryData[MemTypes.RI_BOOTFLASH1_CFG_ALT.ordinal()].EndAddress + 1 - MemoryData[MemTypes.RI_BOOTFLASH1_CFG_ALT.ordinal()].StartAddress) * (MemoryData[MemTypes.RI_BOOTFLASH1_CFG_ALT.ordinal()].bytesPerAddr));
            DDSInfo.SetMemDescSize(14,Size);
        }        
        
        if (regionid.equals("boot2config")) {       // Configuration word(s)
            currentNode = entry.getValue();
            tmp = xmh.GetNodeAttributeText(currentNode, "edc:beginaddr");
            if (tmp.contains("0x")) {
                MZStart = Long.parseLong(tmp.substring(2), 16);
            } else {
                MZStart = Long.parseLong(tmp);
            }         
            tmp = xmh.GetNodeAttributeText(currentNode, "edc:endaddr");
            if (tmp.contains("0x")) {
                MZEnd = Long.parseLong(tmp.substring(2), 16);
            } else {
                MZEnd = Long.parseLong(tmp);
            }
            MZRange = new Pair<Long, Long>(MZStart, MZEnd);

            // store the address range
            MemoryData[MemTypes.RI_BOOTFLASH2_CFG.ordinal()].StartAddress = (long) (MZRange.first);
            DDSInfo.SetMemDescAddr(15, (int) ((long) (MZRange.first)));
            MemoryData[MemTypes.RI_BOOTFLASH2_CFG.ordinal()].EndAddress = MZRange.second - 1;

            MemoryData[MemTypes.RI_BOOTFLASH2_CFG.ordinal()].bytesPerWord = (byte) CFGTraits.getWordSize();
            MemoryData[MemTypes.RI_BOOTFLASH2_CFG.ordinal()].bytesPerAddr = (byte) (CFGTraits.getWordSize() / CFGTraits.getAddrInc());
            MemoryData[MemTypes.RI_BOOTFLASH2_CFG.ordinal()].AddrInc = (int) CFGTraits.getAddrInc();

            int Size = (int)((MemoryData[MemTypes.RI_BOOTFLASH2_CFG.ordinal()].EndAddress + 1 - MemoryData[MemTypes.RI_BOOTFLASH2_CFG.ordinal()].StartAddress) * (MemoryData[MemTypes.RI_BOOTFLASH2_CFG.ordinal()].bytesPerAddr));
            DDSInfo.SetMemDescSize(15,Size);
        }   
        
        if (regionid.equals("altboot2config")) {       // alt Configuration word(s)
            currentNode = entry.getValue();
            tmp = xmh.GetNodeAttributeText(currentNode, "edc:beginaddr");
            if (tmp.contains("0x")) {
                MZStart = Long.parseLong(tmp.substring(2), 16);
            } else {
                MZStart = Long.parseLong(tmp);
            }         
            tmp = xmh.GetNodeAttributeText(currentNode, "edc:endaddr");
            if (tmp.contains("0x")) {
                MZEnd = Long.parseLong(tmp.substring(2), 16);
            } else {
                MZEnd = Long.parseLong(tmp);
            }
            MZRange = new Pair<Long, Long>(MZStart, MZEnd);

            // store the address range
            MemoryData[MemTypes.RI_BOOTFLASH2_CFG_ALT.ordinal()].StartAddress = (long) (MZRange.first);
            DDSInfo.SetMemDescAddr(16, (int) ((long) (MZRange.first)));
            MemoryData[MemTypes.RI_BOOTFLASH2_CFG_ALT.ordinal()].EndAddress = MZRange.second - 1;

            MemoryData[MemTypes.RI_BOOTFLASH2_CFG_ALT.ordinal()].bytesPerWord = (byte) CFGTraits.getWordSize();
            MemoryData[MemTypes.RI_BOOTFLASH2_CFG_ALT.ordinal()].bytesPerAddr = (byte) (CFGTraits.getWordSize() / CFGTraits.getAddrInc());
            MemoryData[MemTypes.RI_BOOTFLASH2_CFG_ALT.ordinal()].AddrInc = (int) CFGTraits.getAddrInc();

            int Size = (int)((MemoryData[MemTypes.RI_BOOTFLASH2_CFG_ALT.ordinal()].EndAddress + 1 - MemoryData[MemTypes.RI_BOOTFLASH2_CFG_ALT.ordinal()].StartAddress) * (MemoryData[MemTypes.RI_BOOTFLASH2_CFG_ALT.ordinal()].bytesPerAddr));
            DDSInfo.SetMemDescSize(16,Size);
        }          
    } // for loop

    // If no region id matched, the sentinels are still in place and a major error is raised.
    if (MZStart == Long.MAX_VALUE || MZEnd == Long.MAX_VALUE) {
        throw new RIExceptions(DataMessages.GetString("MISSING_BOOT_CONFIG_PARAMETER"), RIExceptions.Type.MAJOR );
    }
}

    /**
     * Maps each config word address to the mask of bits that matter, after family-excluded fields
     * are removed and the checksum mask is applied. The TreeMap keeps addresses in ascending order
     * for GetCfgDDSBits.
     */
    protected Map<Long, Long> CfgRequiredBits = new TreeMap<Long, Long>();
    /**
     * Maps each config word address to its default value as masked by the family. It holds the
     * same addresses as CfgRequiredBits.
     */
    protected Map<Long, Long> CfgBlankVals = new TreeMap<Long, Long>();

    /**
     * The same two maps restricted to the "only" partition, filled by GetSinglePartitionCfgVals
     * without touching field adjustments.
     */
    protected Map<Long, Long> SingePartitionCfgBlankValues = new TreeMap<Long, Long>();
    protected Map<Long, Long> SingePartitionCfgRequiredBits = new TreeMap<Long, Long>();
    /**
     * Set by GetMplabInfoData when the device's support entry for the tool key is GREEN.
     */
    protected boolean IsDeviceGreen = false;
    /**
     * Range text from memories.programmemory.ranges. When it is empty, GetMemRangesString formats
     * the selected program range instead.
     */
    protected String PgmMemRangeString = "";
    /**
     * Range text from memories.instruction.ram.ranges, returned for program memory in debug mode
     * when a RAM code space exists.
     */
    protected String InstRAMMemRangeString = "";
    protected String PrsrvPgmMemRangeString = "";
    protected String PrsrvEEDataMemRangeString = "";
    /**
     * Taken from testoptions.stop.status by SetToolProperties.
     */
    protected boolean DisableStatusPolling = false;

    /**
     * Builds the config maps and field adjustments by walking the DCR registers of up to three
     * partitions. Dual panel mode walks "first", main and "second"; a device with an "only"
     * partition walks it and then the main partition; otherwise only the main partition is walked.
     * The maps are keyed by address, so a register seen in a later pass overwrites the earlier
     * entry.
     */
    protected void GetConfigInfo(PIC pic) throws ParserConfigurationException {

        XMLHelpers xmh = new XMLHelpers();

        long Increment = GetMemDataAddrInc(RIDataInterface.MemTypes.RI_CFG); // the address increments for config bytes
        long LastAddr = 0;

        int CfgByteSize = 0;
        boolean FirstTime = true;

        long NumEntries = 0;

        int SerialNumSize = 0;

        int NumConfigAreas = 1;

        xMemoryPartition MP;

        if (InDualPanelMode) {
            MP = (xMemoryPartition) pic.getIDOntoPartition().get("first");
            NumConfigAreas = 3; // dual panel: first, main and second partitions
        } else {
            MP = (xMemoryPartition) pic.getIDOntoPartition().get("only");
            if (MP == null) {
                MP = (xMemoryPartition) pic.getMainPartition();
            } else {
                // An "only" partition adds a second pass over the main partition.
                NumConfigAreas++;
            }

        }

        // Up to three sets of config partitions: first (or only), main and second.
        for (int x = 0; x < NumConfigAreas; x++) {
            // Pass 0 keeps the partition chosen above, pass 1 switches to the main partition and
            // pass 2 to "second".
            switch (x) {
                case 1: // second pass, main partition config
                    MP = (xMemoryPartition) pic.getMainPartition();
                    break;

                case 2: // third pass, second panel config
                    MP = (xMemoryPartition) pic.getIDOntoPartition().get("second");
                    break;

                default: // first pass, first or only partition config.
                    break;
            }

            if (MP != null) {
                for (Map.Entry<Long, DCR> entry : MP.getRegisterMap().getDCRsByAddress().entrySet()) {
                    boolean IncludeInCfgMaps = true; // cleared for the BTMODE register.

                    // Size of the config area in bytes, from the number of config registers and the config word size.
                    CfgByteSize = MP.getRegisterMap().getDCRsByAddress().entrySet().size();
                    // The area size is the partition's register count times the config word size,
                    // recomputed for each register. Example: 10 registers of 2 bytes give 20,
                    // which is not too large, while 11 registers give 22.
                    CfgByteSize *= GetMemDataBytesPerWord(RIDataInterface.MemTypes.RI_CFG);

                    // Too many config words when they exceed 20 bytes or the device supports dual panel mode.
                    if (CfgByteSize > 20 || SupportsDualPanelMode) {
                        ConfigsTooLarge = true;
                    }

                    // The default checksum mask has every bit set except the sign bit, so a
                    // register without a checksum mask keeps its whole field mask; 0xFFFF stays
                    // 0xFFFF.
                    long ChecksumMask = 0x7FFFFFFFFFFFFFFFL; // default to all bits when no checksum mask is specified
                    DCR reg = entry.getValue();  // get a location to a register
                    if (reg.getUseInChecksum() != null) { // try to get the use in checksum
                        ChecksumMask = reg.getUseInChecksum();
                    }

                    long nAddr = entry.getKey();  // get the next address

                    if (FirstTime) {
                        LastAddr = (nAddr - Increment);
                        FirstTime = false;
                    }

                    String regName = reg.getName();
                    String fieldName = "";

                    // Serial number: DEVSN0 gives the start, and DEVSN1 gives the end as its
                    // address + 3, with the size summed from both registers. Example: DEVSN0 at
                    // 0x1000 and DEVSN1 at 0x1004, 4 bytes each, give RI_CAL 0x1000..0x1007 and
                    // size 8. The size is sent when DEVSN1 is seen, so it includes DEVSN0 only if
                    // that register was visited first.
                    if (regName.equals("DEVSN0")) {
                        MemoryData[RIDataInterface.MemTypes.RI_CAL.ordinal()].StartAddress = nAddr;
                        DDSInfo.SetCalibrationAddr((int) nAddr);
                        SerialNumSize += (int) reg.getSize();
                        HasSerialNum = true;
                    }
                    if (regName.equals("DEVSN1")) {
                        MemoryData[RIDataInterface.MemTypes.RI_CAL.ordinal()].EndAddress = nAddr + 3;
                        SerialNumSize += (int) reg.getSize();
                        DDSInfo.SetCalibrationSize(SerialNumSize);
                    }

                    LastAddr = nAddr; // get the address from the register we just pulled out of the map so we know how much to increment

                    //Generate the mask value for this register address by the bitfield info.
                    long CFGWordMask = 0x0000000000000000L;
                    // Each field's mask is shifted to its bit place and ORed in; example: mask 0x3
                    // at place 4 adds 0x30. Fields the family excludes add nothing and get no
                    // adjustment entry.
                    for (Bitfield field : reg.getBitfields()) { //Loop through each bitfield in the register to get the mask value for it.
                        fieldName = field.getName();
                        // The BTMODE field describes the FBOOT memory region (descriptor 11) and stays out of the config maps.
                        if (fieldName.equals("BTMODE")) {
                            IncludeInCfgMaps = false;
                            MemoryData[RIDataInterface.MemTypes.RI_FBOOT.ordinal()].StartAddress = nAddr;
                            DDSInfo.SetMemDescAddr(11, (int) nAddr);
                            MemoryData[RIDataInterface.MemTypes.RI_FBOOT.ordinal()].EndAddress = nAddr
                                    + GetMemDataBytesPerWord(RIDataInterface.MemTypes.RI_CFG) - 1L;
                            MemoryData[RIDataInterface.MemTypes.RI_FBOOT.ordinal()].SelectedPgmStartAddress = nAddr;
                            MemoryData[RIDataInterface.MemTypes.RI_FBOOT.ordinal()].SelectedPgmEndAddress = MemoryData[RIDataInterface.MemTypes.RI_FBOOT.ordinal()].EndAddress;
                            MemoryData[RIDataInterface.MemTypes.RI_FBOOT.ordinal()].bytesPerWord = (byte) reg.getSize();
                            DDSInfo.SetMemDescSize(11, (int) reg.getSize());
                        }
                        if (RIFamily.ExludeFromCfgMask(field) == false) {
                            long FieldMask = field.getMask(); //Get the mask value for the bitfield.
                            long shift = field.getPlace();    //Get the number of bits the mask must be shifted to be in the correct place.
                            FieldMask <<= shift; //shift the mask value to be in the right place.
                            CFGWordMask |= FieldMask; //OR the mask value from this bitfield with the total mask value.
                            fieldName = field.getName(); //Get the name of this field so it can be compared to other fields.
                            // Main registers pass ActiveConfigs true, so their debug and JTAGEN
                            // values are always recorded; alternate registers below pass false.
                            ExtractCfgFieldInfo(field, nAddr, FieldMask, true);
                        }
                    }

                    if (IncludeInCfgMaps) {
                        // FBTSEQ bypasses the checksum mask, and when it has no counted fields it
                        // is treated as fully significant (-1L).
                        if (regName.equals("FBTSEQ")) {
                            if (CFGWordMask == 0) {
                                CFGWordMask = -1L;
                            }
                            CfgRequiredBits.put(nAddr, (CFGWordMask));

                        } else {
                            CfgRequiredBits.put(nAddr, (CFGWordMask & ChecksumMask));
                        }

                        CfgBlankVals.put(nAddr, RIFamily.MaskOffPgmMemWordBitSize(reg.getDefault()));
                    }
                }
                // add in the alternate config register entries (if any exist). some will and other will just be empty.
                for (Map.Entry<Long, DCR> entry : MP.getRegisterMap().getAltDCRsByAddress().entrySet()) {
                    // Alternate DCR entries are always added to both maps, including a register
                    // with no counted fields, whose mask is then 0.
                    long CFGWordMask = 0x00000000L;
                    long nAddr = entry.getKey(); // get the next address

                    DCR reg = entry.getValue();  // get a location to a register

                    long ChecksumMask = 0x7FFFFFFFFFFFFFFFL; // default to all bits when no checksum mask is specified
                    if (reg.getUseInChecksum() != null) { // try to get the use in checksum
                        ChecksumMask = reg.getUseInChecksum();
                    }

                    //Generate the mask value for this register address by the bitfield info.
                    for (Bitfield field : reg.getBitfields()) { //Loop through each bitfield in the register to get the mask value for it.
                        if (RIFamily.ExludeFromCfgMask(field) == false) {
                            long FieldMask = field.getMask(); //Get the mask value for the bitfield.
                            long shift = field.getPlace();    //Get the number of bits the mask must be shifted to be in the correct place.
                            FieldMask <<= shift; //shift the mask value to be in the right place.
                            CFGWordMask |= FieldMask; //OR the mask value from this bitfield with the total mask value.
                            ExtractCfgFieldInfo(field, nAddr, FieldMask, false);
                        }
                    }
                    CfgRequiredBits.put(nAddr, (CFGWordMask & ChecksumMask));

                    CfgBlankVals.put(nAddr, RIFamily.MaskOffPgmMemWordBitSize(reg.getDefault()));
                }

            }
        }

        // When configs are not sent one by one, the descriptor gets both maps packed by the family
        // relative to the RI_CFG start and address increment.
        if (SendIndividualConfigs == false) {
            DDSInfo.SetRequiredBitsmasks(RIFamily.GetCfgDDSBits(CfgRequiredBits, GetMemDataStartAddr(RIDataInterface.MemTypes.RI_CFG), GetMemDataAddrInc(RIDataInterface.MemTypes.RI_CFG)));
            DDSInfo.SetInitValCfgBits(RIFamily.GetCfgDDSBits(CfgBlankVals, GetMemDataStartAddr(RIDataInterface.MemTypes.RI_CFG), GetMemDataAddrInc(RIDataInterface.MemTypes.RI_CFG)));

        }

        // Called at the end of every GetConfigInfo run, whatever the dual panel state.
        GetSinglePartitionCfgVals(pic);
    }

    /**
     * Rebuilds the single-partition maps from the "only" partition. It applies the same family
     * exclusions and checksum masks as GetConfigInfo but has no FBTSEQ or BTMODE special cases,
     * and it adds nothing when the partition is absent.
     */
    protected void GetSinglePartitionCfgVals(PIC pic) {
        xMemoryPartition MP = (xMemoryPartition) pic.getIDOntoPartition().get("only");
        XMLHelpers xmh = null;
        try {
            xmh = new XMLHelpers();
        } catch (ParserConfigurationException ex) {
            Exceptions.printStackTrace(ex);
        }

        if (MP != null) {
            for (Map.Entry<Long, DCR> entry : MP.getRegisterMap().getDCRsByAddress().entrySet()) {
                long CFGWordMask = 0x00000000L;
                long nAddr = entry.getKey(); // get the next address

                DCR reg = entry.getValue();  // get a location to a register

                long ChecksumMask = 0x7FFFFFFFFFFFFFFFL; // default to all bits when no checksum mask is specified
                if (reg.getUseInChecksum() != null) { // try to get the use in checksum
                    ChecksumMask = reg.getUseInChecksum();
                }

                //Generate the mask value for this register address by the bitfield info.
                for (Bitfield field : reg.getBitfields()) { //Loop through each bitfield in the register to get the mask value for it.
                    if (RIFamily.ExludeFromCfgMask(field) == false) {
                        long FieldMask = field.getMask(); //Get the mask value for the bitfield.
                        long shift = field.getPlace();    //Get the number of bits the mask must be shifted to be in the correct place.
                        FieldMask <<= shift; //shift the mask value to be in the right place.
                        CFGWordMask |= FieldMask; //OR the mask value from this bitfield with the total mask value.
                    }
                }
                SingePartitionCfgRequiredBits.put(nAddr, (CFGWordMask & ChecksumMask));

                SingePartitionCfgBlankValues.put(nAddr, RIFamily.MaskOffPgmMemWordBitSize(reg.getDefault()));
            }
        }
    }

    /**
     * Picks the ICD type. A header debug engine from GetHeaderXMLData takes priority; otherwise
     * the device sub-family decides, with the debug or minor algorithm from the tool XML splitting
     * some cases. An unlisted engine string or sub-family leaves ICDType unchanged, which is null
     * if it was never set.
     */
    protected void FindICDType() {
        //If a header file was found the debugging engine is specified in the header.
        //Setup the ICDType based on the DbgEng parameter in the header.
        if (HeaderDbgEng != null) {

            if (HeaderDbgEng.equals("en_mid_v2")) {
                ICDType = RIDataInterface.ICDTypes.RI_ICD_EN_MIDV2;
            } else if (HeaderDbgEng.equals("icd_v2")) {
                // Example: engine "icd_v2" with debug algorithm 0x19 gives RI_ICD_727V2, and any
                // other algorithm gives RI_ICD_V2.
                if (DDSInfo.GetDebugAlg() == 0x19) {
                    ICDType = RIDataInterface.ICDTypes.RI_ICD_727V2;
                } else {
                    ICDType = RIDataInterface.ICDTypes.RI_ICD_V2;
                }
            } else if (HeaderDbgEng.equals("en_mid_v4")) {
                ICDType = RIDataInterface.ICDTypes.RI_ICD_EN_MIDV4;
            }
        } //If there is no header file, need to determine debugging engine based on device family.
        else {

            switch (PicSubFamily) {
                case PIC32:
                    ICDType = RIDataInterface.ICDTypes.RI_ICD_DAYTONA;
                    break;

                case DSPIC33LIGHT:
                    ICDType = RIDataInterface.ICDTypes.RI_ICD_V5;
                    break;

                case DSPIC30SMPS:
                case DSPIC33:
                case PIC24F:
                case PIC24H:
                case PIC24F_EDS:
                    // For these sub-families, minor algorithm 3 selects the V4 type and any other
                    // value V3.
                    if (DDSInfo.GetMinorAlg() == 3) {
                        ICDType = RIDataInterface.ICDTypes.RI_ICD_V4;
                    } else {
                        ICDType = RIDataInterface.ICDTypes.RI_ICD_V3;
                    }
                    break;
                case Baseline:
                case Midrange:
                    ICDType = RIDataInterface.ICDTypes.RI_ICD_MIDRANGE;
                    break;

                case MidrangeEnh:
                    // Debug algorithm 9 selects EN_MIDV1, 36 selects EN_MIDV3, and every other
                    // value EN_MIDV2.
                    if (DDSInfo.GetDebugAlg() == 9) {
                        ICDType = RIDataInterface.ICDTypes.RI_ICD_EN_MIDV1;
                    } else if (DDSInfo.GetDebugAlg() == 36) {
                        ICDType = RIDataInterface.ICDTypes.RI_ICD_EN_MIDV3;
                    } else if (DDSInfo.GetDebugAlg() == 36) {
                        ICDType = RIDataInterface.ICDTypes.RI_ICD_10F320;
                    } else {
                        ICDType = RIDataInterface.ICDTypes.RI_ICD_EN_MIDV2;
                    }
                    break;

                case PIC18EGG:
                    ICDType = RIDataInterface.ICDTypes.RI_ICD_18FEGG_V1;
                    break;

                case PIC18J:
                case PIC18K:
                    ICDType = ICDTypes.RI_ICD_V2;
                    break;

                case PIC18:
                    ICDType = RIDataInterface.ICDTypes.RI_ICD_18F;
                    break;

                case DSPIC30:
                    ICDType = RIDataInterface.ICDTypes.RI_ICD_30FEMULATION;
                    break;
            }

        }

    }
    protected boolean BackBugInfoFound = false;

    /**
     * Records debug and JTAGEN field settings: the field's offset within the config area goes to
     * the descriptor, and the matching option value, shifted into the mask, goes to
     * CfgFieldAdjustVals. In dual panel mode the offset is taken from RI_CFG or RI_CFG2, whichever
     * contains the address, and stays 0 when neither does.
     */
    protected void ExtractCfgFieldInfo(Bitfield field, long Address, long Mask, boolean ActiveConfigs) {
        String FieldName = field.getName();

        int Addr = 0;
        if (IsInDualPanelMode()) {
            if (Address >= MemoryData[RIDataInterface.MemTypes.RI_CFG.ordinal()].StartAddress && Address <= MemoryData[RIDataInterface.MemTypes.RI_CFG.ordinal()].EndAddress) {
                Addr = (int) (Address - MemoryData[RIDataInterface.MemTypes.RI_CFG.ordinal()].StartAddress);
            } else if (Address >= MemoryData[RIDataInterface.MemTypes.RI_CFG2.ordinal()].StartAddress && Address <= MemoryData[RIDataInterface.MemTypes.RI_CFG2.ordinal()].EndAddress) {
                Addr = (int) (Address - MemoryData[RIDataInterface.MemTypes.RI_CFG2.ordinal()].StartAddress);
            }
        } else {
            // Example: RI_CFG starts at 0x2F80 and the field is at 0x2F84, giving offset 4.
            Addr = (int) (Address - MemoryData[RIDataInterface.MemTypes.RI_CFG.ordinal()].StartAddress);
        }
        boolean FieldFound = false;
        boolean ForBackBug = false;

        String[] Descriptions = null;
        BitInfo BI = null;
        BitInfo OverrideBI = null;

        // The first debug-style field found, under any of four names, sets the descriptor's debug
        // bit offset and mask; later ones only add adjustment entries. The six descriptions are
        // the option texts that count as the debugger being enabled.
        if ((FieldName.equalsIgnoreCase("BACKBUG")) || (FieldName.equalsIgnoreCase("DEBUG")) || (FieldName.equalsIgnoreCase("BKBUG"))
                || (FieldName.equalsIgnoreCase("FDEBUG"))) {
            if (!BackBugInfoFound) {
                BackBugInfoFound = true;
                DDSInfo.SetBKBugBitAddr(Addr);
                DDSInfo.SetBKBugMask((int) Mask);
            }
            Descriptions = new String[6];
            Descriptions[0] = "Enabled";
            Descriptions[1] = "REAL ICE / ICD2 Debugger Enabled";
            Descriptions[2] = "Debugger is enabled";
            Descriptions[3] = "Background debugger is enabled";
            Descriptions[4] = "JTAG_ICD";
            Descriptions[5] = "EMUC_ICD";
            FieldFound = true;
            ForBackBug = true;
            // The family may supply a replacement BitInfo for verify; when it does, that object is
            // stored instead of the computed one.
            OverrideBI = RIFamily.OverrideCfgFieldValForVerify(Address, Mask, FieldName);
            BI = new BitInfo();
            BI.Address = Address;
            BI.Mask = (int) Mask;
        }
        // JTAGEN fields look for an option described or named "OFF".
        if (FieldName.equalsIgnoreCase("JTAGEN")) {
            Descriptions = new String[1];
            Descriptions[0] = "OFF";
            FieldFound = true;
            BI = new BitInfo();
            BI.Address = Address;
            BI.Mask = (int) Mask;

        }
        if (FieldFound) {

            for (Option Setting : field.getUniqueOptions()) {
                String SettingDesc = Setting.getDesc();
                String CName = Setting.getName();
                int ShiftVal = 0;

                // Number of bits the setting value is shifted to line up with the mask.
                if ((BI != null) && (BI.Mask != 0)) {
                    // ShiftVal counts the trailing zero bits of the mask, and the non-zero test
                    // above ensures the loop ends. Example: mask 0x0300 gives 8, so an option
                    // value of 1 becomes 0x100 after shifting and masking.
                    long TempMask = BI.Mask;
                    while ((TempMask & 0x00000001) == 0) {
                        ShiftVal++;
                        TempMask >>= 1;
                    }
                }

                for (String Str : Descriptions) {

                    // A debug option whose description matches sets the descriptor value and adds
                    // one "DEBUG" entry, then stops scanning descriptions for this option. Entries
                    // are added only for active configs, unless the family asks for every debug
                    // bit.
                    if (ForBackBug && (Str.equalsIgnoreCase(SettingDesc))) {
                        DDSInfo.SetBKBugVal((int) Setting.getValue().longValue());
                        if (BI != null) {
                            BI.SetVal = (int) Setting.getValue().longValue();
                            BI.SetVal <<= ShiftVal;
                            BI.SetVal &= BI.Mask;
                            if (OverrideBI != null) {
                                BI = OverrideBI;
                            }
                            if (ActiveConfigs || RIFamily.ProgramAllDebugBits()) {
                                CfgFieldAdjustVals.add(new BitInfoAndName(BI, "DEBUG"));
                            }

                        }
                        break;
                    }

                    // Any other match, by description or by option name, stores the shifted value
                    // and adds an entry under the name "JTAGEN". The same BitInfo object is
                    // reused, so repeated matches add entries that share it.
                    if ((BI != null) && (Str.equalsIgnoreCase(SettingDesc) || CName.equalsIgnoreCase(Str))) {
                        BI.SetVal = (int) Setting.getValue().longValue();
                        BI.SetVal <<= ShiftVal;
                        BI.SetVal &= BI.Mask;
                        if (OverrideBI != null) {
                            BI = OverrideBI;
                        }
                        if (ActiveConfigs || RIFamily.ProgramAllDebugBits()) {
                            CfgFieldAdjustVals.add(new BitInfoAndName(BI, "JTAGEN"));
                        }
                    }

                }
            }

        }
    }

    protected String HeaderDbgEng = null;

    /**
     * Looks up the assembly's device in the device support data and marks it green when the tool
     * key "ricep" reports GREEN; any failure leaves IsDeviceGreen unchanged.
     */
    protected void GetMplabInfoData() {

        try 
        {
            com.microchip.crownking.mplabinfo.DeviceSupport.Device D = DeviceSupport.getInstance().getDeviceFromDeviceName(assembly.GetDeviceName());
            Map<String, DeviceSupport.ToolSupport> M = D.getFromToolToSupport();
            DeviceSupport.ToolSupport TS = M.get("ricep");
            if ((TS != null) && TS.equals(DeviceSupport.ToolSupport.GREEN)) {
                IsDeviceGreen = true;
            }
        } catch (Exception e) {

        }
    }
    
    @Override
    public boolean GetIsDeviceGreen()
    {
    	return(IsDeviceGreen);
    }

    @Override
    public String GetMemRangesString(Class MemType)
    {
        String Val = "";
        if (MemType.equals(ProgramMemory.class)) {
            // Program memory ranges: debug mode with an instruction RAM code space returns the RAM
            // range text. Otherwise it returns the user's range text, or the selected program
            // range formatted as hex when that text is empty; a selection of 0x0..0x7FFF gives
            // "0-7fff". Other memory classes return "".
            if (!ProductionProgrammerMode && (MemoryData[RIDataInterface.MemTypes.RI_IMOLA_RAM_CODESPACE.ordinal()].EndAddress != 0)) {
                Val = InstRAMMemRangeString;
            } else if (PgmMemRangeString.isEmpty()) {
                Val = String.format("%x-%x", GetMemDataSelPgmStartAddr(RIDataInterface.MemTypes.RI_PGM), GetMemDataSelPgmEndAddr(RIDataInterface.MemTypes.RI_PGM));
            } else {
                Val = PgmMemRangeString;
            }
        }
        // EE data returns the range text built from the device, whatever the selection.
        if (MemType.equals(EEData.class)) {
            Val = EEDataMemRangeString;
        }
        return(Val);
    }

    /**
     * Returns the preserve range text stored by SetToolProperties; it is "" before that runs and
     * for other memory classes.
     */
    @Override
    public String GetPreserveMemRangesString(Class MemType)
    {
        String Val = "";
        if (MemType.equals(ProgramMemory.class)) {
            Val = PrsrvPgmMemRangeString;
        }
        if (MemType.equals(EEData.class)) {
            Val = PrsrvEEDataMemRangeString;
        }
        return(Val);
    }

    @Override
    public boolean GetHasDIAandDCI()
    {
        return(HasDIAandDCI);
    }

    @Override
    public boolean GetDisableStatusPolling()
    {
        return(DisableStatusPolling);
    }

    /**
     * True for a slave core whose config walk found no debug field.
     */
    @Override
    public boolean GetIsSlaveWithNoDebugBit()
    {
        boolean RetVal = false;
        if (!BackBugInfoFound && IsSlave) {
            RetVal = true;
        }
        return(RetVal);
    }

    @Override
    public boolean GetIsMasterDevice()
    {
        return(IsMaster);
    }
    protected String LatestFirmwareFile;
    protected RIVer LatestFirmwareVersion;
    protected String LatestBootloaderFile;
    public String FW_PREFIX = "RIFW_";
    public String AP_PREFIX = "RIAP_";                //Prefix for AP file
    public String BOOT_TYPE_STR = "99_";
    /**
     * Built from the two fields above at construction, giving "RIAP_" + "99_". It depends on
     * declaration order, since instance initializers run from top to bottom.
     */
    public String BOOT_PREFIX = AP_PREFIX + BOOT_TYPE_STR;
    /**
     * Default algorithm type. The tool XML, a plugin board entry and the header may replace it,
     * and GetFWDownloadFiles formats it as two digits to pick files.
     */
    protected int RequiredFirmwareType = 7;
    public String ToolXMLFile = "rice.rice";
    public String ToolJarFile = "REALICE.jar";
    public String ToolHdrFile = "MPHeader.xml";
    public String ToolHdrFilePath = "xml";
    public String ToolHdrJarFile = "mplabinfo.jar"; //The name of the device whose header is being used
    protected String PluginBoard = "";

    /**
     * Set when the header gives a device-select value but no device-select address.
     */
    int AlternatHdrId = 0;
    boolean HdrDevSelInFlash = false;
    boolean targetIsWriteLocked = false;

    @Override
    public void AlwaysSetProgramConfigs(boolean Pgm) {
        AlwaysPgmCfgs = Pgm;
    }

    @Override
    public boolean GetAlwaysProgramConfigs() {
        return AlwaysPgmCfgs;
    }
    
    @Override
    public ArrayList<BitInfo> getWriteLockInfo() {
        // Returns a copy of the list, so callers cannot change which entries are stored; the
        // BitInfo objects themselves are shared.
        return new ArrayList<BitInfo>(writeLockEntries);
    }
    
    @Override
    public void setTargetIsWriteLocked(boolean locked) {
        this.targetIsWriteLocked = locked;
    }
    
    @Override
    public boolean getIsTargetWriteLocked() {
        return targetIsWriteLocked;
    }
    
    @Override
    public boolean getSupportsSecureJTAGEntry() {
        return supportsSecureJTAG;
    }

    /**
     * Reads tool, header, plugin board and emulation data, device support status and the ICD type,
     * then finds the newest firmware and bootloader files in the tool jar. The order matters: the
     * header may override values from the tool XML, and FindICDType needs the header engine and
     * algorithms read before it.
     */
    protected void GetPCInfo() throws RIExceptions {
        GetToolXMLData();
        GetHeaderXMLData();
        GetPluginBoardData();
        GetEmuData();
        GetMplabInfoData();
        FindICDType();
        MPLABDocumentLocator mdl = new MPLABDocumentLocator();
        mdl.setJar(ToolJarFile);
        // Firmware discovery runs only when RIDirectory is known. It lists jar documents matching
        // the firmware prefix, picks the newest by the version digits after the prefix, reads that
        // file's list of companion files, and records its version as both latest and default.
        if (RIDirectory != null) {
            mdl.setFileRegularExpression(FW_PREFIX + ".*");
            ArrayList<String> tempArray = mdl.findDocs();
            String Files[] = new String[tempArray.size()];
            tempArray.toArray(Files);

            // Paths are reduced to file names before version parsing, which reads fixed positions
            // right after the prefix.
            Files = RIUsefulFunctions.GetFilesFromPaths(Files);
            if (Files != null) {
                LatestFirmwareFile = GetLatestFile(Files, FW_PREFIX.length());
                GetFWDownloadFiles(LatestFirmwareFile, true);
                LatestFirmwareVersion = GetFileVersion(LatestFirmwareFile, FW_PREFIX.length());
                DefaultFirmwareVersion = LatestFirmwareVersion;
            }


            // Bootloader files use the "RIAP_99_" prefix, and the chosen name is joined to
            // RIDirectory with "/".
            mdl.setFileRegularExpression(BOOT_PREFIX + ".*");
            tempArray = mdl.findDocs();
            Files = new String[tempArray.size()];
            tempArray.toArray(Files);

            Files = RIUsefulFunctions.GetFilesFromPaths(Files);
            if (Files != null) {
                LatestBootloaderFile = GetLatestFile(Files, BOOT_PREFIX.length());
                LatestBootloaderFile = RIDirectory + "/" + LatestBootloaderFile;
            }
        }
    }


    /**
     * For families that send a reset vector, stores the address of the "_reset" symbol as the test
     * application start. It stores 0 when there is no translator, no symbol, or the lookup throws;
     * the last case also reports a message.
     */
    protected void GetCompilerData() {

        long Addr = 0;
        if (RIFamily.SendResetVector()) {
            if (translator != null) {
                try {
                    ISymbol S = translator.getSpecialSymbol("_reset");

                    if (S != null) {
                        Addr = S.Address();
                    }
                } catch (Exception Ex) {
                    MPLABLogger.mplog.fine(Ex.getMessage());
                    DataMessages.OutputMessage(DataMessages.GetString("UNABLE_TO_OBTAIN_RESET_VECTOR"), true);
                    Addr = 0;
                }
            }
            DDSInfo.memGeneric.TestAppMemory.StartAddress = (int) Addr;
        }
    }

    protected void GetOverrideData() {
    }


    /**
     * Reads this device's record from the tool XML in the tool jar, preferring a record named
     * after the header. The record gives the required algorithm type and minor algorithm, an
     * optional debug algorithm, the erase algorithm and config-sending flags, and a plugin board
     * may override the algorithm type. Any failure, including a missing required attribute,
     * becomes FAILED_GETTING_TOOL_INFO.
     */
    protected void GetToolXMLData() throws RIExceptions {
        try {
            String Expr = String.format("/rice:rice/rice:device[@rice:name='%s']", DeviceName);
            String HdrExpr = null;
            Node node;
            String Result, Temp = null;
            XMLHelpers XMLH = new XMLHelpers();
            MPLABDocumentLocator mdl = new MPLABDocumentLocator();

            mdl.setFileName(ToolXMLFile);
            mdl.setJar(ToolJarFile);
            InputStream temp = mdl.locateDoc();
            Document Doc = XMLH.OpenXMLFileAndReturnDoc(temp, "http://crownking/rice");

            if ((HeaderName != null) && !HeaderName.isEmpty()) {
                HdrExpr = String.format("/rice:rice/rice:device[@rice:name='%s']", HeaderName);
                node = XMLH.GetNode(HdrExpr, Doc);

                if (node == null) {
                    node = XMLH.GetNode(Expr, Doc);
                }
            } else {
                node = XMLH.GetNode(Expr, Doc);
            }

            Result = XMLH.GetChildAttributeValue(node, "rice:algorithmtype");
            // The bare RIExceptions thrown for a missing attribute is caught by the catch below
            // and replaced by the major error with a message.
            if (Result == null) {
                throw new RIExceptions();
            }
            RequiredFirmwareType = Short.parseShort(Result);

            Result = XMLH.GetChildAttributeValue(node, "rice:minoralgorithm");
            if (Result == null) {
                throw new RIExceptions();
            }
            DDSInfo.memGeneric.MinorAlg = Short.parseShort(Result);

            Result = XMLH.GetChildAttributeValue(node, "rice:debuggeralgorithm");
            if (Result != null) {
                DDSInfo.memGeneric.DebugAlg = Short.parseShort(Result, 16);
                Temp = String.format("%02x", DDSInfo.memGeneric.DebugAlg);
                // The debug executive prefix gets the debug algorithm appended as two lower-case
                // hex digits; "1c" parses to 0x1C, and the prefix becomes "RIDE_1c".
                DebugExecPrefix = DebugExecPrefix + Temp;
            }


            Result = XMLH.GetChildAttributeValue(node, "rice:erasealg");
            if (Result != null) {
                DDSInfo.EraseAlg = Short.parseShort(Result);
            }

            Result = XMLH.GetChildAttributeValue(node, "rice:sendindividualcfgs");
            if ((Result != null) && Result.equals("true")) {
                // Sending configs one by one also turns on host-side blank checks; the next key
                // can turn those on by itself.
                SendIndividualConfigs = true;
                BlankCheckCfgsOnHost = true;
            }
            Result = XMLH.GetChildAttributeValue(node, "rice:blankcheckcfgsonhost");
            if ((Result != null) && Result.equals("true")) {
                BlankCheckCfgsOnHost = true;
            }
            Result = XMLH.GetChildAttributeValue(node, "rice:needsbrackets");
            if ((Result != null) && Result.equals("true")) {
                SendBrackets = true;
            }

            // A plugin board entry may override the required firmware type
            if ((PluginBoard != null) && !PluginBoard.isEmpty()) {
                // The XML is located again because the first parse consumed the first stream. A
                // board record found by name overrides the algorithm type.
                temp = mdl.locateDoc();
                Expr = String.format("/rice:rice/rice:device[@rice:name='%s']", PluginBoard);
                node = XMLH.GetNode(Expr, XMLH.OpenXMLFileAndReturnDoc(temp, "http://crownking/rice"));
                if (node != null) {
                    Result = XMLH.GetChildAttributeValue(node, "rice:algorithmtype");
                    if (Result != null) {
                        RequiredFirmwareType = Short.parseShort(Result);
                    }
                }
            }

        } catch (Exception Ex) {
            throw new RIExceptions(DataMessages.GetString("FAILED_GETTING_TOOL_INFO"), RIExceptions.Type.MAJOR);
        }

    }

    /**
     * Fills the descriptor's header fields from the header database record named HeaderName:
     * header-only use, device ID, device-select, debug executive, config and calibration
     * addresses, emulation range, revision flag and possible algorithm overrides. When no record
     * matches, GetHeaderInfoTheNewWay derives these from device support data instead. Any failure
     * becomes FAILED_GETTING_TOOL_INFO.
     */
    protected void GetHeaderXMLData() throws RIExceptions {
        try {
            String Expr = String.format("MPLAB_Header_Database/ICD/Header[@name='%s']", HeaderName);
            XMLHelpers XMLH = new XMLHelpers();
            MPLABDocumentLocator mdl = new MPLABDocumentLocator();
            mdl.setFileName(ToolHdrFile);
            mdl.setJar(ToolHdrJarFile);
            mdl.setJarPath(ToolHdrFilePath);
            InputStream temp = mdl.locateDoc();
            Document Doc = XMLH.OpenXMLFileAndReturnDoc(temp, null);

            Node node = XMLH.GetNode(Expr, Doc);
            boolean IsDevSelAddr = false;
            if (node != null) {
                String TempStr;
                if (((TempStr = XMLH.GetNodeAttributeText(node, "hdruse")) != null) && (TempStr.equals("required"))) {
                    DDSInfo.SetDevHdrHeaderOnly((short) 1);
                } else {
                    DDSInfo.SetDevHdrHeaderOnly((short) 0);
                }

                if ((TempStr = XMLH.GetNodeAttributeText(node, "devid")) != null) {
                    // Address attributes are read as hex after a two-character prefix, and a
                    // missing attribute stores 0.
                    DDSInfo.SetDevHdrHeaderDevId(Integer.parseInt(TempStr.substring(2), 16));
                } else {
                    DDSInfo.SetDevHdrHeaderDevId(0);
                }
                if ((TempStr = XMLH.GetNodeAttributeText(node, "devseladdr")) != null) {
                    IsDevSelAddr = true;
                    DDSInfo.SetDevHdrDevSelAddr(Integer.parseInt(TempStr.substring(2), 16));
                } else {
                    DDSInfo.SetDevHdrDevSelAddr(0);
                }
                if ((TempStr = XMLH.GetNodeAttributeText(node, "deaddr")) != null) {
                    DDSInfo.SetDevHdrDeAddr(Integer.parseInt(TempStr.substring(2), 16));
                } else {
                    DDSInfo.SetDevHdrDeAddr(0);
                }


                if ((TempStr = XMLH.GetNodeAttributeText(node, "emulstartaddr")) != null) {
                    MemoryData[MemTypes.RI_EMUL.ordinal()].StartAddress = Integer.parseInt(TempStr.substring(2), 16);
                }
                if ((TempStr = XMLH.GetNodeAttributeText(node, "emulendaddr")) != null) {
                    MemoryData[MemTypes.RI_EMUL.ordinal()].EndAddress = Integer.parseInt(TempStr.substring(2), 16);
                }


                if ((TempStr = XMLH.GetNodeAttributeText(node, "cfgaddr")) != null) {
                    DDSInfo.SetDevHdrCfgAddr(Integer.parseInt(TempStr.substring(2), 16));
                } else {
                    DDSInfo.SetDevHdrCfgAddr(0);
                }
                if ((TempStr = XMLH.GetNodeAttributeText(node, "caladdr")) != null) {
                    DDSInfo.SetDevHdrCalAddr(Integer.parseInt(TempStr.substring(2), 16));
                } else {
                    DDSInfo.SetDevHdrCalAddr(0);
                }
                if (((TempStr = XMLH.GetNodeAttributeText(node, "hasrevid")) != null) && TempStr.equals("true")) {
                    HasRevisionId = true;
                    DDSInfo.memGeneric.DevSpecificFlags |= 8;
                }
                // The header may override the debugger algorithm and the firmware type
                if (!HeaderName.isEmpty() && (TempStr = XMLH.GetNodeAttributeText(node, "debuggeralgorithm")) != null) {
                    DDSInfo.memGeneric.DebugAlg = Short.parseShort(TempStr, 16);
                    String ReallyTemp = String.format("%02x", DDSInfo.memGeneric.DebugAlg);
                    // Keeps the first five characters, the fixed "RIDE_" part, and swaps in the
                    // header's debug algorithm, so a suffix added by GetToolXMLData is replaced
                    // rather than doubled.
                    DebugExecPrefix = DebugExecPrefix.substring(0, 5) + ReallyTemp;
                }
                if (!HeaderName.isEmpty() && (TempStr = XMLH.GetNodeAttributeText(node, "algorithmtype")) != null) {
                    RequiredFirmwareType = Short.parseShort(TempStr);
                }

                // Header debug engine used by FindICDType; null when the header has none, which
                // sends FindICDType to the sub-family switch.
                HeaderDbgEng = XMLH.GetNodeAttributeText(node, "dbgeng");


                Node TempNode;
                TempStr = null;
                // The per-device child whose name equals DeviceName supplies the device-select
                // value and may override the header's device ID.
                if ((TempNode = XMLH.GetChildWithAttributeValue(node, "name", DeviceName)) != null) {
                    TempStr = XMLH.GetNodeAttributeText(TempNode, "devselval");
                }
                if (TempStr != null) {
                    int Num = Integer.parseInt(TempStr.substring(2), 16);
                    DDSInfo.SetDevHdrDevSelVal(Num);
                    // Without a device-select address, the value becomes the alternate header ID
                    // and the descriptor's device-select value is set to 0.
                    if (!IsDevSelAddr) {
                        // Without a devseladdr the value is kept as an alternate header id
                        AlternatHdrId = Num;
                        DDSInfo.SetDevHdrDevSelVal(0);
                    }
                } else {
                    DDSInfo.SetDevHdrDevSelVal(0);
                }

                if (TempNode != null) {
                    TempStr = XMLH.GetNodeAttributeText(TempNode, "devid");
                    if (TempStr != null) {
                        DDSInfo.SetDevHdrHeaderDevId(Integer.parseInt(TempStr.substring(2), 16));
                    }
                }
            } else {
                GetHeaderInfoTheNewWay();
            }

            // Runs for both header paths; its body here is empty, so a subclass can adjust header
            // results before errors are mapped.
            CheckHeaderCondsiderations();
        } catch (Exception Ex) {
            throw new RIExceptions(DataMessages.GetString("FAILED_GETTING_TOOL_INFO"), RIExceptions.Type.MAJOR);
        }

    }

    /**
     * Finds the header entry named HeaderName in the device's header list and fills the descriptor
     * from it, from the device ID and RI_CFG start already read, and from the tool mediator's "de"
     * start address. When the device description reports a second target register address, the
     * device-select register is taken to be in flash and fills RI_DEVSEL and descriptor 6.
     */
    protected void GetHeaderInfoTheNewWay() throws Exception {
        DeviceSupport devS = DeviceSupport.getInstance();
        List<DeviceSupport.HeaderInfoPerDevice> HdrList = devS.getHeaderInfoListForDevice(DeviceName);
        DeviceSupport.Header Hdr = null;
        DeviceSupport.HeaderInfoPerDevice HdrInfo = null;
        AC ac = ExPIC.getAC();

        // Stops at the first name match; with no match HdrInfo stays null and nothing is written.
        for (DeviceSupport.HeaderInfoPerDevice hdrInfo : HdrList) {
            Hdr = hdrInfo.getHeader();
            if (Hdr.getName().equals(HeaderName)) {
                HdrInfo = hdrInfo;
                break;
            }
        }

        if ((Hdr != null) && (HdrInfo != null)) {
            String TempStr = HdrInfo.getOptionalRequired();
            if ((TempStr != null) && TempStr.equals("required")) {
                DDSInfo.SetDevHdrHeaderOnly((short) 1);
            } else {
                DDSInfo.SetDevHdrHeaderOnly((short) 0);
            }
            // Uses the device ID value GetDeviceInfo stored, which is why this must run after it.
            DDSInfo.SetDevHdrHeaderDevId(DDSInfo.GetDevIdValue());
            long L = Hdr.getDevSelAddr();
            DDSInfo.SetDevHdrDevSelAddr((int) L);
            DDSInfo.SetDevHdrDeAddr((int) toolMediator.getStartAddress("de"));
            DDSInfo.SetDevHdrCfgAddr((int) MemoryData[MemTypes.RI_CFG.ordinal()].StartAddress);
            if (ac != null) {
                MemoryPartition MP = ac.getMainPartition();
                if ((MP != null) && MP.hasCalibrationMemory()) {
                    Pair<Long, Long> range = ac.getMainPartition().getCalibrationRange();
                    DDSInfo.SetDevHdrCalAddr((int) range.first.longValue());
                }
            }
            L = HdrInfo.getDevSelVal();
            DDSInfo.SetDevHdrDevSelVal((int) L);
            if (ac != null) {
                try {
                    byte Latches1 = (byte) (int) ac.getProgramming().getPgmLatches();
                    // Program latches that differ from the low-byte value already in the
                    // descriptor are also sent through the high-byte setter; any failure reading
                    // them is ignored.
                    if (Latches1 != DDSInfo.latches.PgmMem) {
                        DDSInfo.SetLatchesHighBytePgmMem(Latches1);
                    }
                } catch (Exception e) {
                    // Latch information is optional
                }
                // Device select register located in flash
                Long TRA2 = ac.getTargetRegisterAddr2();
                if (TRA2 != null) {
                    MemoryData[MemTypes.RI_DEVSEL.ordinal()].StartAddress = TRA2;
                    MemoryData[MemTypes.RI_DEVSEL.ordinal()].EndAddress = TRA2;
                    // The device-select region is a single address whose byte size equals the
                    // program bytes per address. Descriptor 6 is shared with boot config, so this
                    // overwrites any boot config values written there.
                    MemoryData[MemTypes.RI_DEVSEL.ordinal()].byteSize = MemoryData[MemTypes.RI_PGM.ordinal()].bytesPerAddr;
                    MemoryData[MemTypes.RI_DEVSEL.ordinal()].bytesPerAddr = MemoryData[MemTypes.RI_PGM.ordinal()].bytesPerAddr;
                    DDSInfo.SetMemDescAddr(6, (int) MemoryData[MemTypes.RI_DEVSEL.ordinal()].StartAddress);
                    DDSInfo.SetMemDescSize(6, (int) MemoryData[MemTypes.RI_DEVSEL.ordinal()].byteSize);
                    HdrDevSelInFlash = true;
                    // The descriptor's device-select address then switches to the first target
                    // register address.
                    long TRA = ac.getTargetRegisterAddr();
                    DDSInfo.SetDevHdrDevSelAddr((int) TRA);
                }
            }
        }
    }                     //Name of the directory to pull files from.
    protected SysVersion CurrentFirmwareVersions;     //Current Firmware Versions on RIDebugger Tool
    protected SysVersion2 CurrentFirmwareVersions2;            //The LatestFirmwareFileVersion
    protected String LatestAppFile;                   //Latest AppAlg file that can be downloaded
    protected String LatestRSFile;                    //Latest RS file that can be downloaded
    protected String LatestFPGAFile;            //Latest BootLoader
    protected String ManualBootloaderFile;            //This Bootloader is grabbed from manual files list.
    protected String LatestPowerMonitorFile;          //Latest Power Monitor file that can be downloaded
    /**
     * Algorithm type of the firmware currently on the tool, copied in by
     * SetCurrentFirmwareVersions.
     */
    protected byte AlgType = 0;                       //Algorithem type of the AppAlg that is currently on the RIDBg
    public String RS_PREFIX = "RIRS_";                //Prefix for RS file
    public String POWERMON_PREFIX = "RIPM_";          //Prefix for Power Monitor
    public String FPGA_PREFIX = "RI_FPGA_";           //Prefix for FPGA file
    public String GENERIC_FPGA_TYPE = "00_";           //The desired device type used for firmware
    /**
     * When callers ask for file names without the directory, names are cut to this many trailing
     * characters; the other name-size fields work the same way.
     */
    protected int APNameSize = 18;                    //Number of characters in an AP file name
    protected int RSNameSize = 15;                    //Number of Characters in a RS file name
    protected int PowerMonNameSize = 15;              //Number of characters of a Power Monitor Name
    protected int FPGANameSize = 22; 
    public String ToolEmuFilePath = "content/emu";
    public String ToolEmuFile = "RIDbgToolManager.emu";
    /**
     * Default board ID, replaced by the boardid attribute in GetPluginBoardData.
     */
    protected int PluginBoardId = 1;
    protected boolean ResetSWOnRun = true; //Messages reference for string labels
 
    RIVer SoftwareBPVer = new RIVer((byte)0,(byte)0,(byte)0,(byte)0);
    RIVer DynamicBPVer = new RIVer((byte)0,(byte)0,(byte)0,(byte)0);
    RIVer RuntimeReadsVer = new RIVer((byte)0,(byte)0,(byte)0,(byte)0);
    boolean SupportsDynBPs = false;
    boolean SupportsRuntimeReads = false;
    
    public RIVer PowerModuleFWVer = new RIVer((byte)0,(byte)0,(byte)0,(byte)0);
    public RIVer MinStackSnapshotVer = new RIVer((byte)0,(byte)0,(byte)0,(byte)0);

    @Override
    public void SetCurrentFirmwareVersions(SysVersion Versions){
        CurrentFirmwareVersions = Versions;
        // Versions must be non-null; its AP algorithm type replaces AlgType.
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
     * With the directory, returns the stored path; without it, returns the last APNameSize
     * characters, which assumes a fixed-length name. Example: a 30-character path returns its last
     * 18 characters, and a path no longer than the name size gives null.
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

    /**
     * Same rule as GetLatestAppFile, using RSNameSize.
     */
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

    /**
     * Same rule, using FPGANameSize.
     */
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

    /**
     * Same rule, using APNameSize for the bootloader path.
     */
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
     * Returns the live map, so changes by callers affect this object.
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
     * Returns clones, so callers can change transfers without touching the stored list; an empty
     * list gives an empty array.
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
    
    /**
     * Returns the live map.
     */
    @Override
    public Map<Long,BitInfo> GetShadowBits(){
        return ShadowBits;
    }
    
    /**
     * Lines from the tool's INI info set firmware.download.all to "true" or "false" and may turn
     * on trace buffer file output. Lines must match exactly, including case and spacing.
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
     * Looks up the assembly's plugin board in the board support XML. The JTAG boards use the
     * record for this device and the power module uses the "*" record; the child named after the
     * board gives its numeric ID and supported firmware version. No assembly or no board name
     * leaves the defaults, and failures become FAILED_GETTING_PLUGINBOARD_INFO.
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
                                // The board ID is parsed as decimal.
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
     * Reads emulation capabilities from the emulation index, trying the header's record first and
     * then the device's. The record's engine name selects an engine description whose children
     * give software breakpoint, runtime breakpoint, runtime read and stack snapshot support with
     * their minimum firmware versions. Missing records or children leave the defaults, and any
     * failure becomes FAILED_GETTING_TOOL_INFO.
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
                                // Only "true", in any case, turns the feature on, and its version
                                // is read only then.
                                if(Temp.equalsIgnoreCase("true")){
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
    
    protected void CheckHeaderCondsiderations(){
        
    }
    
    //Searches an attribute for a node, then returns its text
    protected String GetNodeAttributeText(String FullNodePath, String Item, PIC pic){
        // Returns the attribute text of the node at FullNodePath, or null when the node, the
        // attribute or its text is missing. An empty attribute is also turned into null, so
        // callers need only one test.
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
     * Picks the file with the highest version, read as three two-digit decimal fields starting at
     * VersionIndex; with VersionIndex 5, "RIFW_010203" reads as 1.2.3. The first candidate is
     * compared against 0.0.0. A name too short or with non-digits throws, and an empty list
     * returns null.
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
            
            // CompareVersions decides whether the candidate replaces the best so far; its ordering
            // rule lives in RIUsefulFunctions.
            if(RIUsefulFunctions.CompareVersions(Versions, LatestVersion)){
                LatestVersion[0] = Versions[0];
                LatestVersion[1] = Versions[1];
                LatestVersion[2] = Versions[2];
                LatestFile = FileList[i];
            }
        }
        
        return LatestFile;
    }
            
    /**
     * Reads a firmware list file line by line and records the app, RS, FPGA, power monitor and
     * manual bootloader files it names, each joined to a directory. The default case searches the
     * tool jar and joins names to RIDirectory; otherwise the given path is located directly and
     * names are joined to its own folder.
     */
    protected void GetFWDownloadFiles(String FileName,boolean DefaultDir){
        String FileDir = RIDirectory;
        MPLABDocumentLocator mdl;
        
        if(DefaultDir){
            mdl = new MPLABDocumentLocator();
            mdl.setJar(ToolJarFile);            
        } else {
            mdl = new RIDocLocator();
            FileDir = FileName.substring(0,FileName.lastIndexOf("/")); //We need to grab the file directory before doing a full file name location
        }
        mdl.setFileName(FileName);
        Scanner InFile = new Scanner(mdl.locateDoc());
        String Line = null;
        // The FPGA choice is cleared so the generic fallback below can apply to this list.
        LatestFPGAFile = null;
        
        //HW & Algorithm Code type information needed to check below filenames for correct identifiers
        String Type = String.format("%02d_", RequiredFirmwareType);
        
        if(InFile != null){
            while(InFile.hasNextLine()){
                Line = InFile.nextLine();
                if(!Line.isEmpty()){
                    // App and FPGA files must match the required firmware type: type 7 gives
                    // "07_", so app names must start with "RIAP_07_". Comparisons ignore case, and
                    // a line shorter than a prefix throws.
                    String Prefix = AP_PREFIX + Type;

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
                        // Backslashes become forward slashes, for the manual bootloader path only.
                        ManualBootloaderFile = ManualBootloaderFile.replace("\\","/");
                    }

                    // The generic FPGA file is taken only while no type-specific file has been
                    // found, and a type-specific line later in the list still replaces it.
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
     * Reads major, minor and revision as two-character hex fields at VersionIndex, narrowed to
     * byte. Example with index 5: "RIFW_010203" gives 1.2.3, and a field "10" gives 16.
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
	protected boolean PreserveUserIdMem = false;
	protected boolean PreserveBootFlashMem = false;
	protected boolean PreserveEEPROM = false;
	protected boolean PreservePgmMem = false;
	protected long PreservePgmStart = 0;
	protected long PreservePgmEnd = 0;
	protected boolean PgmAfterBuild = false;
	protected boolean RunAfterPgm = false;
	protected int TraceBytes = 0;
	protected boolean TraceFullCPUStall = false;
	protected boolean EnableTrace = false;
	protected boolean AutoDownloadFirmware = false;
	protected boolean PowerFromTool = false;
	protected boolean ManualFWDownloadSelected = false;
	int TraceType = 0;
	int TraceMethod = 0;
	int TargetInstructionSpeed;
	int TargetInstructionSpeedUnits;
	ProbeSetupData ExternalTriggers = new ProbeSetupData();
	/**
	 * -1 is kept when runoptions.statusdelay is absent and is what GetRunTimeStatusDelayOverride
	 * reports then.
	 */
	int StatusSpeedOverride = -1;
	boolean PowerModuleEnabled = false;
	/**
	 * Sampling defaults to power data only; SetToolProperties changes it only for select values 0
	 * to 2.
	 */
	PMonDescriptor.PMonSampling PowerModuleSample = PMonDescriptor.PMonSampling.PowerDataOnly;
	int PowerModuleInterval = 1000;
	boolean PowerModuleBreak = false;
	int PowerModuleBreakLevel = 10000;
	boolean PowerModuleResetTimestamp = false;
	int PowerModuleRegion = 0;
	boolean PowerModuleFilter = true;
	boolean DownloadAllFirmware = false;
	boolean JumpTraceEnabled = false;

	/**
	 * Maps the user's property set onto memory selections, preserve options, programming, trace,
	 * power, clock and firmware choices. It needs GetDeviceInfo to have run, because it reads
	 * ExPIC and the memory table; a null Settings changes nothing.
	 */
	public void SetToolProperties(Properties Settings)
	{
		
		String Temp;
		Temp = null;

		// ExPIC must be set; its main partition decides the SPI flash, data flash and user OTP
		// keys below.
		xPIC tmpPIC = ExPIC;
		xMemoryPartition tmpPart = tmpPIC.getMainPartition();

		if(Settings != null)
		{

			// INI overrides come first, so the firmware.download.all property they write is seen
			// further down.
			ProcessSpecialINIInfo(Settings);

			// The program selection defaults to the full device range and is on by default.
			MemoryData[MemTypes.RI_PGM.ordinal()].SelectedPgmStartAddress = RIUsefulFunctions.GetLongPropertyVal(Settings, "memories.programmemory.start", MemoryData[MemTypes.RI_PGM.ordinal()].StartAddress, true);
			MemoryData[MemTypes.RI_PGM.ordinal()].SelectedPgmEndAddress = RIUsefulFunctions.GetLongPropertyVal(Settings, "memories.programmemory.end", MemoryData[MemTypes.RI_PGM.ordinal()].EndAddress, true);
			MemoryData[MemTypes.RI_PGM.ordinal()].MemSelected4Pgm = RIUsefulFunctions.GetBoolPropertyVal(Settings, "memories.programmemory", true);
			PgmMemRangeString = Settings.getProperty("memories.programmemory.ranges", "");
			InstRAMMemRangeString = Settings.getProperty("memories.instruction.ram.ranges", "");

			MemoryData[MemTypes.RI_CFG.ordinal()].MemSelected4Pgm = RIUsefulFunctions.GetBoolPropertyVal(Settings, "memories.configurationmemory", true);
			// Devices with SPI flash also read the instruction RAM selection, with the RAM code
			// space range as the default.
			if (tmpPart.hasSPIFlashMemory()){
				MemoryData[MemTypes.RI_IMOLA_RAM_CODESPACE.ordinal()].SelectedPgmStartAddress = RIUsefulFunctions.GetLongPropertyVal(Settings, "memories.instruction.ram.start", MemoryData[MemTypes.RI_IMOLA_RAM_CODESPACE.ordinal()].StartAddress, true);
				MemoryData[MemTypes.RI_IMOLA_RAM_CODESPACE.ordinal()].SelectedPgmEndAddress = RIUsefulFunctions.GetLongPropertyVal(Settings, "memories.instruction.ram.end", MemoryData[MemTypes.RI_IMOLA_RAM_CODESPACE.ordinal()].EndAddress, true);
				MemoryData[MemTypes.RI_IMOLA_RAM_CODESPACE.ordinal()].MemSelected4Pgm = RIUsefulFunctions.GetBoolPropertyVal(Settings, "memories.instruction.ram", true);
			}
			// The EE slot's selection key depends on what GetDeviceInfo put there: flash data,
			// data flash or EEPROM. Data flash and EEPROM also get a preserve range text,
			// defaulting to the whole region as "start-end" in hex.
			if(HasFlashMem)
				MemoryData[MemTypes.RI_EE.ordinal()].MemSelected4Pgm = RIUsefulFunctions.GetBoolPropertyVal(Settings, "memories.flashdata", true);
			else if(HasDataFlashMem)
			{
				MemoryData[MemTypes.RI_EE.ordinal()].MemSelected4Pgm = RIUsefulFunctions.GetBoolPropertyVal(Settings, "memories.dataflash", true);
				PrsrvEEDataMemRangeString = Settings.getProperty("programoptions.preservedataflash.ranges");
				if(PrsrvEEDataMemRangeString == null)
					PrsrvEEDataMemRangeString =  String.format("%x-%x", MemoryData[MemTypes.RI_EE.ordinal()].StartAddress, MemoryData[MemTypes.RI_EE.ordinal()].EndAddress);
			}
			else if(HasMem(MemTypes.RI_EE))
			{
				MemoryData[MemTypes.RI_EE.ordinal()].MemSelected4Pgm = RIUsefulFunctions.GetBoolPropertyVal(Settings, "memories.eeprom", true);
				PrsrvEEDataMemRangeString = Settings.getProperty("programoptions.preserveeeprom.ranges");
				if(PrsrvEEDataMemRangeString == null)
					PrsrvEEDataMemRangeString = String.format("%x-%x", MemoryData[MemTypes.RI_EE.ordinal()].StartAddress, MemoryData[MemTypes.RI_EE.ordinal()].EndAddress);
			}

			if(HasMem(MemTypes.RI_BTCFG))
			{
				MemoryData[MemTypes.RI_BTCFG.ordinal()].MemSelected4Pgm = RIUsefulFunctions.GetBoolPropertyVal(Settings, "memories.bootflash", true);
			}

			// Selecting boot flash also selects the three boot last-page regions; clearing it
			// leaves them as they were.
			if (MemoryData[MemTypes.RI_BTCFG.ordinal()].MemSelected4Pgm)
			{
				MemoryData[MemTypes.RI_LOWERBOOT_ALIAS_LP.ordinal()].MemSelected4Pgm = true;
				MemoryData[MemTypes.RI_BOOTFLASH1_LP.ordinal()].MemSelected4Pgm = true;
				MemoryData[MemTypes.RI_BOOTFLASH2_LP.ordinal()].MemSelected4Pgm = true;
			}


			if(HasMem(MemTypes.RI_USERID))
			{
				// User OTP defaults to not programmed, while ordinary user ID memory defaults to
				// programmed.
				if (tmpPart.hasUserOTP()){
					MemoryData[MemTypes.RI_USERID.ordinal()].MemSelected4Pgm = RIUsefulFunctions.GetBoolPropertyVal(Settings, "programoptions.programuserotp", false);
				}else {
					MemoryData[MemTypes.RI_USERID.ordinal()].MemSelected4Pgm = RIUsefulFunctions.GetBoolPropertyVal(Settings, "memories.id", true);
				}
			}
			if(HasMem(MemTypes.RI_AUX))
				MemoryData[MemTypes.RI_AUX.ordinal()].MemSelected4Pgm = RIUsefulFunctions.GetBoolPropertyVal(Settings, "memories.aux", true);
			if(HasMem(MemTypes.RI_TEST))
				MemoryData[MemTypes.RI_TEST.ordinal()].MemSelected4Pgm = RIUsefulFunctions.GetBoolPropertyVal(Settings, "memories.test", false);

			EraseAllB4Pgming = RIUsefulFunctions.GetBoolPropertyVal(Settings, "programoptions.eraseb4program", true);

			// Keeping aux memory unerased is allowed only when the device has aux memory.
			if(HasMem(MemTypes.RI_AUX))
				DoNotEraseAuxMem = RIUsefulFunctions.GetBoolPropertyVal(Settings, "programoptions.donoteraseauxmem", false);
			else
				DoNotEraseAuxMem = false;

			if(HasMem(MemTypes.RI_EE))
			{
				if (tmpPart.hasDataFlashSpace()){
					PreserveEEPROM = RIUsefulFunctions.GetBoolPropertyVal(Settings, "programoptions.preservedataflash", false);
				}else{
					PreserveEEPROM = RIUsefulFunctions.GetBoolPropertyVal(Settings, "programoptions.preserveeeprom", false);
				}
			}

			if(HasMem(MemTypes.RI_USERID))
				PreserveUserIdMem = RIUsefulFunctions.GetBoolPropertyVal(Settings, "programoptions.preserveuserid", false);
			// Boot flash preservation is forced off for devices with boot config memory; otherwise
			// the previous value stays.
			if(HasMem(MemTypes.RI_BTCFG))
				PreserveBootFlashMem = false;

			PreservePgmMem = RIUsefulFunctions.GetBoolPropertyVal(Settings, "programoptions.preserveprogramrange", false);
			PreservePgmStart = RIUsefulFunctions.GetLongPropertyVal(Settings, "programoptions.preserveprogramrange.start", 0, true);
			PreservePgmEnd = RIUsefulFunctions.GetLongPropertyVal(Settings, "programoptions.preserveprogramrange.end", 0, true);
			PrsrvPgmMemRangeString = Settings.getProperty("programoptions.preserveprogram.ranges");
			// Without an explicit ranges key, the preserve text is built from the start and end
			// keys, so 0x1000 and 0x1FFF give "1000-1fff".
			if(PrsrvPgmMemRangeString == null)
				PrsrvPgmMemRangeString = String.format("%x-%x", PreservePgmStart, PreservePgmEnd);

			PgmAfterBuild = RIUsefulFunctions.GetBoolPropertyVal(Settings, "behavioroptions.programafterbuild", false);
			RunAfterPgm = RIUsefulFunctions.GetBoolPropertyVal(Settings, "behavioroptions.programafterbuild", false);

			UseHighVoltageOnMclr = RIUsefulFunctions.GetBoolPropertyVal(Settings, "programoptions.usehighvoltageonmclr", false);
			// The device's high-voltage MCLR capability overrides the user's choice.
			if(AllowsHighVoltageOnMCLR == false)
				UseHighVoltageOnMclr = false;

			UseLVP = RIUsefulFunctions.GetBoolPropertyVal(Settings, "programoptions.uselvpprogramming", false);

			// pgmspeed must be a decimal integer; a parse failure propagates to the caller.
			if((Temp = Settings.getProperty("programoptions.pgmspeed")) != null)
				PgmSpeedScalar = Integer.parseInt(Temp);

			ProgramCalMem = RIUsefulFunctions.GetBoolPropertyVal(Settings, "programoptions.programcalmem", false);

			TraceBytes = RIUsefulFunctions.GetIntPropertyVal(Settings, "daytonatrace.numbytes", 10000, false);
			StatusSpeedOverride = RIUsefulFunctions.GetIntPropertyVal(Settings, "runoptions.statusdelay", -1, false);
			EnableTrace = RIUsefulFunctions.GetBoolPropertyVal(Settings, "daytonatrace.enabletrace", false);
			TraceFullCPUStall = RIUsefulFunctions.GetBoolPropertyVal(Settings, "tracecontrol.stallontracebufferfull", true);
			TraceProfilingTimeStamp = false;
			// Timestamps are on only for the values "timestampenabled" or "true".
			String tss = Settings.getProperty("tracecontrol.include.timestamp");
			if(tss != null)
			{
				if(tss.equals("timestampenabled") || tss.equals("true"))
					TraceProfilingTimeStamp = true;
			}


			// Manual firmware download means the user turned off "use latest"; download-all is
			// honoured only then.
			ManualFWDownloadSelected = !RIUsefulFunctions.GetBoolPropertyVal(Settings, "ToolFirmwareOption.UseLatestFirmware", true);
			if(ManualFWDownloadSelected)
			{
				String DAF = Settings.getProperty("firmware.download.all", "false");
				if(DAF != null && DAF.equals("true"))
					DownloadAllFirmware = true;
				else
					DownloadAllFirmware = false;
			}
			else
			      DownloadAllFirmware = false;

			// Auto download starts on and is turned off below only for a manual choice with no
			// firmware path.
			AutoDownloadFirmware =  true;

			if((Temp = Settings.getProperty("AutoSelectMemRanges")) != null)
			{
				if(Temp.equals("auto"))
					AutoCalculateRanges = true;
				else
					AutoCalculateRanges = false;
			}

			PowerFromTool = RIUsefulFunctions.GetBoolPropertyVal(Settings, "poweroptions.powerenable", false);
			ToolPowerLevel = RIUsefulFunctions.GetFloatPropertyVal(Settings, "voltagevalue", DefaultVDDVoltage);

			//important to make sure power request is not out of bounds
			if(VddMax != Float.MAX_VALUE && VddMin != Float.MAX_VALUE)
			{
				// Example: with limits of 1.8 V and 5.5 V, a request for 6.0 V falls back to the
				// default VDD, while a request inside the limits is kept.
				if(ToolPowerLevel > VddMax || ToolPowerLevel < VddMin)
					ToolPowerLevel = DefaultVDDVoltage;
			}

			String FirmwarePath = null;
			// A failure while reading the chosen firmware clears the stored path property and the
			// local path, which the next test treats as no firmware given.
			try
			{
				FirmwarePath = Settings.getProperty("ToolFirmwareFilePath");
				DetermineFirmwareFiles(FirmwarePath);
			}catch(Exception Ex)
			{
				Settings.setProperty("ToolFirmwareFilePath", "");
				FirmwarePath = "";
			}

			if((FirmwarePath == null || FirmwarePath.isEmpty()) && ManualFWDownloadSelected)//No firmware file given, so no firmware is downloaded
				AutoDownloadFirmware = false;

			TraceMethod = 0;
			TraceType = 0;
			PowerModuleEnabled = false;

			// Trace select values: 4 turns on FLP, 6 turns on jump trace, and 5 selects power
			// monitor tracing (method 2, type 7). Any other positive value selects method 2, with
			// type 5 for select 1 or for select 4 with subselect 2; otherwise the medium picks
			// type 1, 4 or 2 for 0, 1 or 2. Example: select 3 with medium 1 gives method 2, type
			// 4.
			int TempInt = RIUsefulFunctions.GetIntPropertyVal(Settings, "tracecontrol.select", 0, false);

			if(TempInt == 4)
				FLPEnabled = true;
			else
				FLPEnabled = false;

			int tmpSub = RIUsefulFunctions.GetIntPropertyVal(Settings, "tracecontrol.subselect", 0, false);

			if(TempInt == 6)	
				JumpTraceEnabled = true;
			else
				JumpTraceEnabled = false;

			if(TempInt != 5)
			{
				if( TempInt > 0)
					TraceMethod = 2;

				if(TempInt == 1 || (TempInt == 4 && tmpSub == 2))//RUN_TIME_POLLING
					TraceType = 5;
				else
				{
					TempInt = RIUsefulFunctions.GetIntPropertyVal(Settings, "tracecontrol.medium", 0, false);
					if(TempInt == 0)
						TraceType = 1;
					else if(TempInt == 1)
						TraceType = 4;
					else if (TempInt == 2)
						TraceType = 2;
				}
			}else
			{
				TraceMethod = 2;
				TraceType = 7;
				PowerModuleEnabled = true;
			}

			// The instruction speed is stored in instructions per second: the default 4.0 MIPS
			// gives 4000000, and 2.5 with units "kips" gives 2500.
			TargetInstructionSpeedUnits = 1000000;
			float TempFloat = RIUsefulFunctions.GetFloatPropertyVal(Settings, "hwtoolclock.instructionspeed", 4.0f);

			Temp = Settings.getProperty("hwtoolclock.units", "mips");
			if(Temp.equals("kips"))
				TargetInstructionSpeedUnits = 1000;

			TargetInstructionSpeed = (int) (TempFloat * TargetInstructionSpeedUnits);

			// Values other than 0 to 2 leave the previous sampling mode.
			TempInt = RIUsefulFunctions.GetIntPropertyVal(Settings, "tracecontrol.powermodule.select", 0, false);

			switch(TempInt)
			{
			case 0:
				PowerModuleSample = PMonDescriptor.PMonSampling.PowerDataOnly;
				break;
			case 1:
				PowerModuleSample = PMonDescriptor.PMonSampling.PowerAndPC;
				break;
			case 2:
				PowerModuleSample = PMonDescriptor.PMonSampling.PCInterspersed;
				break;
			}


			PowerModuleInterval = RIUsefulFunctions.GetIntPropertyVal(Settings, "tracecontrol.powermodule.interval", 1000, false);
			PowerModuleBreak = RIUsefulFunctions.GetBoolPropertyVal(Settings, "tracecontrol.powermodule.break", false);
			PowerModuleBreakLevel = RIUsefulFunctions.GetIntPropertyVal(Settings, "tracecontrol.powermodule.break.level", 1000, false);
			PowerModuleResetTimestamp = RIUsefulFunctions.GetBoolPropertyVal(Settings, "tracecontrol.powermodule.reset.timestamp.next.run", false);
			PowerModuleRegion = RIUsefulFunctions.GetIntPropertyVal(Settings, "tracecontrol.powermodule.region", 0, false);
			PowerModuleFilter = RIUsefulFunctions.GetBoolPropertyVal(Settings, "tracecontrol.powermodule.filter", true);

			DisableStatusPolling = RIUsefulFunctions.GetBoolPropertyVal(Settings, "testoptions.stop.status", false);

			// FRC in debug mode is used only when the family supports debug clock switching.
			if(RIFamily.SupportsDebugClockSwitching())
				UseFRCInDebugMode = RIUsefulFunctions.GetBoolPropertyVal(Settings, "hwtoolclock.frcindebug", false);
			else
			      UseFRCInDebugMode = false;

			// Bit 2 of DevSpecificFlags selects VPP-first entry. It is set when the device allows
			// VPP-first and the chosen method is "VPPFirst", which is also the default, and
			// cleared otherwise.
			if(HasVPPFirst)
			{
				//TestModeEntryMethod
				String TestModeEntry = Settings.getProperty("programoptions.testmodeentrymethod", "VPPFirst");
				if(TestModeEntry != null && TestModeEntry.equals("VPPFirst"))
					DDSInfo.memGeneric.DevSpecificFlags |= 2; //We want to use VPP first mode
				else //Enter programming mode with MCLR first
					DDSInfo.memGeneric.DevSpecificFlags &= ~2; //We want to disable VPP first mode
			}
			else
				DDSInfo.memGeneric.DevSpecificFlags &= ~2;


			// Trigger settings start cleared on each call.
			ExternalTriggers.Clear();
			String[] Trigs = {"RIExTrigs.Zero", "RIExTrigs.One", "RIExTrigs.Two", "RIExTrigs.Three", "RIExTrigs.Four", "RIExTrigs.Five", "RIExTrigs.Six", "RIExTrigs.Seven"};
			for(int i = 0; i < 0; i++)
			{
				Temp = Settings.getProperty(Trigs[i], DataMessages.GetString("TRIGGER_OFF"));

				if(Temp.equals("In_Pos_Halt"))
				{
					ExternalTriggers.SetProbePinPolarity(i, (short)1);
					ExternalTriggers.SetProbePinType(i, (short)2);
				}
				if(Temp.equals("In_Pos_Res"))
				{
					ExternalTriggers.SetProbePinPolarity(i, (short)1);
					ExternalTriggers.SetProbePinType(i, (short)1);
				}
				if(Temp.equals("Out_LoHi_Halt"))
				{
					ExternalTriggers.SetProbePinPolarity(i, (short)1);
					ExternalTriggers.SetProbePinType(i, (short)-32767);
				}
				if(Temp.equals("Out_LoHi_Assert"))
				{
					ExternalTriggers.SetProbePinPolarity(i, (short)1);
					ExternalTriggers.SetProbePinType(i, (short)-32766);
				}
				if(Temp.equals("In_Neg_Halt"))
				{
					ExternalTriggers.SetProbePinPolarity(i, (short)0);
					ExternalTriggers.SetProbePinType(i, (short)2);
				}
				if(Temp.equals("In_Neg_Res"))
				{
					ExternalTriggers.SetProbePinPolarity(i, (short)0);
					ExternalTriggers.SetProbePinType(i, (short)1);
				}
				if(Temp.equals("Out_HiLo_Halt"))
				{
					ExternalTriggers.SetProbePinPolarity(i, (short)0);
					ExternalTriggers.SetProbePinType(i, (short)-32767);
				}
				if(Temp.equals("Out_HiLo_Assert"))
				{
					ExternalTriggers.SetProbePinPolarity(i, (short)0);
					ExternalTriggers.SetProbePinType(i, (short)-32766);
				}
			}
		}
	}

    protected String ProgramExecPrefix;
    protected String ProgramExecFileName;
    protected boolean HasPgmExec = false;


    /**
     * Fixed minimum firmware versions shared by all instances, each given as four byte fields.
     */
    public static final RIVer   MinMPLABXFWVer = new RIVer((byte) 0,(byte) 1,(byte) 38,(byte) 16);
    public static final RIVer   MinPwrMonFWUpgradeVer = new RIVer((byte) 0,(byte) 1,(byte) 21,(byte) 39);
    protected int TraceLines = 0;
    protected boolean UseSWBps = false;

    protected int SWBpInstruction = 0;

    protected boolean HdrUsesSameIdAsProduction = false;
    protected String FirmwareDownloadFilePath = "";
    protected String SpecialInstructionININame = "RISpecialInstructions.ini";
    protected static boolean ComTimeoutsOff = false;
    protected String POTGImageName = "";

    /**
     * Set when a manual firmware path differs from the previous one; callers clear it through
     * SetIsNewFirmwareSelected.
     */
    boolean NewFirmwareSelected = false;
    protected Map<Long, Long> CfgVerifyAdjustVals = new TreeMap<Long, Long>();

    /**
     * For a manual download with a non-empty path, records the path, flags a new selection when it
     * changed, reads the firmware list from it and takes the firmware version from its file name.
     * A path containing ".jar" is searched by file name in the default location, and any other
     * path is opened directly. On failure the selection and path are dropped, the earlier version
     * is restored and the exception is rethrown.
     */
    protected void DetermineFirmwareFiles(String Path) throws Exception
    {
        boolean DefaultDir = true;
        RIVer TempRIVer = LatestFirmwareVersion;
        String Temp;
        try
        {
            if (ManualFWDownloadSelected && (Path != null) && (!Path.isEmpty()))
            {
                //test if this is a new firmware
                if (!FirmwareDownloadFilePath.equals(Path))
                {
                    NewFirmwareSelected = true;
                }
                FirmwareDownloadFilePath = Path;

                if (Path.contains(".jar"))
                {
                    // For a jar path only the part after the last "/" is used as the file name.
                    Temp = Path.substring(Path.lastIndexOf("/")+1);
                }
                else
                {
                    DefaultDir = false;
                    Temp = Path;
                }

                if (Temp != null)
                {
                    GetFWDownloadFiles(Temp, DefaultDir);
                    if (!DefaultDir)
                    {
                        // For a direct path the version is read from the name after the last "/",
                        // because the full path would shift the version digits.
                        Temp = Path.substring(Path.lastIndexOf("/")+1);
                    }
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
            throw Ex;
        }
    }

    /**
     * A region counts as present when its EndAddress is non-zero, so a one-address region at
     * address 0 reports absent.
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
     * Only turns the flag on; SetToolProperties recomputes it on its next call.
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


    /**
     * Must be called before Init for GetDeviceInfo to split aux memory out of program memory.
     */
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
     * Always true.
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
