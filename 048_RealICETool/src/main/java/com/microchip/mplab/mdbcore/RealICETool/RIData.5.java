package com.microchip.mplab.mdbcore.RealICETool;
import com.microchip.crownking.edc.Bitfield;
import com.microchip.crownking.edc.DCR;
import com.microchip.crownking.edc.Option;
import com.microchip.crownking.edc.PIC;
import com.microchip.crownking.mplabinfo.DeviceSupport;
import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.crownkingx.xMemoryPartition;
import com.microchip.mplab.mdbcore.RealICETool.utils.BitInfo;
import com.microchip.mplab.mdbcore.RealICETool.utils.BitInfoAndName;
import com.microchip.mplab.mdbcore.RealICETool.utils.XMLHelpers;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.memory.memorytypes.EEData;
import com.microchip.mplab.mdbcore.memory.memorytypes.ProgramMemory;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.ParserConfigurationException;

import org.openide.util.Exceptions;

/**
 * Holds a device's memory descriptors, config required-bit masks and blank values, and flags taken
 * from the device description. Most of it is passed on through DDSInfo.
 */
public class RIData implements RIDataInterface {
    protected MemData[] MemoryData;
    protected RIDataInterface.ICDTypes ICDType;

    public RIDevDataBaseInfo DDSInfo = new RIDevDataBaseInfo();

    protected Map<Long, Long> CfgRequiredBits = new TreeMap<Long, Long>();
    protected Map<Long, Long> CfgBlankVals = new TreeMap<Long, Long>();

    protected Map<Long, Long> SingePartitionCfgBlankValues = new TreeMap<Long, Long>();
    protected Map<Long, Long> SingePartitionCfgRequiredBits = new TreeMap<Long, Long>();

    protected RIFamilyBaseInterface RIFamily;
    protected FamilyDefinitions.SubFamily PicSubFamily = null;

    boolean InDualPanelMode = false;
    boolean SupportsDualPanelMode = false;
    protected boolean ConfigsTooLarge = false;
    protected boolean SendIndividualConfigs = false;
    protected boolean HasSerialNum = false;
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

    /**
     * Walks the config registers of up to three partitions and fills CfgRequiredBits and
     * CfgBlankVals, keyed by register address. It also records the serial number range and the
     * FBOOT descriptor. MemoryData, RIFamily and the RI_CFG start and end addresses must be set
     * before this runs, because ExtractCfgFieldInfo reads them.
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

        // Without dual panel mode, a present "only" partition gives two passes: "only", then main.
        // A missing one falls back to the main partition for a single pass.
        if (InDualPanelMode) {
            MP = (xMemoryPartition) pic.getIDOntoPartition().get("first");
            NumConfigAreas = 3; // dual panel: first, main and second partitions
        } else {
            MP = (xMemoryPartition) pic.getIDOntoPartition().get("only");
            if (MP == null) {
                MP = (xMemoryPartition) pic.getMainPartition();
            } else {
                NumConfigAreas++;
            }

        }

        // Up to three sets of config partitions: first (or only), main and second.
        for (int x = 0; x < NumConfigAreas; x++) {
            // MP is reassigned on each pass. If the "second" partition is absent, MP is null and
            // the third pass adds nothing.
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
                    CfgByteSize *= GetMemDataBytesPerWord(RIDataInterface.MemTypes.RI_CFG);

                    // Too many config words when they exceed 20 bytes or the device supports dual panel mode.
                    if (CfgByteSize > 20 || SupportsDualPanelMode) {
                        ConfigsTooLarge = true;
                    }

                    // This mask has every bit except bit 63, so bit 63 of a register mask is
                    // dropped unless getUseInChecksum supplies it.
                    long ChecksumMask = (long) 0x7FFFFFFFFFFFFFFFL; // default to all bits when no checksum mask is specified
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

                    // DEVSN0 starts the calibration range and DEVSN1 ends it, 3 bytes past its own
                    // address. Example: DEVSN0 at 0x800F00 and DEVSN1 at 0x800F04 give 0x800F00 to
                    // 0x800F07.
                    if (regName.equals("DEVSN0")) {
                        MemoryData[RIDataInterface.MemTypes.RI_CAL.ordinal()].StartAddress = nAddr;
                        DDSInfo.SetCalibrationAddr((int) nAddr);
                        SerialNumSize += (int) reg.getSize();
                        HasSerialNum = true;
                    }
                    if (regName.equals("DEVSN1")) {
                        MemoryData[RIDataInterface.MemTypes.RI_CAL.ordinal()].EndAddress = nAddr + 3;
                        SerialNumSize += (int) reg.getSize();
                        // The size is set when DEVSN1 is reached. If DEVSN0 has not been visited
                        // yet, only DEVSN1's size is counted.
                        DDSInfo.SetCalibrationSize(SerialNumSize);
                    }

                    LastAddr = nAddr; // get the address from the register we just pulled out of the map so we know how much to increment

                    //Generate the mask value for this register address by the bitfield info.
                    long CFGWordMask = 0x0000000000000000L;
                    for (Bitfield field : reg.getBitfields()) { //Loop through each bitfield in the register to get the mask value for it.
                        fieldName = field.getName();
                        // The BTMODE field describes the FBOOT memory region (descriptor 11) and stays out of the config maps.
                        if (fieldName.equals("BTMODE")) {
                            IncludeInCfgMaps = false;
                            // The FBOOT end is start + bytes per config word - 1, so a 4-byte word
                            // at 0x1000 ends at 0x1003. The register still feeds
                            // ExtractCfgFieldInfo, but it gets no config map entries.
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
                            // Example: mask 0x3 at place 4 becomes 0x30 in the register mask.
                            FieldMask <<= shift; //shift the mask value to be in the right place.
                            CFGWordMask |= FieldMask; //OR the mask value from this bitfield with the total mask value.
                            fieldName = field.getName(); //Get the name of this field so it can be compared to other fields.
                            ExtractCfgFieldInfo(field, nAddr, FieldMask, true);
                        }
                    }

                    if (IncludeInCfgMaps) {
                        // An FBTSEQ register with no included fields gets an all-ones mask. FBTSEQ
                        // masks are never ANDed with the checksum mask.
                        if (regName.equals("FBTSEQ")) {
                            if (CFGWordMask == 0) {
                                CFGWordMask = -1L;
                            }
                            CfgRequiredBits.put(nAddr, (CFGWordMask));

                        } else {
                            CfgRequiredBits.put(nAddr, (CFGWordMask & ((long) ChecksumMask)));
                        }

                        // The default value is trimmed to the program memory word width before it
                        // is stored as the blank value.
                        CfgBlankVals.put(nAddr, RIFamily.MaskOffPgmMemWordBitSize(((long) reg.getDefault())));
                    }
                }
                // add in the alternate config register entries (if any exist). some will and other will just be empty.
                for (Map.Entry<Long, DCR> entry : MP.getRegisterMap().getAltDCRsByAddress().entrySet()) {
                    long CFGWordMask = 0x00000000L;
                    long nAddr = entry.getKey(); // get the next address

                    DCR reg = entry.getValue();  // get a location to a register

                    long ChecksumMask = (long) 0x7FFFFFFFFFFFFFFFL; // default to all bits when no checksum mask is specified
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

                    CfgBlankVals.put(nAddr, RIFamily.MaskOffPgmMemWordBitSize(((long) reg.getDefault())));
                }

            }
        }

        // When configs are sent one by one, the packed DDS bitmasks are not built, but the maps
        // are still filled.
        if (SendIndividualConfigs == false) {
            DDSInfo.SetRequiredBitsmasks(RIFamily.GetCfgDDSBits(CfgRequiredBits, GetMemDataStartAddr(RIDataInterface.MemTypes.RI_CFG), GetMemDataAddrInc(RIDataInterface.MemTypes.RI_CFG)));
            DDSInfo.SetInitValCfgBits(RIFamily.GetCfgDDSBits(CfgBlankVals, GetMemDataStartAddr(RIDataInterface.MemTypes.RI_CFG), GetMemDataAddrInc(RIDataInterface.MemTypes.RI_CFG)));

        }

        // Runs in every mode; it fills its own maps and leaves CfgRequiredBits and CfgBlankVals
        // untouched.
        GetSinglePartitionCfgVals(pic);
    }

    /**
     * Covers only the "only" partition, and records nothing when that partition is absent.
     * Alternate registers are left out, and FBTSEQ and BTMODE get no special handling. If
     * XMLHelpers fails, the trace is printed and the method carries on.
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

                long ChecksumMask = (long) 0x7FFFFFFFFFFFFFFFL; // default to all bits when no checksum mask is specified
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

                SingePartitionCfgBlankValues.put(nAddr, RIFamily.MaskOffPgmMemWordBitSize(((long) reg.getDefault())));
            }
        }
    }

    /**
     * A DbgEng value from a header takes precedence over the subfamily. A header value not listed,
     * or a subfamily not listed, leaves ICDType as it was. DDSInfo's debug and minor algorithm
     * values must be loaded before this is called.
     */
    protected void FindICDType() {
        //If a header file was found the debugging engine is specified in the header.
        //Setup the ICDType based on the DbgEng parameter in the header.
        if (HeaderDbgEng != null) {

            if (HeaderDbgEng.equals("en_mid_v2")) {
                ICDType = RIDataInterface.ICDTypes.RI_ICD_EN_MIDV2;
            } else if (HeaderDbgEng.equals("icd_v2")) {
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

    /**
     * Entries are only appended, so each call of GetConfigInfo adds to the values from earlier
     * calls.
     */
    protected ArrayList<BitInfoAndName> CfgFieldAdjustVals = new ArrayList<BitInfoAndName>();
    protected boolean BackBugInfoFound = false;

    /**
     * Builds the set values to program for the debug-enable and JTAGEN fields. Addr is the offset
     * from the start of the config block that holds the address. In dual panel mode that is RI_CFG
     * or RI_CFG2, and an address outside both gives offset 0. BI keeps the absolute address.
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
            Addr = (int) (Address - MemoryData[RIDataInterface.MemTypes.RI_CFG.ordinal()].StartAddress);
        }
        boolean FieldFound = false;
        boolean ForBackBug = false;

        String[] Descriptions = null;
        BitInfo BI = null;
        BitInfo OverrideBI = null;

        if ((FieldName.equalsIgnoreCase("BACKBUG")) || (FieldName.equalsIgnoreCase("DEBUG")) || (FieldName.equalsIgnoreCase("BKBUG"))
                || (FieldName.equalsIgnoreCase("FDEBUG"))) {
            // Only the first debug field found sets the DDS address and mask; later ones, such as
            // a second panel's copy, do not change them. The int cast keeps only the low 32 bits
            // of the mask.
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
            OverrideBI = RIFamily.OverrideCfgFieldValForVerify(Address, Mask, FieldName);
            BI = new BitInfo();
            BI.Address = Address;
            BI.Mask = (int) Mask;
        }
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
                    long TempMask = BI.Mask;
                    while ((TempMask & 0x00000001) == 0) {
                        ShiftVal++;
                        TempMask >>= 1;
                    }
                }

                for (String Str : Descriptions) {

                    // For a debug field, the first description matching the option sets the
                    // values, and the break stops the description scan for that option.
                    if (ForBackBug && (Str.equalsIgnoreCase(SettingDesc))) {
                        DDSInfo.SetBKBugVal((int) Setting.getValue().longValue());
                        if (BI != null) {
                            BI.SetVal = (int) Setting.getValue().longValue();
                            BI.SetVal <<= ShiftVal;
                            BI.SetVal &= BI.Mask;
                            if (OverrideBI != null) {
                                // Once replaced, BI stays the override object, so later options of
                                // this field write their SetVal into it. The override object is
                                // what gets recorded.
                                BI = OverrideBI;
                            }
                            if (ActiveConfigs || RIFamily.ProgramAllDebugBits()) {
                                CfgFieldAdjustVals.add(new BitInfoAndName(BI, "DEBUG"));
                            }

                        }
                        break;
                    }

                    // JTAGEN matches the single "OFF" description by either option description or
                    // option name.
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

    protected Assembly assembly = null;

    /**
     * Sets IsDeviceGreen when the device lists GREEN support for "ricep". Any exception, such as
     * an unknown device name, leaves the flag unchanged; it is never cleared here.
     */
    protected void GetMplabInfoData() {

        try 
        {
            com.microchip.crownking.mplabinfo.DeviceSupport.Device D = DeviceSupport.getInstance().getDeviceFromDeviceName(assembly.GetDeviceName());
            Map<String, DeviceSupport.ToolSupport> M = D.getFromToolToSupport();
            DeviceSupport.ToolSupport TS = (DeviceSupport.ToolSupport) M.get("ricep");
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
            // Outside production programmer mode, a nonzero instruction RAM end selects the
            // instruction RAM range. Otherwise an empty range string falls back to the selected
            // program range as lowercase hex with no prefix. Example: 0 to 0x2AFF gives "0-2aff".
            if (!ProductionProgrammerMode && (MemoryData[RIDataInterface.MemTypes.RI_IMOLA_RAM_CODESPACE.ordinal()].EndAddress != 0)) {
                Val = InstRAMMemRangeString;
            } else if (PgmMemRangeString.isEmpty()) {
                Val = String.format("%x-%x", GetMemDataSelPgmStartAddr(RIDataInterface.MemTypes.RI_PGM), GetMemDataSelPgmEndAddr(RIDataInterface.MemTypes.RI_PGM));
            } else {
                Val = PgmMemRangeString;
            }
        }
        // Memory classes other than these two return an empty string.
        if (MemType.equals(EEData.class)) {
            Val = EEDataMemRangeString;
        }
        return(Val);
    }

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

    @Override
    public boolean GetIsSlaveWithNoDebugBit()
    {
        boolean RetVal = false;
        // True only for a slave device whose config has no debug-enable field.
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

}
