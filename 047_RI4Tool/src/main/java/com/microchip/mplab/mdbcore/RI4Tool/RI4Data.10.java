package com.microchip.mplab.mdbcore.RI4Tool;
import com.microchip.mplab.libs.MPLABDocumentLocator.MPLABDocumentLocator;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.DeviceInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.MemInfo;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4InitInterface;
import com.microchip.mplab.libs.atmelice.device.DeviceInfoFactory;
import com.microchip.mplab.libs.atmelice.device.DeviceQuery;
import com.microchip.mplab.libs.atmelice.device.atdf.ProgDbgInterfaceType;
import com.microchip.mplab.libs.atmelice.implementations.InterfaceSpeed;
import com.microchip.mplab.mdbcore.RI4Tool.data.helpers.DisjointedMemData;
import com.microchip.mplab.mdbcore.RI4Tool.data.helpers.MemData;
import com.microchip.mplab.mdbcore.RI4Tool.opt.RI4ToolpackCapabilityProvider;
import com.microchip.mplab.mdbcore.RI4Tool.utils.FieldVal;
import com.microchip.mplab.mdbcore.RI4Tool.utils.MemRegionAndData;
import com.microchip.mplab.mdbcore.RI4Tool.utils.MemoryRange;
import com.microchip.mplab.mdbcore.RealICETool.RIMessagesInterface;
import com.microchip.mplab.mdbcore.memory.memorytypes.ProgramMemory;
import com.microchip.mplab.mdbcore.usedmemoryutil.MemoryRegion;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

public class RI4Data implements RI4DataInterface
{
    protected ArrayList<String> EmulRegsWeCareAbout = new ArrayList<String>();
    protected RIMessagesInterface Msgs;    
    protected String DevName;
    protected MemData MemoryData[];

    
    protected ArrayList<FieldVal> BackBugInfo = new ArrayList<FieldVal>();
    protected ArrayList<FieldVal> SlaveBKBugBits = new ArrayList<FieldVal>();
    boolean HasRevisionId = false;
    protected float VddMin = Float.MAX_VALUE;
    protected float VddMax = Float.MAX_VALUE;
    protected float ToolPowerLevel = 0.0f;
    protected String ToolPowerString = "";
    protected boolean MaintainPower = false;
    protected Map<Long, Long> CfgRequiredBits = new TreeMap<Long, Long>();       //Used to store bitmasks of any used (active) bits in the config register includes all partitions
    protected Map<Long, Long> CfgUnusedBits = new TreeMap<Long, Long>();        //Used to store bitmasks of any unused (inactive) bits in the config register includes all partitions
    protected Map<Long, Long> CfgBlankVals = new TreeMap<Long, Long>();         //Current blank values of all config registers , includes all partitions
    protected Map<Long, Long> SinglePartitionCfgRequiredBits = new TreeMap<Long, Long>();       //Used to store bitmasks of any used (active) bits in the config register ONLY with the active partition
    protected Map<Long, Long> SinglePartitionCfgBlankVals = new TreeMap<Long, Long>();

    protected Map<String, Long> EmulRegsByName = new TreeMap<String, Long>();
    MemInfo SinglePartitionMIs[];

    protected MemData SinglePartitionMemoryData[];

    public String ToolEmuFile = "RI4ToolBase.emu";
    boolean SupportsRuntimeReads = false;


    protected long DebugExecStartAddr;
    protected boolean EraseAllB4Pgming = true;        //Default to on
    protected boolean CanUseLVP = false;
    protected boolean ManualFWDownloadSelected = false;
    protected int LEDBrightnesst = 5;
    protected DebugHandler DbgHndlr;
    protected ConnectionHandler ConnectHndlr = null;
    protected RI4InitInterface ControllerInitProvider;
    protected RunLoopHandler RunLoopHndlr;
    protected DeviceInfo DevInfo  = new DeviceInfo();

    protected String FWDownloadFilePath = "";
    protected String ToolDataJarFile = "ice4files.jar";


    protected String JAMFileName = "update.jam";
    protected String FWFilePrefix = "ice4";


    protected boolean ReadInDebugMode = false;
    
    protected boolean HasWormMemory = false;
    protected long WormStartAddr;
    protected long WormEndAddr;
    protected byte MacAddr[] = null;
    protected boolean HasPGMPin = false;
    protected float LVPThreshold = 0.0f;
    protected int EraseLatches = 0;

    protected boolean InDebugMode = true;

    long TargetDeviceID = Long.MAX_VALUE;
    
    boolean IsSlave = false;
    boolean IsMaster = false;
    Map<String, Boolean> SlaveDebugSettings = new HashMap<String, Boolean>();

    protected boolean HoldMCLRInReset = false;
    
    ArrayList<FieldVal> writeLockInfo = null;
    boolean targetIsWriteLocked = false;
    int attachedToolPID = Integer.MAX_VALUE;
    int attachedToolVID = Integer.MAX_VALUE;
    
    private boolean doNotChangeFW = false;
    private boolean isUsb = true;
    
    protected boolean hasInvalidCfgDefaults = false;
    
    protected String selectedToolPackVersion;
    protected boolean useFWFromLatestToolPack;
    protected boolean useFWFromSpecificToolPack;

    String ComInterface = "SWD";
    long ComSpeed = 2000L;
    private boolean toolPropertyMessagesDisplayed = false;
    
    protected void handleToolPacksOptProperties(Properties settings) {
        useFWFromLatestToolPack = true;
        useFWFromSpecificToolPack = false;
        selectedToolPackVersion = "";
        // The flags are reset before this check, so with the feature off the method still leaves
        // latest-toolpack selected and the version empty.
        if (!MPLABDocumentLocator.isReadingFromDFPFeatureEnabled()) {
            return;
        }
        ManualFWDownloadSelected = false;
        setDontUpdateFW(false);
        // When the property is missing or empty, the latest-toolpack defaults set above are kept.
        String firmwareOption = settings.getProperty("toolpack.updateoptions"); // if not empty it's ['toolpack.updateoptions.uselatestoolpack', 'toolpack.updateoptions.specifictoolpack']
        if (firmwareOption != null && !firmwareOption.isEmpty()) {
            useFWFromSpecificToolPack = firmwareOption.equals("toolpack.updateoptions.specifictoolpack");
            useFWFromLatestToolPack = firmwareOption.equals("toolpack.updateoptions.uselatestoolpack");
            selectedToolPackVersion = settings.getProperty("toolpack.updateoptions.packversion", "");
            // A malformed version discards the specific-pack choice and returns to the
            // latest-toolpack defaults, so both flags are never left false with a bad version.
            if (!RI4ToolpackCapabilityProvider.isVersionWellFormed(selectedToolPackVersion)) {
                selectedToolPackVersion = "";
                useFWFromLatestToolPack = true;
                useFWFromSpecificToolPack = false;
            }
        }
    }

    protected void handleCustomProperties(Properties props) {
        Set<String> keys = props.stringPropertyNames();
        Properties customProps = DevInfo.getCustomProperties();
        for (String key : keys) {
            // Only keys starting with "x." in any letter case are copied, with that two-character
            // prefix removed; "X.foo" becomes "foo". An existing custom property of the same name
            // is overwritten.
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
            // A comma decimal separator is accepted by turning it into a dot, so "1,5" parses like
            // "1.5" and stores 1500.
            float Val = Float.parseFloat(communicationSpeed.replace(',', '.'));
            ComSpeed = (long) (Val * 1000);
        } catch (NumberFormatException e) {
            String comInterface = ComInterface;
            // A plain "jtag" selection is narrowed by device name to look up a family-specific
            // default; "xmega" is tested before "mega" because every xmega name also contains
            // "mega".
            if (ComInterface.equalsIgnoreCase("jtag")) {
                if (DevName.toLowerCase().contains("xmega")) {
                    comInterface = "xmegajtag";
                } else if (DevName.toLowerCase().contains("mega")) {
                    comInterface = "megajtag";
                } else if (DevName.toLowerCase().contains("sam")) {
                    comInterface = "samjtag";
                }
            }
            // The interface default is divided by 1000 here, while a parsed value is multiplied by
            // 1000; a default of 2000000 gives 2000. An interface with no known speed yields 0.
            ComSpeed = InterfaceSpeed.forInterface(comInterface)
                    .map(s -> s.getDefault() / 1000)
                    .orElse((long) 0);
        }
    }

    protected void setCommunicationInterface(Properties properties) {
        String selectedInterface = properties.getProperty("communication.interface", "");
        // If the device name is unknown, the interface list is empty, so no selection can match
        // and no fallback is found; ComInterface then keeps its previous value.
        Optional<DeviceQuery> query = DeviceInfoFactory.get(GetDeviceName()).map(a -> new DeviceQuery(a));
        boolean isMips = (query.flatMap(DeviceQuery::getDeviceArchitecture).orElse("")).equalsIgnoreCase("MIPS");
        List<ProgDbgInterfaceType> interfaces = query.map(DeviceQuery::getInterfaces).orElse(Collections.emptyList());

        if (!selectedInterfaceExistsOnDevice(selectedInterface, interfaces)) {
            // Fall back to the most preferred interface the device supports
            selectBestInterface(interfaces).ifPresent(selected -> {
                ComInterface = selected;
                try {
                    // The message is shown only once property messages have not been displayed,
                    // and never for MIPS devices. Any failure while outputting it is ignored so
                    // the interface choice still stands.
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

    protected static boolean selectedInterfaceExistsOnDevice(String selectedInterface, List<ProgDbgInterfaceType> interfaces)
    {
        // For "jtag" any interface type whose name contains "jtag" counts as a match, whatever its
        // family.
        if ("jtag".equalsIgnoreCase(selectedInterface)) {
            // any kind of jtag will do
            return interfaces.stream().filter(i -> i.getType() != null)
                    .anyMatch(i -> i.getType().toString().toLowerCase().contains(selectedInterface.toLowerCase()));
        } else if ("4wire".equalsIgnoreCase(selectedInterface)) {
            // "4wire" is accepted whenever the device has any JTAG-type interface.
            return interfaces.stream().filter(i -> i.getType() != null)
                    .anyMatch(i -> i.getType().toString().toLowerCase().contains("jtag"));
        }
        // Other selections must equal the type name, ignoring case; interfaces without a type are
        // skipped in every branch.
        return interfaces.stream().filter(i -> i.getType() != null)
            .anyMatch(i -> i.getType().toString().equalsIgnoreCase(selectedInterface));
    }

    private static Optional<String> selectBestInterface(List<ProgDbgInterfaceType> interfaces)
    {
        List<String> orderedInterfaces = AvrToolInterface.PREFERED_INTERFACE_ORDERED;
        List<String> availableInterfaces = interfaces.stream()
                .map(ProgDbgInterfaceType::getType)
                .filter(Objects::nonNull)
                .map(Enum::toString)
                .collect(Collectors.toList());

        // The first entry of the preferred order that appears as a substring of an available type
        // wins, so list order decides priority. Empty when nothing matches.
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

    @Override
    public ArrayList<FieldVal> GetSlaveDebugBitsInfo()
    {
        ArrayList<FieldVal> FVs = new ArrayList<FieldVal>();
        for (FieldVal FV: SlaveBKBugBits)
        {
            // The default is the inverse of the field's value, masked to the field's bits; for
            // value 0x1 and mask 0x3 this gives 0x2.
            long Val = ~FV.value;   //Default to the flipped value
            Val &= FV.mask;  //Just to be sure, mask them
            if (SlaveDebugSettings != null && !SlaveDebugSettings.isEmpty() )
            {
                //If there are slave devices configured, look at the debug setting for this one
                Boolean Enabled = SlaveDebugSettings.get(FV.Name);
                // A slave with no entry, or one set to false, keeps the inverted default; only
                // true selects the field's own value, which is not masked.
                if (Enabled != null)
                {
                    //If present, use its value
                    if (Enabled)
                    {
                        Val = FV.value;
                    }
                }

            }
            // The name is not carried into the returned FieldVal.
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

    @Override
    public long GetEmulRegAddr(String Name)
    {
        Long Val;
        Val = EmulRegsByName.get(Name);
        // Long.MAX_VALUE marks a register name that has no known address.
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

    @Override
    public void SetSlaveDebugOptions(Map<String, Boolean> Devices)
    {
        Iterator it =  Devices.entrySet().iterator();
        while(it.hasNext())
        {
            Map.Entry pairs = (Map.Entry)it.next();
            // Slave names that do not map to a debug bit name are dropped. Existing settings are
            // added to or replaced, never cleared.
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

    @Override
    public ArrayList<MemData> getMemDatasByType(RI4DataInterface.RI4MemTypes type)
    {
        ArrayList<MemData> mems = new ArrayList<MemData>();
        // MemoryData must hold an entry at each type's ordinal; a null entry here throws
        // NullPointerException.
        MemData mem = MemoryData[type.ordinal()];
        // A disjointed memory is split into one clone per range, each taking that range's start,
        // end and backup flag; other memories give a single clone.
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

    @Override
    public ArrayList<Long> getCfgRequiredAddrs()
    {
        // CfgRequiredBits is a TreeMap, so addresses come out in ascending order.
        Iterator it =  CfgRequiredBits.entrySet().iterator();

        ArrayList<Long> addrs = new ArrayList<Long>();
        while(it.hasNext()) {
            Map.Entry pairs = (Map.Entry) it.next();
            addrs.add((Long)pairs.getKey());
        }
        return addrs;
    }

    @Override
    public void SetEmulRegsToRetrieve(ArrayList<String> RegNames)
    {
        // Names are appended, so repeated calls accumulate and may hold duplicates.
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

    @Override
    public ArrayList<FieldVal> GetUnusedConfigVals()
    {
        ArrayList<FieldVal> RetVal = new ArrayList<FieldVal>();
        // Unused config values are reported only when the defaults are marked invalid; otherwise
        // the list is empty.
        if(hasInvalidCfgDefaults())
        {
            Iterator it =  CfgUnusedBits.entrySet().iterator();
            while(it.hasNext())
            {
                Map.Entry pairs = (Map.Entry) it.next();
                // The address is cut to int before widening back to long, so only the low 32 bits
                // are used for the lookup.
                long Addr = ((Long)pairs.getKey()).intValue();
                long Mask = (Long)pairs.getValue();
                Long BlankVal = CfgBlankVals.get(Addr);
                // Addresses with no blank value are skipped.
                if (BlankVal != null)
                {
                    // Each entry carries the blank value limited to its unused bits; blank 0xFF
                    // with mask 0x0F gives 0x0F.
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

    @Override
    public byte[] GetMacAddr()
    {
        byte RetVal[] = null;
        if (MacAddr != null)
        {
            // A copy is returned so callers cannot change the stored address; null when none has
            // been set.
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

        // Only "PGM" is recognised, with exact case; every other pin name reports false.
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
    @Override
    public void SetDebugMode(boolean InDebug)
    {
        InDebugMode = InDebug;
        if (InDebug)
        {
            // Compiler data is fetched only when entering debug mode.
            GetCompilerData();
        }
        // Boot memories are touched only when a debug start address is set and the boot config
        // memory is not ROM.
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
                        // Leaving debug mode restores the selection saved in MemSelected4PgmSave,
                        // so that saved value must be current before debug mode is entered.
                        MD.MemSelected4Pgm = MD.MemSelected4PgmSave;
                    }
                }
            }
        }
        // Config memories always follow the debug state, with no start address or ROM condition.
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

    @Override
    public ArrayList<MemoryRegion> GetMemRanges(Class MemType)
    {
        ArrayList<MemoryRegion> Temp = new ArrayList<MemoryRegion>();
        MemData Mem = null;
        // Only program memory yields a range; any other class gives an empty list.
        if (MemType.equals(ProgramMemory.class))
        {
            Mem = GetMemData(RI4DataInterface.RI4MemTypes.RI_PGM);
        }
        if (Mem != null)
        {
            // The range covers the selected programming span, not the whole memory.
            Temp.add(new MemoryRegion(ProgramMemory.class, Mem.SelectedPgmStartAddress, Mem.SelectedPgmEndAddress, true));
        }
        return Temp;
    }
}
