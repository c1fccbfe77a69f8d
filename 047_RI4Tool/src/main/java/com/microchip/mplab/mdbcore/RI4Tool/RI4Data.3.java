package com.microchip.mplab.mdbcore.RI4Tool;

import com.microchip.crownking.Pair;
import com.microchip.crownking.edc.Bitfield;
import com.microchip.crownking.edc.Region;
import com.microchip.crownking.edc.RegisterMap;
import com.microchip.crownking.edc.SFR;
import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.crownkingx.xMemTraits;
import com.microchip.mplab.crownkingx.xMemoryPartition;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.crownkingx.xRegion;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.DeviceInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.FieldInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.MemInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.RegInfo;
import com.microchip.mplab.libs.RI4ToolsController.MemoryTypes;
import com.microchip.mplab.mdbcore.RI4Tool.data.helpers.AdjustPointHandler;
import com.microchip.mplab.mdbcore.RI4Tool.data.helpers.DisjointedMemData;
import com.microchip.mplab.mdbcore.RI4Tool.data.helpers.MemData;
import com.microchip.mplab.mdbcore.RI4Tool.data.helpers.RangeOffset;
import com.microchip.mplab.mdbcore.RI4Tool.families.RI4ClassicMidrangeFamily;
import com.microchip.mplab.mdbcore.RI4Tool.families.RI4Family;
import com.microchip.mplab.mdbcore.RI4Tool.families.RI4FamilyInterface;
import com.microchip.mplab.mdbcore.RI4Tool.toolxml.XmlInfo;
import com.microchip.mplab.mdbcore.RI4Tool.utils.FieldVal;
import com.microchip.mplab.mdbcore.RI4Tool.utils.MemoryRange;
import com.microchip.mplab.mdbcore.RI4Tool.utils.NameRegInfo;
import com.microchip.mplab.mdbcore.RealICETool.RIMessagesInterface;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;
import com.microchip.mplab.mdbcore.RealICETool.utils.XMLHelpers;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;

import javax.xml.parsers.ParserConfigurationException;
import org.w3c.dom.Node;

/**
 * Device-side data for one target part. Each slot of MemoryData is indexed by an RI4MemTypes
 * ordinal and holds that memory's range and word geometry. Family_2 supplies the family-specific
 * address mapping and erase rules.
 */
public class RI4Data implements com.microchip.mplab.mdbcore.RI4Tool.RI4DataInterface
{
    protected RIMessagesInterface Msgs;
    protected String DevName;
    protected MemData[] MemoryData;
    protected xPIC ExPic;
    protected RI4FamilyInterface Family_2;
    protected XmlInfo.ToolType xmlToolType = XmlInfo.ToolType.ice4;
    public String ToolXMLFile = "ice4.ice4";
    protected boolean DoNotEraseAuxMem = false;
    protected DeviceInfo DevInfo = new DeviceInfo();
    protected boolean doingSimultaneousDebug = false;

    /**
     * Collects only the regions whose virtual program offset is non-zero. Regions with no offset
     * add nothing, so an empty list means no remapping. The end is made inclusive by subtracting
     * one from the exclusive end address.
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
     * The range arrives as [first, second) and is stored inclusive, so second - 1 becomes the end
     * address. bytesPerAddr is word size divided by address increment; for example, a 4-byte word
     * with an increment of 2 gives 2 bytes per address. mInfo may be null, in which case only
     * memData is filled in.
     */
    protected void getMemoryInfo(Pair<Long, Long> range,
            xMemTraits.WordTraits traits, MemData memData, MemInfo mInfo)
    {
        memData.StartAddress = range.first;
        memData.EndAddress = range.second - 1;
        memData.bytesPerWord = (byte) (long) traits.getWordSize();
        memData.AddrInc = (int) traits.getAddrInc();
        memData.bytesPerAddr = (byte) ((long) traits.getWordSize() / traits.getAddrInc());
        if (mInfo != null) {
            mInfo.setExists(true);
            mInfo.setStartAddr(range.first);
            mInfo.setEndAddr(range.second - 1);
            mInfo.setAddrInc((int) memData.AddrInc);
            mInfo.setWidthProgram((int) memData.bytesPerWord);
        }
    }

    Map<Long, NameRegInfo> nmmrMap = new TreeMap<>();

    /**
     * Entries are added by ID into a TreeMap, so a repeated ID overwrites the earlier entry. The
     * map is kept across calls. Only RI4Family instances receive the map; other families never see
     * it.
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
     * Addressable erase latches take precedence when the device lists them. Otherwise the family
     * row erase size is used. Integer.MAX_VALUE from GetRowEraseSize means no size is known, so
     * the size is derived from the latch count times the row address increment. For example, 32
     * latches with an increment of 2 give 64.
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
     * Only PIC32MZ parts whose name has no "W" count as classic.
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
     * Fills the RI_OTP_CONFIG slot from the first OTP region among the DCR regions. Nothing
     * changes when there is no OTP region, or when its magic begin address is Long.MAX_VALUE,
     * which marks no parent region. The magic end address is exclusive, so one is subtracted.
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
                                .ordinal()].bytesPerWord = (byte) (long) CfgOTPTraits
                                        .getWordSize();
                        MemoryData[RI4DataInterface.RI4MemTypes.RI_OTP_CONFIG
                                .ordinal()].bytesPerAddr = (byte) ((long) CfgOTPTraits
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
                        mInfo.setRowSize((int) MemoryData[RI4DataInterface.RI4MemTypes.RI_OTP_CONFIG
                                .ordinal()].bytesPerWord);
                        mInfo.setWidthProgram((int) MemoryData[RI4DataInterface.RI4MemTypes.RI_OTP_CONFIG
                                .ordinal()].bytesPerWord);
                        mInfo.setAddrInc((int) MemoryData[RI4DataInterface.RI4MemTypes.RI_OTP_CONFIG
                                .ordinal()].AddrInc);

                        // All bits are implemented by default. Only classic midrange parts narrow
                        // the mask to the implemented bits from cfgOtpTraits.
                        int mask = 0xFFFFFFFF;
                        if ((Family_2 instanceof RI4ClassicMidrangeFamily)
                                && cfgOtpTraits != null) {
                            mask = (int) cfgOtpTraits.getImplMask();
                        }
                        mInfo.setMask(mask);
                        mInfo.setMagicOffset(magicAddr);

                        //Find adjust points and create ranges at memdata addresses.
                        try {
                            // The slot is replaced only when the handler returns a split MemData.
                            // A failure here is reported as an error message and leaves the
                            // unsplit data in place.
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
     * Replaces the RI_PGM slot with the disjointed form and returns its span as [start, end + 1).
     * Returns null and leaves the slot untouched when there are no instruction regions.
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
     * For every SFR, debug access level masks are collected first. Then the SFR is matched against
     * each sfrData key, which is either "periph.reg" or a bare "reg". Does nothing when either
     * argument is null.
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
                    // Only the text before the first dot is taken as the peripheral name.
                    periph = sfrDataKey.split("\\.")[0];
                    periphPlusDot = periph + ".";
                }

                // now check to see if this is what we're looking for
                // the register name matches and (the SFR has no peripherals or we know we're on the right peripheral)
                if (sfrDataKey.equals(periphPlusDot + sfrName)
                        && (periph.isEmpty() || sfrPeriphs.contains(periph))) {
                    RegInfo rInfo = new RegInfo(periphPlusDot + sfrName,
                            sfrEntry.getKey());
                    // Field names are looked up by the bare register name, not by the full
                    // "periph.reg" key.
                    List<String> fieldNames = sfrData.get(sfrName);
                    if (fieldNames != null) {
                        // now add all the fields
                        for (Bitfield field : sfr.getBitfields()) {
                            // if this is in the field list, add it
                            // the register map is set up differently from the old DAL, so I need to convert
                            if (fieldNames.contains(field.getName())) {
                                // The field mask is stored unshifted in the register map, so it is
                                // moved to its bit position here. For example, mask 0x3 at place 4
                                // becomes 0x30.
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
     * Only the first matching field ever creates a map entry, while the map is still empty. Later
     * fields are ORed into an existing entry at the same address. Fields at any other address are
     * dropped.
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

    @Override
    public boolean isVeryLargeDevice()
    {
        boolean retVal = false;
        long start = MemoryData[RI4DataInterface.RI4MemTypes.RI_PGM.ordinal()].StartAddress;
        long end = MemoryData[RI4DataInterface.RI4MemTypes.RI_PGM.ordinal()].EndAddress;
        // The threshold is 5 * 2048 * 1024 = 10,485,760 address units between start and end.
        if (end - start > (5 * 2048 * 1024)) {
            retVal = true;
        }
        return retVal;
    }

    /**
     * Defaults to RI_PGM. A range type is returned only for disjointed program memory, taking the
     * first range where Start <= addr < End, with End exclusive.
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
     * RI_FILE is checked before RI_PGM. Inside disjointed memory, an address that falls in a
     * non-RAM range returns false at once, even if a later range would hold it as RAM. Plain
     * MemData counts as RAM only for the RI_FILE slot.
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
        boolean retVal = false;
        // The power check uses the non-short-circuit &, so isSlaveCore is always called. Shares
        // stays false when there is no power data, and the two named FPGA parts are accepted
        // regardless.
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
     * True for Cortex or ARM9 architectures, and for the listed name prefixes. WBZ matches
     * anywhere in the name, not only at the start.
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
        List<Node> regions;

        // When external instruction regions exist, all instruction regions are used, not only the
        // internal ones.
        if (ExPic.getMainPartition().hasExternalInstRegions(true)) {
            regions = xmp.getAllInstRegions();
        } else {
            regions = xmp.getInstRegions();
        }

        if (regions.isEmpty()) {
            return null;
        }
        Iterator<Node> iter = regions.iterator();
        // RWW regions and regions programmed at runtime are dropped before any ranges are built.
        // The removal acts on the list returned by the partition.
        while (iter.hasNext()) {
            Region region = new Region(iter.next());
            if (region.getID().equalsIgnoreCase("RWW") || region.isProgrammedAtRuntime()) {
                //skip RWW and regions programmed at runtime
                iter.remove();
            }
        }
        DisjointedMemData memData = new DisjointedMemData();
        // md's settings are copied first, so the fields that the loop does not set keep their
        // values from md.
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

            // The family maps the region bounds before they are stored in the range. The end
            // passed in is already inclusive.
            long rangeStart = Family_2.getStartAddr(xMR.getBeginAddr());
            long rangeEnd = Family_2.getEndAddr(xMR.getEndAddr() - 1);

            // if this region is the dataflash, set its properties from it
            String regionId = xmh.GetNodeAttributeText(n, "edc:regionid");
            // The dataflash region is typed RI_DATA_FLASH. Its geometry goes into the DataFlash
            // MemInfo, but it is written through the RI_PGM MemData slot.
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
            if (xMR.isExternalSector(Optional.empty(), Optional.empty()) || Family_2.isExternalMemory(xMR.getID())) {
                mr.isExternal = true;
            }
            readWrite = xmh.GetNodeAttributeText(n, "edc:rw");
            // A missing or empty rw attribute leaves the range writable. Only an attribute without
            // "w" marks it read-only.
            if ((readWrite != null) && !readWrite.isEmpty() && !readWrite.contains("w")) {
                mr.isWritable = false;
            }
            memData.addNewRange(mr);
            // The overall span uses the raw region addresses, not the family-mapped ones.
            if (xMR.getBeginAddr() < start) {
                start = xMR.getBeginAddr();
            }
            if (xMR.getEndAddr() > end) {
                end = xMR.getEndAddr() - 1;
            }
        }

        // An end still at 0 means no region raised it, which is treated as a major failure.
        if (end == 0L) // somehow we couldnt find these regions, so throw an exception.
        {
            throw new RIExceptions("", RIExceptions.Type.MAJOR);
        }

        memData.StartAddress = start;
        memData.EndAddress = end;

        return memData;
    }

    /**
     * Uses the first UserIDSector region for RI_USERID or the first ConfigFuseSector region for
     * RI_CFG. It returns the larger of the write and erase page sizes, or whichever one exists.
     * defaultSize is returned when no region matches or both sizes are null.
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
}
