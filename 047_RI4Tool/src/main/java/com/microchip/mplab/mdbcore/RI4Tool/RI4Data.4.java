package com.microchip.mplab.mdbcore.RI4Tool;

import com.microchip.crownking.Pair;
import com.microchip.crownking.edc.Bitfield;
import com.microchip.crownking.edc.DCR;
import com.microchip.crownking.edc.Option;
import com.microchip.crownking.edc.PIC;
import com.microchip.crownking.edc.RegisterMap;
import com.microchip.crownking.edc.SFR;
import com.microchip.crownking.edc.edcDendron;
import com.microchip.mplab.crownkingx.xMemoryPartition;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.DeviceInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.MemInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.RegInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.ToolInfo;
import com.microchip.mplab.libs.RI4ToolsController.MemoryTypes;
import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.RI4Tool.data.helpers.DisjointedMemData;
import com.microchip.mplab.mdbcore.RI4Tool.data.helpers.MemData;
import com.microchip.mplab.mdbcore.RI4Tool.families.RI4FamilyInterface;
import com.microchip.mplab.mdbcore.RI4Tool.utils.FieldVal;
import com.microchip.mplab.mdbcore.RI4Tool.utils.MemoryRange;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;
import com.microchip.mplab.mdbcore.RealICETool.utils.XMLHelpers;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.ParserConfigurationException;
import org.w3c.dom.Node;

public class RI4Data implements RI4DataInterface {

    protected ArrayList<String> EmulRegsWeCareAbout = new ArrayList<>();

    protected String DevName;

    protected MemData[] MemoryData;
    protected xPIC ExPic;
    boolean SupportsDualPanelMode = false;
    boolean InDualPanelMode = false;

    protected boolean hasCfgAndUserIDInUserPage = false;
    protected Pair<Long, Long> userPageRange = null;

    protected boolean HasSerialNum = false;

    protected Map<Long, Long> CfgRequiredBits = new TreeMap<>();
    protected Map<Long, Long> CfgUnusedBits = new TreeMap<>();
    protected Map<Long, Long> CfgBlankVals = new TreeMap<>();

    // for Single Panel Mode in Dual Panel Devices
    protected Map<Long, Long> SinglePartitionCfgRequiredBits = new TreeMap<>();
    protected Map<Long, Long> SinglePartitionCfgBlankVals = new TreeMap<>();

    protected Map<String, Long> EmulRegsByName = new TreeMap<>();

    protected RI4FamilyInterface Family_2;

    protected DeviceInfo DevInfo = new DeviceInfo();

    protected boolean HasPGMPin = false;

    protected RegInfo PIC32JTAGOverrideData;

    /**
     * Starts with every bit but the sign bit set and is narrowed to the BTMODE field mask only
     * when an FBOOT register other than FBOOTBKUP is found.
     */
    protected long fBootMask = Long.MAX_VALUE;

    protected boolean supportsICSPDIS = false;

    /**
     * Reads the begin and end address attributes of the region registered under ID in the
     * partition's ID map. Returns null when no region has that ID. Any parse or lookup failure,
     * including a missing attribute, is rethrown as a bare RIExceptions and the cause is dropped.
     */
    protected Pair<Long, Long> GetIDOntoRegionRange(xMemoryPartition MP, String ID) throws RIExceptions {
        Pair<Long, Long> Range = null;
        try {
            XMLHelpers xmh = new com.microchip.mplab.mdbcore.RealICETool.utils.XMLHelpers();

            Node N = (Node) MP.getIDOntoRegion().get(ID);
            if (N != null) {
                String A = xmh.GetNodeAttributeText(N, "edc:beginaddr");
                String B = xmh.GetNodeAttributeText(N, "edc:endaddr");
                long IA;
                long BA;

                // A value holding "0x" is taken as hex after its first two characters, so
                // "0x1F000" gives 0x1F000 while "126976" is parsed as decimal. The prefix is
                // assumed to lead the string.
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
     * Sets hasCfgAndUserIDInUserPage only when both the config range and the user ID range lie
     * fully inside the user page, bounds included. The flag is never cleared here, and
     * userPageRange is recorded whenever a user page exists.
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
     * The order matters because later steps read fields filled by earlier ones.
     */
    protected void GetPCInfo() throws RIExceptions {

        getDfpPtgFiles();
        GetHeaderXMLData();
        GetEmuData(null);
        GetControllerData();
    }

    /**
     * Sets HasPGMPin when any virtual pin of any pin has the name PGM, compared without regard to
     * case. A device with no PinList leaves the flag unchanged.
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
     * Each wanted name is matched once. On a match the name is removed from EmulRegsWeCareAbout,
     * so a later SFR with the same name at a higher base address is ignored. Because the map is
     * walked in base address order, the lowest address wins.
     */
    protected void GetEmulRegs() {
        SFR sfr;
        xPIC pic = ExPic;

        RegisterMap RM = pic.getRegisterMap();
        if (RM != null) {
            for (Map.Entry<Long, SFR> entry : RM.getSFRsByBaseAddress().entrySet()) {
                sfr = (SFR) entry.getValue();
                String Name = sfr.getName();
                int j = 0;
                boolean Remove = false;

                for (String S : EmulRegsWeCareAbout) {
                    // The containsKey test also keeps a name already in the map from being
                    // overwritten by a duplicate entry in the wanted list.
                    if (Name.equals(S) && !EmulRegsByName.containsKey(S)) {
                        EmulRegsByName.put(Name, (Long) entry.getKey());
                        Remove = true;
                        break;
                    }
                    j++;
                }
                if (Remove) {
                    // The removal happens after the loop ends, which avoids changing the list
                    // while it is being iterated.
                    EmulRegsWeCareAbout.remove(j);
                }
            }
        }
    }

    // for Single Panel Mode in Dual Panel Devices
    protected void GetSinglePartitionConfigInfo(PIC pic) throws ParserConfigurationException {

        // Single partition masks are only needed on devices that can switch between dual and
        // single panel modes.
        if (!SupportsDualPanelMode) {
            return;
        }

        XMLHelpers xmh = new XMLHelpers();
        xMemoryPartition MP = null;

        // The "only" partition is used when present. Otherwise the main partition is used.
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
                    // The field mask is moved to the field's bit position. For example, mask 0x3
                    // at place 4 gives 0x30.
                    long FieldMask = ((field.getMask()) << field.getPlace());
                    CFGWordMask = (CFGWordMask | FieldMask);
                }
                // Only bits that belong to a defined field and are covered by the checksum mask
                // are required. A register with no checksum mask keeps every field bit except the
                // sign bit.
                SinglePartitionCfgRequiredBits.put(nAddr, CFGWordMask & ChecksumMask);
                SinglePartitionCfgBlankVals.put(nAddr, reg.getDefault());
            }
        }
    }

    /**
     * Fills the config maps for required bits, unused bits and blank values, records the serial
     * number range, and sets up FBOOT memory from BTMODE registers.
     */
    protected void GetConfigInfo(PIC pic, MemInfo[] MIs) throws ParserConfigurationException {

        XMLHelpers xmh = new XMLHelpers();
        long Increment = GetMemDataAddrInc(RI4MemTypes.RI_CFG);
        boolean FirstTime = true;
        int EndAddrOffset, x;
        int NumConfigAreas = 1;
        xMemoryPartition MP = null;
        // In dual panel mode three passes are made: pass 0 over partition "first", pass 1 over the
        // main partition and pass 2 over "second". In single mode there is one pass over "only" or
        // the main partition, or two passes when "only" exists, the second pass covering the main
        // partition.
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
            // Pass 0 keeps the partition chosen above. Passes 1 and 2 replace it.
            switch (x) {
                case 1:
                    MP = (xMemoryPartition) (Object) pic.getMainPartition();
                    break;
                case 2:
                    MP = (xMemoryPartition) pic.getIDOntoPartition().get("second");
                    break;
            }
            // A missing "second" partition skips that pass without error.
            if (MP != null) {
                for (Map.Entry<Long, DCR> entry : MP.getRegisterMap().getDCRsByAddress().entrySet()) {
                    long CFGWordMask = 0;
                    long fieldsToExclude = 0;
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
                        // The serial number runs from DEVSN0 to the last byte of DEVSN1. The +3
                        // assumes each word is 4 bytes wide.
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

                        if (fieldName.equals("BTMODE") && SupportsDualPanelMode) {

                            // set up the FBOOT memory data from the BTMODE register
                            EndAddrOffset = GetMemDataBytesPerWord(RI4MemTypes.RI_PGM) / GetMemDataBytesPerAddr(RI4MemTypes.RI_PGM);
                            // BTMODE registers describe FBOOT memory and are kept out of the
                            // config maps.
                            IncludeInCfgMaps = false;
                            // The backup register turns FBOOT into disjoint memory. An FBOOT range
                            // that already exists is kept as the first range, and the backup range
                            // is added after it.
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
                                    // Copies fields from the earlier FBOOT data into the new
                                    // disjoint object so its start, end and other settings are
                                    // kept. Whether FBOOT or FBOOTBKUP is met first decides which
                                    // branch extends the other.
                                    copy.copy(MemoryData[RI4MemTypes.RI_FBOOT.ordinal()]);
                                }
                            } else {
                                MemoryData[RI4MemTypes.RI_FBOOT.ordinal()].StartAddress = nAddr;
                                MemoryData[RI4MemTypes.RI_FBOOT.ordinal()].EndAddress = nAddr + EndAddrOffset - 1;
                                MemoryData[RI4MemTypes.RI_FBOOT.ordinal()].SelectedPgmStartAddress = nAddr;
                                MemoryData[RI4MemTypes.RI_FBOOT.ordinal()].SelectedPgmEndAddress = MemoryData[RI4MemTypes.RI_FBOOT.ordinal()].EndAddress;
                                MemoryData[RI4MemTypes.RI_FBOOT.ordinal()].bytesPerWord = (byte) (int) reg.getSize();
                                MemoryData[RI4MemTypes.RI_FBOOT.ordinal()].bytesPerAddr = MemoryData[RI4MemTypes.RI_CFG.ordinal()].bytesPerAddr;
                                MemoryData[RI4MemTypes.RI_FBOOT.ordinal()].BlankValue = reg.getInit();
                                MemoryData[RI4MemTypes.RI_FBOOT.ordinal()].regionId = regionId;
                                fBootMask = field.getMask();

                                // True when FBOOTBKUP came first. In that case the primary range
                                // is added after the backup range.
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

                                // The family can override the program width and address increment.
                                // Otherwise values suited to 24-bit addressing are used.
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

                        long FieldMask = ((field.getMask()) << field.getPlace());
                        // Excluded fields are collected apart so they count neither as required
                        // nor as unused.
                        if (excludeCfgField(field)) {
                            fieldsToExclude |= FieldMask;
                        } else {
                            CFGWordMask |= (FieldMask);
                        }

                        ExtractCfgFieldInfo(field, nAddr, FieldMask, regName);

                        int Flags = 0;
                        // Bit 0 of Flags tells the family that 4-wire ICSP is selected.
                        if (GetICSPSelection().equals(ToolInfo.ICSPSel.Wire4)) {
                            Flags |= 1;
                        }
                        Family_2.SetDebugConfigOverrides(field, nAddr, FieldMask, Flags);
                    }

                    if (IncludeInCfgMaps) {
                        // When no fields are defined, every bit of the word is treated as
                        // required, which leaves no unused bits.
                        if (regName.equals("FBTSEQ") || IsUserIDWord) // FBTSEQ and USERID words may have no fields defined
                        {
                            if (CFGWordMask == 0) {
                                CFGWordMask = 0xFFFFFFFFFFFFFFFFL;
                            }
                            CfgRequiredBits.put(nAddr, CFGWordMask);
                            CfgUnusedBits.put(nAddr, ~CFGWordMask);
                        } else if (regName.equals("FSIGN")) {
                            // For FSIGN the checksum mask alone decides which bits are required.
                            CfgRequiredBits.put(nAddr, ChecksumMask);
                            CfgUnusedBits.put(nAddr, ~ChecksumMask);
                        } else {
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
                    CfgUnusedBits.put(nAddr, CFGWordMask);
                    CfgBlankVals.put(nAddr, reg.getDefault());
                }
            }
        }

        // Added once after all passes have run.
        if (PIC32JTAGOverrideData != null) {
            DevInfo.addConfigOverride(PIC32JTAGOverrideData);
        }
    }

    /**
     * On PIC18F devices the ICPRT and SIGN fields are excluded, and the background debug fields
     * are excluded on every device.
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
     * Clears the excluded bits from both masks in place and returns the same Pair. For example,
     * required 0xFF with excluded 0x0C gives 0xF3.
     */
    protected Pair<Long, Long> excludeFieldsFromReqdAndUnused(long fieldsToExclude, Pair<Long, Long> reqdAndUnused) {
        if (fieldsToExclude != 0) {
            reqdAndUnused.first &= ~fieldsToExclude;
            reqdAndUnused.second &= ~fieldsToExclude;
        }
        return reqdAndUnused;
    }

    /**
     * The match ignores case.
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
     * Builds a FieldVal for the fields the tool tracks and passes it to processCfgField once for
     * each matching option. Any other field is ignored.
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

        // When a field name matches several of the checks above, the later check overrides keyName
        // and the descriptions.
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

            // A field with no options is passed on without a value.
            if (settings.isEmpty()) {
                processCfgField(keyName, FV, registerName);
                ValueFound = true;
            } else {
                for (Option Setting : settings) {
                    String SettingDesc = Setting.getDesc();
                    String CName = Setting.getName();
                    // An option matches when its description or its name equals one of the wanted
                    // strings, ignoring case. Several options can match, and each one calls
                    // processCfgField with FV.value overwritten.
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
                // The counter fields have no descriptions, so the log only names the field.
                if (Descriptions != null) {
                    SettingName = Descriptions[0];
                    Temp = String.format("\nSettingName = %s", SettingName);
                }
                MPLABLogger.mplog.fine("RI4Level1Error:"
                        + String.format("Failed finding setting for Field: %s ", FieldName + Temp));
            }
        }
    }
}
