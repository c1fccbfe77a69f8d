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

public class RIData implements RIDataInterface {
//  Global Data
    protected String DebugExecPrefix = "RIDE_";
    protected String DebugExecFileName;
    protected String FullDebugExecFilePath;
    protected String RIDirectory;
    protected String DBDirectory;
    protected long DebugExecStartAddr;
    protected String DeviceName;
    
  
    public RIDevDataBaseInfo DDSInfo = new RIDevDataBaseInfo();
    
//  Device Data
    protected RIFamilyBaseInterface RIFamily;

    
//  Objects
    protected ITranslator translator;
    protected ToolExecMediator toolMediator;
    protected RIMessagesInterface DataMessages = null;
    protected long OriginalPgmMemEndAddr;
    
    //variable programmer speed settings and info
    public boolean SupportsVariablePgmSpeed = false;
    /**
     * All zero until a variable-speed firmware version is set.
     */
    public RIVer VariablePgmSpeedVer = new RIVer((byte) 0x0, (byte) 0x0,(byte)0x0,(byte)0x0);
    /**
     * Defaults to 2 until something else sets it.
     */
    int PgmSpeedScalar = 2;
    
    // for access to registers 
    protected Assembly assembly  = null;
    protected RegisterViewProvider registerViewProvider = null;

    protected boolean ProductionProgrammerMode = true;

    
    
    /**
     * Every accessor indexes this array by MemTypes ordinal, so every ordinal must stay below 33.
     */
    protected MemData[] MemoryData = new MemData[33];
    
    
    
    public RIData(String DevName, RIMessagesInterface Msgs, Assembly DebugAssembly) {
        // Fill every slot so that no accessor meets a null entry.
        for (int i = 0; i < 33; i++)
        {
            MemoryData[i] = new MemData();
            MemoryData[i].MemSelected4Pgm = false;
        }
        
        DeviceName = DevName;
        DataMessages = Msgs;
        assembly = DebugAssembly;
        registerViewProvider = (RegisterViewProvider) DebugAssembly.getLookup().lookup(RegisterViewProvider.class);
        // full path of user's runtime directory.
        String UserDir = PathRetrieval.getPath(RIDbgToolManager.class); 
        
        // RIDirectory stays null when the runtime path cannot be resolved.
        if (UserDir != null) {
            RIDirectory =  UserDir + "/REALICE";}
    }
    
    

    @Override
    public void Init(RIFamilyBaseInterface Family, ITranslator Translator, ToolExecMediator TEM) throws RIExceptions
    {
        // The three references are set before the fill calls below, so those calls run with them
        // already assigned.
        RIFamily = Family;
        translator = Translator;
        toolMediator = TEM;

        // populate the data structures
        GetDeviceInfo();
        GetPCInfo();
        GetOverrideData();
    }

    /**
     * Lists devices marked as supported in the device support file that lack a TEX, EMU or RICE
     * entry, and writes them to two text files. Any exception ends the scan and is only printed.
     */
    protected void GetDevicesNotSupported()
    {
        ArrayList<String> Unsupported = new ArrayList<String>();
        ArrayList<String> UnsupportedFiles = new ArrayList<String>();
        
        try {
            
            ArrayList<String> MPLAB8Devices = new ArrayList<String>();
            

             //See what devices are supported in MPLAB 8
            XMLHelpers XMH = new XMLHelpers();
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
                        // "yes", "beta" and any value ending in "alpha" count as supported. The
                        // break adds each device at most once.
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
                        // Either a "de" or an "hdr" reference counts. The contains check keeps
                        // each device listed once.
                        if ((Param.equals("de") && !MPLABXDevices.contains(DevName)) ||
                            (Param.equals("hdr") && !MPLABXDevices.contains(DevName)))
                        {
                            MPLABXDevices.add(DevName);
                        }
                    }
                }
            }
            int jeff = 9;
            for (String Str : MPLAB8Devices) {
                if (!MPLABXDevices.contains(Str))
                {
                    // The three-letter tag records which kind of file is missing, and line 301
                    // depends on it being exactly three characters.
                    UnsupportedFiles.add(Str+"TEX");
                    Unsupported.add(Str);
                }
            }

             //See what devices have EMU files
            ArrayList<String> MPLABXEmuDevices = new ArrayList<String>();
            Doc = XMH.OpenXMLFileAndReturnDoc("C:/crownking/content/emu/RIDbgToolManager.emu",  "http://crownking/emu");
            NodeList IndexTables = Doc.getElementsByTagName("emu:indextable"); 
            // Only the first index table is read.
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
        for (String Str : MPLAB8Devices) {
                if (!MPLABXEmuDevices.contains(Str))
                {
                    UnsupportedFiles.add(Str+"EMU");
                    // A device missing several kinds of file is still listed only once.
                    if (!Unsupported.contains(Str))
                    {
                        Unsupported.add(Str);
                    }
                }
            }


             //See what devices have RICE files
            ArrayList<String> MPLABXRiceDevices = new ArrayList<String>();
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

            File OutFile = new File("C:/etc/UnsupportedDevices.txt");
            BufferedWriter writer = new BufferedWriter(new FileWriter(OutFile));
            int i = 0;
            for (String OutStr : Unsupported)
            {
                writer.write(OutStr);
                writer.write(", ");
                // Each entry is followed by ", ", and a line break comes after every tenth entry.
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
            for (String FileStr : UnsupportedFiles)
            {
                
                Files3.clear();
                // Every entry is a device name plus a three-letter tag, so dropping the last 3
                // characters gives the name back; "ABCTEX" yields "ABCEMU", "ABCTEX" and "ABCRIC".
                Files3.add(FileStr.substring(0, FileStr.length()-3)+"EMU"); 
                Files3.add(FileStr.substring(0, FileStr.length()-3)+"TEX");
                Files3.add(FileStr.substring(0, FileStr.length()-3)+"RIC");
                
                // A device missing all three kinds of file is skipped here, so this list only
                // shows devices that are partly covered. Those skipped devices still appear in the
                // device list.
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
        int PgmBoundary = 1;
        
        /**
         * Inclusive range times bytes per address; start 0, end 0x3FF and 2 bytes per address give
         * 0x400 * 2 = 2048.
         */
        public long TotalByteSize() { return ((this.EndAddress - this.StartAddress + 1)  * this.bytesPerAddr); }
        /**
         * Same count as TotalByteSize, over the selected program range.
         */
        public long PgmSelectedByteSize() { return ((this.SelectedPgmEndAddress - this.SelectedPgmStartAddress + 1)  * this.bytesPerAddr); }
        /**
         * Returns a field-by-field copy. All fields are primitives, so the copy shares nothing
         * with the original. It returns null only if clone() throws.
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
    	boolean test = MemoryData[jeff].MemSelected4Pgm;
        return (test);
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
    @Override
    public void SetMemDataSelPgmEndAddr(MemTypes Type, long Address) {
        MemoryData[Type.ordinal()].SelectedPgmEndAddress = Address;
        // Any selected end past RI_PGM's end address is pulled back to it, e.g. 0x8FFF becomes
        // 0x7FFF when RI_PGM ends at 0x7FFF. PIC32MZ, PIC32WK and RI_PGM2 are left unclamped. The
        // check uses RI_PGM's limit whatever Type is.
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


    
    @Override
    public void SetProductionProgrammer(boolean IsProductionProgrammer) {
        ProductionProgrammerMode = IsProductionProgrammer;
        if (IsProductionProgrammer) {
            // Production mode uses operation mode 2 and restores program memory to its original
            // end address.
            DDSInfo.SetOperationMode((short) 2);
            // Selections that reach the current end are pulled back to the original end before the
            // end itself is restored, so no selection is left past the restored end.
            if (MemoryData[MemTypes.RI_PGM.ordinal()].SelectedPgmEndAddress     >= MemoryData[MemTypes.RI_PGM.ordinal()].EndAddress)
                MemoryData[MemTypes.RI_PGM.ordinal()].SelectedPgmEndAddress = OriginalPgmMemEndAddr;
            if (MemoryData[MemTypes.RI_PGM.ordinal()].SelectedReadEndAddress    >= MemoryData[MemTypes.RI_PGM.ordinal()].EndAddress)
                MemoryData[MemTypes.RI_PGM.ordinal()].SelectedReadEndAddress = OriginalPgmMemEndAddr;
            MemoryData[MemTypes.RI_PGM.ordinal()].EndAddress = OriginalPgmMemEndAddr;
        } else {
            //If a RAM code space is defined, use it as the program memory.
            GetCompilerData();
            // Debug mode uses operation mode 1. The RAM code space replaces program memory only
            // when its end address is non-zero.
            DDSInfo.SetOperationMode((short) 1);
            if (MemoryData[MemTypes.RI_IMOLA_RAM_CODESPACE.ordinal()].EndAddress != 0) {
                // This slot now holds the same MemData object as the RAM code space slot, not a
                // copy, so later writes through RI_PGM, such as the end address reset when
                // production mode is set again, also change the RAM code space entry.
                MemoryData[MemTypes.RI_PGM.ordinal()] =   MemoryData[MemTypes.RI_IMOLA_RAM_CODESPACE.ordinal()];
                // Memory descriptor 0 gets the new program memory start and its size in bytes.
                DDSInfo.SetMemDescAddr(0, (int)(MemoryData[MemTypes.RI_PGM.ordinal()].StartAddress));
                // Inclusive range times bytes per address; start 0x1000, end 0x1FFF and 2 bytes
                // per address give 0x1000 * 2 = 8192 bytes. The cast to int truncates sizes beyond
                // the int range.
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

    @Override
    public MemData[] GetMemDataSettings() {
    	MemData[] RetData = new MemData[MemoryData.length];
    	 int i = 0;
        for(MemData MD : MemoryData) {
             RetData[i++] = MD.Clone();
    		}
    	return (RetData);
    	}
    
    @Override
    public void SetMemDataSettings(MemData[] NewData) {MemoryData = NewData;}
	
    @Override
    public String GetFullDebugExecFilePath() {return FullDebugExecFilePath;}
    @Override
    public long GetDebugExecStartAddr() { return DebugExecStartAddr; }
    
}
