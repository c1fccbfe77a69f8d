/*
 * Holds the programming setup for one target device and tool session: a table of address ranges
 * and selection flags for each memory region, supply voltages, device-ID data, option flags and
 * firmware file names. Init fills the table from the assembly's device description in
 * GetDeviceInfo, which hands PIC32MZ boot and configuration regions to
 * GetPIC32MZBootAndConfigData. Init then finds the newest firmware bundle in the tool jar and
 * reads its list of component files in GetPCInfo. SetToolProperties overlays the user's saved
 * options, whose range defaults are the device-derived values, so those defaults are only
 * meaningful once Init has run. Callers read and adjust this state through the getters and
 * setters, and several values are also pushed into the PM3DevDataBaseInfo object returned by
 * GetDDS.
 */
package com.microchip.mplab.mdbcore.PM3;

import com.microchip.crownking.Pair;
import com.microchip.crownking.edc.PIC;
import com.microchip.crownking.edc.Register;
import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.crownkingx.xMemTraits;
import com.microchip.mplab.crownkingx.xMemoryPartition;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.libs.MPLABDocumentLocator.MPLABDocumentLocator;
import com.microchip.mplab.mdbcore.PM3.utils.PM3Exceptions;
import com.microchip.mplab.mdbcore.PM3.utils.PM3UsefulFunctions;
import com.microchip.mplab.mdbcore.PM3.utils.XMLHelpers;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.open.util.pathretrieval.PathRetrieval;

import java.util.ArrayList;
import java.util.Map;
import java.util.Properties;
import java.util.Scanner;
import java.util.TreeMap;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Implements PM3DataInterface by keeping all state in instance fields plus one static flag. Most
 * public methods are plain accessors; the real work is in GetDeviceInfo,
 * GetPIC32MZBootAndConfigData, GetPCInfo, SetToolProperties, DetermineFirmwareFiles and
 * GetVoltages.
 */
public class PM3Data implements PM3DataInterface{
    /**
     * Integer codes stored in FamilyName. GetDeviceInfo picks one from the device file's family
     * code, and IsPIC32MXPart and GetNumErrorBytes test it. That switch never yields TwelveF or
     * EighteenF. FamilyName starts at 0, which equals TwelveC, and keeps that value when the
     * device's family code is not one the switch maps.
     */
    public  interface FamilyType{
        int TwelveC=0;
        int TwelveF=1;
        int SixteenC=2;
        int SixteenF=3;
        int SeventeenC=4;
        int EighteenC=5;
        int EighteenF=6;
        int dsPIC=7;
        int HCS=8;
        int ThirtyTwoMX=9;
        int SEE = 19;
    }
    /**
     * One MemData slot per memory kind, indexed by PM3DataInterface.MemTypes ordinal. Every
     * per-type accessor below uses Type.ordinal() directly as the index, so MemTypes must have no
     * more than 30 constants, or the lookups throw ArrayIndexOutOfBoundsException. A slot that the
     * device file never fills keeps zero addresses, which HasMem reports as absent.
     */
    MemData[] MemoryData;
    String DebugExecPrefix;
    String DebugExecFileName;
    String FullDebugExecFilePath;
    String PM3Directory;
    long DebugExecStartAddr;

    // Voltage data
    float VddMin;
    /**
     * The voltage fields hold volts multiplied by 8. GetDeviceInfo scales the device-file values,
     * and SetToolProperties divides by 8 to form its defaults and multiplies the user value back.
     * GetVoltages sends each one as a single byte, so 3.3 V is stored as 26.4 and sent as 26.
     */
    float VddMax;
    float VddNom;
    float VddApp;
    float Vpp;

    /**
     * Creates all 30 memory slots up front, each marked absent and unselected, so accessors never
     * meet a null slot before Init fills the real device data. PM3Directory is the path
     * PathRetrieval reports for PgmToolManager with "/PM3" appended. It stays null when that path
     * is null, and GetPCInfo then skips its firmware search.
     */
    public PM3Data(String DevName, PM3MessagesInterface Msgs, Assembly a){
        assembly = a;
        MemoryData = new MemData[30];
        for(int i=0; i<30; i++){
            MemoryData[i] = new MemData();
            MemoryData[i].MemSelected4Pgm = false;
            MemoryData[i].HasMem = false;
        }
        sDeviceName = DevName;
        String UserDir = PathRetrieval.getPath(PgmToolManager.class);
        if (UserDir != null)
            PM3Directory = UserDir + "/PM3";
    }

    public boolean GetAutoCalculateRange(){
        return AutoCalculateRanges;
    }

    public int GetMemDataPgmBoundary(PM3DataInterface.MemTypes Type){
        return MemoryData[Type.ordinal()].PgmBoundary;
    }

    public void SetMemDataMemSel4Pgm(PM3DataInterface.MemTypes Type, boolean Program){
        MemoryData[Type.ordinal()].MemSelected4Pgm = Program;
    }

    public void SetMemDataHasMem(PM3DataInterface.MemTypes Type, boolean Program){
        MemoryData[Type.ordinal()].HasMem = Program;
    }

    public void SetMemDataSelPgmStartAddr(PM3DataInterface.MemTypes Type, long Address){
        MemoryData[Type.ordinal()].SelectedPgmStartAddress = Address;
    }
    public void SetMemDataSelPgmEndAddr(PM3DataInterface.MemTypes Type, long Address){
        MemoryData[Type.ordinal()].SelectedPgmEndAddress = Address;
    }

    /**
     * Returns a new array of per-slot copies made by MemData.Clone. A caller can edit the copies
     * without touching this object's table, and pass them back through SetMemDataSettings to apply
     * the edits.
     */
    public MemData[] GetMemDataSettings(){
        MemData[] RetData = new MemData[MemoryData.length];
        int i = 0;
        for(MemData MD : MemoryData) {
            RetData[i++] = MD.Clone();
        }
        return RetData;
    }

    /**
     * Keeps the caller's array itself rather than a copy, so later changes the caller makes to it
     * show through here. The array must be at least as long as the largest MemTypes ordinal used
     * by the accessors, or they throw.
     */
    public void SetMemDataSettings(MemData[] NewData){
        MemoryData = NewData;
    }
    /**
     * The UpgradeXDone flags are plain holders. This class only stores and returns them, each is
     * set through the UpgradeXDone(boolean) method of the same name, and each starts false.
     */
    public boolean IsUpgradeFPGADone(){
        return UpgradeFPGADone;
    }
    public boolean IsUpgradeDBDone(){
        return UpgradeDBDone;
    }
    public boolean IsUpgradeOSDone(){
        return UpgradeOSDone;
    }
    public boolean IsUpgradeBIOSDone(){
        return UpgradeBIOSDone;
    }

    public boolean IsUpgradePMDone(){
        return UpgradePMDone;
    }

    public boolean IsUpgradeDUGDone(){
        return UpgradeDUGDone;
    }

    public void UpgradeFPGADone(boolean flag){
        UpgradeFPGADone = flag;
    }
    public void UpgradeDBDone(boolean flag){
        UpgradeDBDone = flag;
    }
    public void UpgradeOSDone(boolean flag){
        UpgradeOSDone = flag;
    }
    public void UpgradeBIOSDone(boolean flag){
        UpgradeBIOSDone = flag;
    }

    public void UpgradePMDone(boolean flag){
        UpgradePMDone = flag;
    }

    public void UpgradeDUGDone(boolean flag){
        UpgradeDUGDone = flag;
    }

    /**
     * One memory region. StartAddress and EndAddress are inclusive and counted in device
     * addresses. bytesPerAddr converts an address count into bytes. The Selected fields hold the
     * user's program and read ranges, and BlankValue is the erased word value. Every field is a
     * primitive, so the shallow copy made by Clone shares nothing with the original.
     */
    class MemData implements Cloneable{
        long StartAddress;
        long EndAddress;
        long byteSize;
        /**
         * The default of 1 makes byte sizes of slots that the device file never sets equal their
         * address counts.
         */
        byte bytesPerAddr = 1; // Set by Devicefile Processing
        byte bytesPerWord; //  Set by Devicefile Processing
        int AddrInc; // Set by Devicefile Processing
        boolean MemSelected4Pgm;
        boolean HasMem;
        long SelectedPgmStartAddress;
        long SelectedPgmEndAddress;
        boolean MemSelected4Read;
        long SelectedReadStartAddress;
        long SelectedReadEndAddress;
        long BlankValue;
        int PgmBoundary = 1;

        /**
         * Both ends are inclusive, hence the +1, and the long cast keeps the product in 64 bits.
         * Example: StartAddress 0, EndAddress 0x3FF and bytesPerAddr 2 give 1024 * 2 = 2048 bytes.
         * An untouched slot, with both addresses 0, reports bytesPerAddr bytes rather than zero.
         */
        public long TotalByteSize(){
           return (EndAddress - StartAddress + 1) * ((long)bytesPerAddr);
        }
        /**
         * Uses the same inclusive formula over the user's selected program range. A selected end
         * below the selected start gives zero or a negative size.
         */
        public long PgmSelectedByteSize(){
            return (SelectedPgmEndAddress - SelectedPgmStartAddress + 1) * ((long)bytesPerAddr);
        }

        /**
         * Object.clone copies the slot field by field. The catch branch returns null, but it is
         * not reached because MemData implements Cloneable.
         */
        public MemData Clone(){
            MemData ClonedData =  null;
            try{
                ClonedData = (MemData)this.clone();
            }catch (CloneNotSupportedException ex){
                ClonedData =  null;
            }
            return ClonedData;
        }
    }


    /**
     * True only when GetDeviceInfo mapped the device's family code to ThirtyTwoMX. Before Init,
     * FamilyName is 0, so this returns false.
     */
    public boolean IsPIC32MXPart(){
        if(FamilyName == (FamilyType.ThirtyTwoMX)) {
            return true;
        }
        return false;
    }
    /**
     * These four getters return the raw values that SetToolProperties read from the
     * memories.programmemory and memories.testmemory keys. They stay 0 until a Properties object
     * supplies those keys, and they are held apart from the MemData selections.
     */
    public long GetUserEnteredPgmStartAddr(){
        return PgmMemStart;
    }
    public long GetUserEnteredPgmEndAddr(){
        return PgmMemEnd;
    }
    public long GetUserEnteredTestStartAddr(){
        return TestMemStart;
    }
    public long GetUserEnteredTestEndAddr(){
        return TestMemEnd;
    }

    public long GetMemDataStartAddr(PM3DataInterface.MemTypes Type){
        return MemoryData[Type.ordinal()].StartAddress;
    }
    public long GetMemDataEndAddr(PM3DataInterface.MemTypes Type){
        return MemoryData[Type.ordinal()].EndAddress;
    }
    /**
     * Widens or narrows the program range seen by HasMem and the size methods.
     * SetProductionProgrammer later restores the device's own end from OriginalPgmMemEndAddr.
     */
    public void SetMemDataEndAddr(PM3DataInterface.MemTypes Type, long Address){
        MemoryData[Type.ordinal()].EndAddress = Address;
    }
    public long GetMemDataByteSize(PM3DataInterface.MemTypes Type){
        return MemoryData[Type.ordinal()].byteSize;
    }
    public byte GetMemDataBytesPerAddr(PM3DataInterface.MemTypes Type){
        return MemoryData[Type.ordinal()].bytesPerAddr;
    }
    public byte GetMemDataBytesPerWord(PM3DataInterface.MemTypes Type){
        return MemoryData[Type.ordinal()].bytesPerWord;
    }

    /**
     * Only the program, aux and configuration slots, and the PIC32MZ configuration slots, get an
     * address increment. Every other slot returns 0.
     */
    public int GetMemDataAddrInc(PM3DataInterface.MemTypes Type){
        return MemoryData[Type.ordinal()].AddrInc;
    }

    public boolean GetMemDataMemSel4Pgm(PM3DataInterface.MemTypes Type){
        int jeff = Type.ordinal();
        return MemoryData[jeff].MemSelected4Pgm;
    }
    public boolean GetMemDataHasMem(PM3DataInterface.MemTypes Type){
        int kam = Type.ordinal();
        return MemoryData[kam].HasMem;
    }
    public long GetMemDataSelPgmStartAddr(PM3DataInterface.MemTypes Type){
        return MemoryData[Type.ordinal()].StartAddress;
    }
    public long GetMemDataSelPgmEndAddr(PM3DataInterface.MemTypes Type){
        return MemoryData[Type.ordinal()].EndAddress;
    }
    /**
     * Set only when GetDeviceInfo found calibration memory that starts at or below the
     * program-memory end address.
     */
    public boolean IsCalMem(){
        return HasCalMem;
    }
    public boolean GetMemDataMemSel4Read(PM3DataInterface.MemTypes Type){
        return MemoryData[Type.ordinal()].MemSelected4Read;
    }
    public long GetMemDataSelReadStartAddr(PM3DataInterface.MemTypes Type){
        return MemoryData[Type.ordinal()].SelectedReadStartAddress;
    }
    public long GetMemDataSelReadEndAddr(PM3DataInterface.MemTypes Type){
        return MemoryData[Type.ordinal()].SelectedPgmEndAddress;
    }

    /**
     * Stays 0 unless GetDeviceInfo found a wordinit attribute. The program and aux slots parse it,
     * and the boot-config and PIC32MZ boot-flash slots copy the program slot's value.
     */
    public long GetMemDataBlankVal(PM3DataInterface.MemTypes Type){
        return MemoryData[Type.ordinal()].BlankValue;
    }

    /**
     * Returns 14 for devices mapped to ThirtyTwoMX and 11 for every other family, including before
     * Init while FamilyName is still 0.
     */
    public int GetNumErrorBytes(){
        int NumErrorBytes = 14;
        switch (FamilyName){
            case FamilyType.dsPIC:
                NumErrorBytes = 11;
                break;
            case FamilyType.ThirtyTwoMX:
                NumErrorBytes = 14;
                break;
            default:
                NumErrorBytes = 11;

        }
        return NumErrorBytes;
    }
    public String GetDebugExecPrefix(){
        return DebugExecPrefix;
    }
    public String GetDebugExecFileName(){
        return DebugExecFileName;
    }

    public String GetPM3Directory(){
        return PM3Directory;
    }
    public String GetFullDebugExecFilePath(){
        return FullDebugExecFilePath;
    }
    public long GetDebugExecStartAddr(){
        return DebugExecStartAddr;
    }
    public String GetFullProgramExecFilePath(){
        return FullProgramExecFilePath;
    }
    public long GetProgramExecStartAddr(){
        return ProgramExecStartAddr;
    }
    /**
     * SetToolProperties defaults this to true when the programoptions.eraseb4program key is
     * absent, but the field is false until SetToolProperties runs with a non-null Properties.
     */
    public boolean GetEraseAllB4Pgming(){
        return EraseAllB4Pgming;
    }

    public boolean GetDeviceIdCheck(){
        return DeviceIdCheck;
    }

    /**
     * HasDeviceId, DeviceId and DeviceIdMask come straight from the device description in
     * GetDeviceInfo and stay false or 0 when there is no assembly.
     */
    public boolean HasDeviceId(){
        return HasDeviceId;
    }

    public long GetDeviceId(){
        return DeviceId;
    }
    public long GetDeviceIdMask(){
        return DeviceIdMask;
    }
    public boolean GetUseFRCInDebugMode(){
        return UseFRCInDebugMode;
    }
    public void SetUseFRCInDebugMode(boolean Val){
        UseFRCInDebugMode = Val;
    }

    public boolean GetReadInDebugMode(){
        return ReadInDebugMode;
    }
    public void SetReadInDebugMode(boolean Val){
        ReadInDebugMode = Val;
    }

    public boolean IsPgmExecDirty(){
        return DownloadPgmExec;
    }

    public void SetPgmExecIsDirty(boolean Val){
        DownloadPgmExec = Val;
    }

    /**
     * In production mode the program range is pulled back to the device's original end, saved by
     * GetDeviceInfo. This undoes any widening made through SetMemDataEndAddr. Any other mode only
     * changes the DDS operation mode.
     */
    public void SetProductionProgrammer(boolean IsProductionProgrammer){
        if(IsProductionProgrammer){
            DDSInfo.SetOperationMode((short)2);
            // Clamps the selections before the end itself is restored. Example: with EndAddress
            // widened to 0x7FFF, a selected end of 0x7FFF and an original end of 0x3FFF, the
            // selection becomes 0x3FFF. A selection below 0x7FFF is left as it is.
            if(MemoryData[PM3DataInterface.MemTypes.PM3_PGM.ordinal()].SelectedPgmEndAddress >= MemoryData[PM3DataInterface.MemTypes.PM3_PGM.ordinal()].EndAddress)
                MemoryData[PM3DataInterface.MemTypes.PM3_PGM.ordinal()].SelectedPgmEndAddress = OriginalPgmMemEndAddr;
            if(MemoryData[PM3DataInterface.MemTypes.PM3_PGM.ordinal()].SelectedReadEndAddress >= MemoryData[PM3DataInterface.MemTypes.PM3_PGM.ordinal()].EndAddress)
                MemoryData[PM3DataInterface.MemTypes.PM3_PGM.ordinal()].SelectedReadEndAddress = OriginalPgmMemEndAddr;
            // Runs after both comparisons, because they must test the selections against the end
            // value in force before the restore.
            MemoryData[PM3DataInterface.MemTypes.PM3_PGM.ordinal()].EndAddress = OriginalPgmMemEndAddr;
        }
        else
            DDSInfo.SetOperationMode((short)1);
    }
    public int GetFamilyName(){
        return FamilyName;
    }

    public FamilyDefinitions.SubFamily GetPicSubFamily(){
        return PicSubFamily;
    }

    public FamilyDefinitions.Family GetFamily(){
        return family;
    }

    /**
     * DeviceName holds the device's procid attribute narrowed to int.
     */
    public int GetDeviceName(){return DeviceName;}
    public String GetSDeviceName(){return sDeviceName;}
    /**
     * Walks the device document along a slash-separated path with pic.walk and returns the named
     * attribute's text. It returns null when the node, its attribute map or the attribute is
     * missing. GetDeviceInfo uses that null to try fallback paths and to skip optional settings.
     */
    String GetNodeAttributeText(String FullNodePath, String Item, PIC pic){
        String RetStr = null;
        Document doc = pic.getDoc();
        Node node = pic.walk(doc, FullNodePath);
        if(node != null){
            NamedNodeMap NNM = node.getAttributes();
            if(NNM != null){
                node = NNM.getNamedItem(Item);
                if(node != null){
                    RetStr = node.getNodeValue();
                }
            }
        }
        return  RetStr;
    }

    /**
     * Copies the device description from the assembly into the memory table, voltages, family code
     * and device-ID settings. Regions are filled in a fixed order that later steps rely on. The
     * program slot comes first, because calibration memory is compared with its end and the
     * boot-config slot copies its bytesPerAddr and BlankValue. The EE slot can be written up to
     * three times, and the last source present wins. Nothing happens when no assembly was given.
     */
    protected void GetDeviceInfo() throws PM3Exceptions{
        if(assembly != null) {
            try {
                xPIC pic = assembly.GetDevice();
                long n = pic.getAsLong("procid");
                DeviceName = (int) n;

                xMemTraits MemT = pic.getMemTraits();
                PicSubFamily = pic.getSubFamily();
                family = pic.getFamily();

                xMemTraits.WordTraits CFGTraits = MemT.getConfigFuseWordTraits();
                xMemTraits.WordTraits TestTraits = MemT.getTestWordTraits();
                xMemTraits.WordTraits UserIDTraits = MemT.getUserIDWordTraits();
                xMemTraits.WordTraits EETraits = MemT.getEEDataWordTraits();
                xMemTraits.WordTraits PgmTraits = MemT.getCodeWordTraits();
                xMemTraits.WordTraits GPRTraits = MemT.getFileRegsWordTraits();
                xMemTraits.WordTraits NMMRTraits = MemT.getNMMRWordTraits();
                xMemTraits.WordTraits FlashTraits = MemT.getFlashDataWordTraits();
                xMemTraits.WordTraits DataFlashTraits = MemT.getDataFlashWordTraits();
                xMemTraits.WordTraits CalTraits = MemT.getCalDataWordTraits();

                // GetMaskBitCnt counts bit positions up to the highest set bit of the
                // implemented-bits mask. A mask of 0x3FFF gives 14 and 0xFFF gives 12, the two
                // widths GetCalMemValue handles.
                m_InstWordSize = GetMaskBitCnt(PgmTraits.getImplMask());

                Node node2;
                int[] VersionIds = new int[8];
                int x = 0;

                // Cleared here so that only the EE block or the data-flash block below can set it
                // for this device.
                HasFlashMem = false;
                // Device-file voltages are scaled to eighths of a volt, so a 5.0 V value becomes
                // 40.0. VddApp starts from the same default as VddNom, and SetToolProperties may
                // later change either one.
                VddMin = pic.getVddMinVoltage() * 8;
                VddMax = pic.getVddMaxVoltage() * 8;
                VddNom = pic.getVddDefaultVoltage() * 8;
                VddApp = pic.getVddDefaultVoltage() * 8;
                Vpp = pic.getVppDefaultVoltage() * 8;

                HasDeviceId = pic.hasDeviceID();
                DeviceId = pic.getDeviceIDValue();
                DeviceIdMask = pic.getDeviceIDMask();
                // The family code from the device file selects a FamilyType constant. A code not
                // listed here leaves FamilyName at its earlier value.
                int Family = pic.getFamilyCode();
                switch (Family) {
                    case 2:
                        FamilyName = FamilyType.HCS;
                        break;
                    case 0:
                        FamilyName = FamilyType.dsPIC;
                        break;
                    case 7:
                        FamilyName = FamilyType.SEE;
                        break;
                    case 208:
                        FamilyName = FamilyType.SeventeenC;
                        break;
                    case 32:
                        FamilyName = FamilyType.ThirtyTwoMX;
                        break;
                    case 128:
                        FamilyName = FamilyType.SixteenC;
                        break;
                    case 160:
                        FamilyName = FamilyType.SixteenF;
                        break;
                    case 176:
                        FamilyName = FamilyType.EighteenC;
                        break;

                }
                // getInstRange returns a half-open range, so the inclusive EndAddress is second -
                // 1. OriginalPgmMemStartAddr and OriginalPgmMemEndAddr keep these device values so
                // that SetProductionProgrammer can restore the end later.
                if (pic.hasCode() && (PgmTraits != null)) {
                    Pair<Long,Long> range = pic.getInstRange();

                    MemoryData[PM3DataInterface.MemTypes.PM3_PGM.ordinal()].StartAddress = range.first;
                    OriginalPgmMemStartAddr = range.first;
                    MemoryData[PM3DataInterface.MemTypes.PM3_PGM.ordinal()].EndAddress = range.second - 1;
                    OriginalPgmMemEndAddr = range.second - 1;
                    // With auxiliary code, the end of the instruction range becomes the aux slot's
                    // end. The program slot's end and the saved original end come from
                    // getCodeRange instead. The aux start is filled in the aux block below.
                    if (pic.hasAuxCode()) {
                        MemoryData[PM3DataInterface.MemTypes.PM3_AUX.ordinal()].EndAddress = range.second - 1;
                        MemoryData[PM3DataInterface.MemTypes.PM3_PGM.ordinal()].EndAddress = pic.getCodeRange().second - 1;
                        OriginalPgmMemEndAddr = pic.getCodeRange().second - 1;
                    }
                    // Bytes per address is the word size divided by the address increment,
                    // narrowed to a byte. For example, a 4-byte word with an increment of 2 gives
                    // 2.
                    MemoryData[PM3DataInterface.MemTypes.PM3_PGM.ordinal()].bytesPerAddr = (byte) (PgmTraits.getWordSize() / PgmTraits.getAddrInc());
                    MemoryData[PM3DataInterface.MemTypes.PM3_PGM.ordinal()].AddrInc = (int) PgmTraits.getAddrInc();

                    // The byte size is computed in int. When it exceeds 1 MiB the device is
                    // flagged for HasBigA. Example: 0x80000 addresses at 3 bytes each make 1572864
                    // bytes, which is above 1048576.
                    int Size = (int) ((MemoryData[PM3DataInterface.MemTypes.PM3_PGM.ordinal()].EndAddress + 1)
                            - MemoryData[PM3DataInterface.MemTypes.PM3_PGM.ordinal()].StartAddress);
                    Size *= MemoryData[PM3DataInterface.MemTypes.PM3_PGM.ordinal()].bytesPerAddr;
                    if (Size > (1024 * 1024)) {
                        BigADevice = true;
                    }
                    MemoryData[PM3DataInterface.MemTypes.PM3_PGM.ordinal()].MemSelected4Pgm = true;
                    MemoryData[PM3DataInterface.MemTypes.PM3_PGM.ordinal()].HasMem = true;
                    // The erased-word value is looked up first on the MemTraits node and then on
                    // CodeMemTraits. The first two characters are dropped and the rest is parsed
                    // as hex, so "0x3FFF" gives 16383.
                    String Val = GetNodeAttributeText("/PIC/ArchDef/MemTraits/", "edc:wordinit", pic);
                    if (Val == null)
                        Val = GetNodeAttributeText("/PIC/ArchDef/MemTraits/CodeMemTraits", "edc:wordinit", pic);
                    if (Val != null) {
                        MemoryData[PM3DataInterface.MemTypes.PM3_PGM.ordinal()].BlankValue = Long.parseLong(Val.substring(2), 16);
                    }
                }
                // Uses the program traits for the aux slot as well, so both regions share
                // bytesPerAddr, AddrInc and the wordinit BlankValue. The aux end was already set
                // in the program block.
                if (pic.hasAuxCode() && (PgmTraits != null)) {
                    Pair<Long,Long> range = pic.getAuxCodeRange();

                    MemoryData[PM3DataInterface.MemTypes.PM3_AUX.ordinal()].StartAddress = range.first;
                    MemoryData[PM3DataInterface.MemTypes.PM3_AUX.ordinal()].bytesPerAddr = (byte) (PgmTraits.getWordSize() / PgmTraits.getAddrInc());
                    MemoryData[PM3DataInterface.MemTypes.PM3_AUX.ordinal()].AddrInc = (int) PgmTraits.getAddrInc();

                    int Size = (int) ((MemoryData[PM3DataInterface.MemTypes.PM3_AUX.ordinal()].EndAddress + 1)
                            - MemoryData[PM3DataInterface.MemTypes.PM3_AUX.ordinal()].StartAddress);
                    Size *= MemoryData[PM3DataInterface.MemTypes.PM3_AUX.ordinal()].bytesPerAddr;

                    MemoryData[PM3DataInterface.MemTypes.PM3_AUX.ordinal()].MemSelected4Pgm = true;
                    MemoryData[PM3DataInterface.MemTypes.PM3_AUX.ordinal()].HasMem = true;
                    String Val = GetNodeAttributeText("/PIC/ArchDef/MemTraits/", "edc:wordinit", pic);
                    if (Val == null)
                        Val = GetNodeAttributeText("/PIC/ArchDef/MemTraits/CodeMemTraits", "edc:wordinit", pic);
                    if (Val != null) {
                        MemoryData[PM3DataInterface.MemTypes.PM3_AUX.ordinal()].BlankValue = Long.parseLong(Val.substring(2), 16);
                    }
                }
                // EEPROM fills the EE slot from the magic EE range. A word width of 1 forces 2
                // bytes per address. This block also sets HasFlashMem, which makes
                // SetToolProperties take the EE selection from the memories.flashdata key.
                if (pic.hasEEData() && (EETraits != null)) {
                    Pair<Long,Long> range = pic.getMagicEEDataRange();

                    MemoryData[PM3DataInterface.MemTypes.PM3_EE.ordinal()].StartAddress = range.first;
                    MemoryData[PM3DataInterface.MemTypes.PM3_EE.ordinal()].EndAddress = range.second - 1;
                    if(EETraits.getWordSize() == 1){
                        MemoryData[PM3DataInterface.MemTypes.PM3_EE.ordinal()].bytesPerAddr = 2;
                    } else {
                        MemoryData[PM3DataInterface.MemTypes.PM3_EE.ordinal()].bytesPerAddr = (byte) (EETraits.getWordSize() / EETraits.getAddrInc());
                    }

                    // Placed after the word-width rule so that SEE-family and HCS-subfamily parts
                    // end with 1 byte per address whatever their word width.
                    if ((FamilyName == FamilyType.SEE) || (PicSubFamily == FamilyDefinitions.SubFamily.HCS)) {
                        MemoryData[PM3DataInterface.MemTypes.PM3_EE.ordinal()].bytesPerAddr = 1;
                    }

                    int Size = (int) ((MemoryData[PM3DataInterface.MemTypes.PM3_EE.ordinal()].EndAddress + 1)
                            - MemoryData[PM3DataInterface.MemTypes.PM3_EE.ordinal()].StartAddress);
                    Size *= MemoryData[PM3DataInterface.MemTypes.PM3_EE.ordinal()].bytesPerAddr;
                    // The same 1 MiB test as for program memory, reported through HasBigEEData.
                    if (Size > (1024 * 1024)) {
                        BigEEDataDevice = true;
                    }
                    HasFlashMem = true;
                    MemoryData[PM3DataInterface.MemTypes.PM3_EE.ordinal()].MemSelected4Pgm = true;
                    MemoryData[PM3DataInterface.MemTypes.PM3_EE.ordinal()].HasMem = true;
                }
                // Flash data reuses the EE slot and replaces the range and bytesPerAddr that the
                // EEPROM block stored. It does not set HasFlashMem and does not test for a big
                // size.
                if (pic.hasFlashData() && (FlashTraits != null)) {
                    Pair<Long,Long> range = pic.getFlashDataRange();

                    MemoryData[PM3DataInterface.MemTypes.PM3_EE.ordinal()].StartAddress = range.first;
                    MemoryData[PM3DataInterface.MemTypes.PM3_EE.ordinal()].EndAddress = range.second - 1;
                    if(FlashTraits.getWordSize() == 1){
                        MemoryData[PM3DataInterface.MemTypes.PM3_EE.ordinal()].bytesPerAddr = 2;
                    } else {
                        MemoryData[PM3DataInterface.MemTypes.PM3_EE.ordinal()].bytesPerAddr = (byte) (FlashTraits.getWordSize() / FlashTraits.getAddrInc());
                    }
                    int Size = (int) ((MemoryData[PM3DataInterface.MemTypes.PM3_EE.ordinal()].EndAddress + 1)
                            - MemoryData[PM3DataInterface.MemTypes.PM3_EE.ordinal()].StartAddress);
                    Size *= MemoryData[PM3DataInterface.MemTypes.PM3_EE.ordinal()].bytesPerAddr;
                    MemoryData[PM3DataInterface.MemTypes.PM3_EE.ordinal()].MemSelected4Pgm = true;
                    MemoryData[PM3DataInterface.MemTypes.PM3_EE.ordinal()].HasMem = true;
                }
                // Data flash from the main memory partition also writes the EE slot. Unlike the
                // other EE sources, it publishes the byte size and start address as DDS memory
                // descriptor 1. It marks the slot present, but leaves MemSelected4Pgm as an
                // earlier block set it.
                xMemoryPartition xmp = pic.getMainPartition();
                if (xmp != null && xmp.hasDataFlashSpace() && (DataFlashTraits != null)) {
                    Pair<Long,Long> range = xmp.getDataFlashSpaceRange();

                    MemoryData[PM3DataInterface.MemTypes.PM3_EE.ordinal()].StartAddress = range.first;
                    MemoryData[PM3DataInterface.MemTypes.PM3_EE.ordinal()].EndAddress = range.second - 1;
                    MemoryData[PM3DataInterface.MemTypes.PM3_EE.ordinal()].bytesPerAddr = (byte) (DataFlashTraits.getWordSize() / DataFlashTraits.getAddrInc());

                    int Size = (int) ((MemoryData[PM3DataInterface.MemTypes.PM3_EE.ordinal()].EndAddress + 1)
                            - MemoryData[PM3DataInterface.MemTypes.PM3_EE.ordinal()].StartAddress);
                    Size *= MemoryData[PM3DataInterface.MemTypes.PM3_EE.ordinal()].bytesPerAddr;
                    DDSInfo.SetMemDescSize(1, Size);
                    // The int cast keeps the low 32 bits, so a start above 0x7FFFFFFF reaches the
                    // DDS as a negative int.
                    DDSInfo.SetMemDescAddr(1, (int) MemoryData[PM3DataInterface.MemTypes.PM3_EE.ordinal()].StartAddress);
                    HasFlashMem = true;
                    MemoryData[PM3DataInterface.MemTypes.PM3_EE.ordinal()].HasMem = true;
                }
                // User OTP memory takes priority. The else-if means that only one of the two
                // sources fills the USERID slot.
                if (xmp != null && xmp.hasUserOTP()) {
                    Pair<Long,Long> range = xmp.getUserOTPRange();

                    MemoryData[PM3DataInterface.MemTypes.PM3_USERID.ordinal()].StartAddress = range.first;
                    MemoryData[PM3DataInterface.MemTypes.PM3_USERID.ordinal()].EndAddress = range.second - 1;
                    MemoryData[PM3DataInterface.MemTypes.PM3_USERID.ordinal()].bytesPerAddr = (byte) (UserIDTraits.getWordSize() / UserIDTraits.getAddrInc());

                    int Size = (int) ((MemoryData[PM3DataInterface.MemTypes.PM3_USERID.ordinal()].EndAddress + 1)
                            - MemoryData[PM3DataInterface.MemTypes.PM3_USERID.ordinal()].StartAddress);
                    Size *= MemoryData[PM3DataInterface.MemTypes.PM3_USERID.ordinal()].bytesPerAddr;

                    MemoryData[PM3DataInterface.MemTypes.PM3_USERID.ordinal()].MemSelected4Pgm = true;
                    MemoryData[PM3DataInterface.MemTypes.PM3_USERID.ordinal()].HasMem = true;
                } else if (pic.hasUserID() && (UserIDTraits != null)) {
                    Pair<Long,Long> range = pic.getUserIDRange();

                    MemoryData[PM3DataInterface.MemTypes.PM3_USERID.ordinal()].StartAddress = range.first;
                    MemoryData[PM3DataInterface.MemTypes.PM3_USERID.ordinal()].EndAddress = range.second - 1;
                    MemoryData[PM3DataInterface.MemTypes.PM3_USERID.ordinal()].bytesPerAddr = (byte) (UserIDTraits.getWordSize() / UserIDTraits.getAddrInc());

                    int Size = (int) ((MemoryData[PM3DataInterface.MemTypes.PM3_USERID.ordinal()].EndAddress + 1)
                            - MemoryData[PM3DataInterface.MemTypes.PM3_USERID.ordinal()].StartAddress);
                    Size *= MemoryData[PM3DataInterface.MemTypes.PM3_USERID.ordinal()].bytesPerAddr;

                    MemoryData[PM3DataInterface.MemTypes.PM3_USERID.ordinal()].MemSelected4Pgm = true;
                    MemoryData[PM3DataInterface.MemTypes.PM3_USERID.ordinal()].HasMem = true;
                }
                // Calibration memory is adopted only when it starts at or below the program end,
                // so this block depends on the program block having run. CalMemEndAddr keeps its
                // inclusive end.
                if (pic.hasCalibrationMemory() && (CalTraits != null)) {
                    Pair<Long,Long> range = pic.getCalibrationRange();

                    if (range.first <= MemoryData[PM3DataInterface.MemTypes.PM3_PGM.ordinal()].EndAddress) {
                        HasCalMem = true;
                        MemoryData[PM3DataInterface.MemTypes.PM3_CAL.ordinal()].StartAddress = range.first;
                        MemoryData[PM3DataInterface.MemTypes.PM3_CAL.ordinal()].EndAddress = range.second - 1;
                        MemoryData[PM3DataInterface.MemTypes.PM3_CAL.ordinal()].bytesPerAddr = (byte) (CalTraits.getWordSize() / CalTraits.getAddrInc());

                        int Size = (int) ((MemoryData[PM3DataInterface.MemTypes.PM3_CAL.ordinal()].EndAddress + 1)
                                - MemoryData[PM3DataInterface.MemTypes.PM3_CAL.ordinal()].StartAddress);
                        Size *= MemoryData[PM3DataInterface.MemTypes.PM3_CAL.ordinal()].bytesPerAddr;

                        MemoryData[PM3DataInterface.MemTypes.PM3_CAL.ordinal()].MemSelected4Pgm = true;
                        MemoryData[PM3DataInterface.MemTypes.PM3_CAL.ordinal()].HasMem = true;
                        CalMemEndAddr = range.second - 1;
                    }
                }
                // The boot-config slot copies bytesPerAddr and BlankValue from the program slot,
                // so it depends on the program block above. It has no traits of its own.
                if (pic.hasBootConfig()) {
                    Pair<Long, Long> range = pic.getBootConfigRange();

                        MemoryData[PM3DataInterface.MemTypes.PM3_BTCFG.ordinal()].StartAddress = range.first;
                        MemoryData[PM3DataInterface.MemTypes.PM3_BTCFG.ordinal()].EndAddress = range.second - 1;
                        MemoryData[PM3DataInterface.MemTypes.PM3_BTCFG.ordinal()].bytesPerAddr = MemoryData[PM3DataInterface.MemTypes.PM3_PGM.ordinal()].bytesPerAddr;
                        MemoryData[PM3DataInterface.MemTypes.PM3_BTCFG.ordinal()].BlankValue = MemoryData[PM3DataInterface.MemTypes.PM3_PGM.ordinal()].BlankValue;

                        int Size = (int) ((MemoryData[PM3DataInterface.MemTypes.PM3_BTCFG.ordinal()].EndAddress + 1)
                                - MemoryData[PM3DataInterface.MemTypes.PM3_BTCFG.ordinal()].StartAddress);
                        Size *= MemoryData[PM3DataInterface.MemTypes.PM3_BTCFG.ordinal()].bytesPerAddr;

                        MemoryData[PM3DataInterface.MemTypes.PM3_BTCFG.ordinal()].MemSelected4Pgm = true;
                        MemoryData[PM3DataInterface.MemTypes.PM3_BTCFG.ordinal()].HasMem = true;

                }
                // PIC32MZ parts take their boot and configuration regions from named regions in
                // the helper, and the PM3_CFG slot is not filled from a DCR range for them.
                if (pic.getSubFamily() == FamilyDefinitions.SubFamily.PIC32MZ) {
                    GetPIC32MZBootAndConfigData(pic, CFGTraits);
                } else if (pic.hasDCR() && (CFGTraits != null)) {
                    Pair<Long,Long> range = pic.getDCRRange();

                    MemoryData[PM3DataInterface.MemTypes.PM3_CFG.ordinal()].StartAddress = range.first;
                    MemoryData[PM3DataInterface.MemTypes.PM3_CFG.ordinal()].EndAddress = range.second - 1;
                    // Configuration words get their own bytes-per-address and address increment
                    // from the config-fuse traits.
                    MemoryData[PM3DataInterface.MemTypes.PM3_CFG.ordinal()].bytesPerAddr = (byte) (CFGTraits.getWordSize() / CFGTraits.getAddrInc());
                    MemoryData[PM3DataInterface.MemTypes.PM3_CFG.ordinal()].AddrInc = (int) CFGTraits.getAddrInc();

                    int Size = (int) ((MemoryData[PM3DataInterface.MemTypes.PM3_CFG.ordinal()].EndAddress + 1)
                            - MemoryData[PM3DataInterface.MemTypes.PM3_CFG.ordinal()].StartAddress);
                    Size *= MemoryData[PM3DataInterface.MemTypes.PM3_CFG.ordinal()].bytesPerAddr;

                    MemoryData[PM3DataInterface.MemTypes.PM3_CFG.ordinal()].MemSelected4Pgm = true;
                    MemoryData[PM3DataInterface.MemTypes.PM3_CFG.ordinal()].HasMem = true;
                }
                if (pic.hasTestMemory() && (TestTraits != null)) {
                    Pair<Long,Long> range = pic.getTestRange();

                    MemoryData[PM3DataInterface.MemTypes.PM3_TEST.ordinal()].StartAddress = range.first;
                    MemoryData[PM3DataInterface.MemTypes.PM3_TEST.ordinal()].EndAddress = range.second - 1;
                    MemoryData[PM3DataInterface.MemTypes.PM3_TEST.ordinal()].bytesPerAddr = (byte) (TestTraits.getWordSize() / TestTraits.getAddrInc());

                    int Size = (int) ((MemoryData[PM3DataInterface.MemTypes.PM3_TEST.ordinal()].EndAddress + 1)
                            - MemoryData[PM3DataInterface.MemTypes.PM3_TEST.ordinal()].StartAddress);
                    Size *= MemoryData[PM3DataInterface.MemTypes.PM3_TEST.ordinal()].bytesPerAddr;

                    MemoryData[PM3DataInterface.MemTypes.PM3_TEST.ordinal()].MemSelected4Pgm = true;
                    MemoryData[PM3DataInterface.MemTypes.PM3_TEST.ordinal()].HasMem = true;
                }
                // Only the word width is recorded for file registers and NMMR. These slots get no
                // address range, so HasMem reports them absent.
                if (pic.hasGPR() && (GPRTraits != null)) {
                    MemoryData[PM3DataInterface.MemTypes.PM3_FILE.ordinal()].bytesPerWord = (byte)GPRTraits.getWordSize();
                }
                if (pic.hasNMMR() && (NMMRTraits != null)) {
                    MemoryData[PM3DataInterface.MemTypes.PM3_NMMR.ordinal()].bytesPerWord = (byte)NMMRTraits.getWordSize();
                }
                // Only the start of the emulation registers is kept. The slot's end stays 0.
                if (pic.hasEmulationRegs()) {
                    Pair<Long,Long> range = pic.getEmulationRegsRange();

                    MemoryData[PM3DataInterface.MemTypes.PM3_EMUL.ordinal()].StartAddress = range.first;
                }
                for (Map.Entry<Long,Node> entry : pic.getAddrOntoShadowSFR().entrySet()) {
                    Node item = entry.getValue();
                    int BytesPerAddr = MemoryData[PM3DataInterface.MemTypes.PM3_FILE.ordinal()].bytesPerAddr;
                    int BytesPerWord = MemoryData[PM3DataInterface.MemTypes.PM3_FILE.ordinal()].bytesPerWord;

                    long Id = entry.getKey();
                    Register Reg = new Register(item);

                    long Addr = Reg.getVisibilityAddr();
                    long Mask = Reg.getVisibilityMask();
                    long Value = Reg.getVisibilityValue();

                }
                // The DeviceIDSector under PhysicalSpace supplies the device-ID address, mask and
                // value to the DDS. The mask is read from _mask when that attribute exists and
                // from mask otherwise. Each value drops its two-character prefix, is parsed as hex
                // and is narrowed to int.
                String Val = GetNodeAttributeText("/PIC/PhysicalSpace/DeviceIDSector/",
                        "edc:beginaddr", pic);
                if (Val != null) {
                    DDSInfo.SetDevIdAddress((int) Long.parseLong(Val.substring(2), 16));
                }
                Val = GetNodeAttributeText("/PIC/PhysicalSpace/DeviceIDSector/",
                        "edc:_mask", pic);
                if (Val != null) {
                    DDSInfo.SetDevIdMask((int) Long.parseLong(Val.substring(2), 16));
                } else {
                    Val = GetNodeAttributeText("/PIC/PhysicalSpace/DeviceIDSector/",
                            "edc:mask", pic);
                    if (Val != null) {
                        DDSInfo.SetDevIdMask((int) Long.parseLong(Val.substring(2), 16));
                    }
                }
                Val = GetNodeAttributeText("/PIC/PhysicalSpace/DeviceIDSector/",
                        "edc:value", pic);
                if (Val != null) {
                    DDSInfo.SetDevIDValue((int) Long.parseLong(Val.substring(2), 16));
                }
                // Map device ID values onto revision lists
                node2 = pic.walk(pic.getDoc(), "/PIC/PhysicalSpace/DeviceIDSector/");
                if (node2 != null) {
                    NodeList nodes = node2.getChildNodes();
                    if (nodes != null) {
                        XMLHelpers xmh = new XMLHelpers();
                        for (int i = 0; i < nodes.getLength(); i++) {
                            node2 = nodes.item(i);
                            // Each DEVIDToRevID child with both a revlist and a value adds an
                            // IdRevisions entry keyed by that value. The value may be hex with or
                            // without a 0x prefix. A later child with the same value replaces the
                            // earlier list, and a value that fails to parse is skipped without
                            // error.
                            if (node2.getNodeName().equals("edc:DEVIDToRevID")) {
                                String RevList, Value;
                                RevList = xmh.GetNodeAttributeText(node2, "edc:revlist");
                                if (RevList != null) {
                                    Value = xmh.GetNodeAttributeText(node2, "edc:value");
                                    if (Value != null) {
                                        try {
                                            long tempL;
                                            if (Value.startsWith("0x")) {
                                                tempL = Long.parseLong(Value.substring(2), 16);
                                            } else {
                                                tempL = Long.parseLong(Value, 16);
                                            }
                                            IdRevisions.put(tempL, RevList);
                                        } catch (Exception Ex) {

                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // HasRevisionId becomes true when a RevisionIDSector with a begin address exists.
                // It is never cleared here.
                Val = GetNodeAttributeText("/PIC/ProgramSpace/RevisionIDSector/",
                        "edc:beginaddr", pic);
                if (Val != null) {
                    HasRevisionId = true;
                }
                // The ProgramSpace DeviceIDSector is read after the PhysicalSpace one, so when
                // both carry an attribute these values replace the earlier ones in the DDS. Here
                // only the mask attribute is tried, not _mask.
                Val = GetNodeAttributeText("/PIC/ProgramSpace/DeviceIDSector/",
                        "edc:beginaddr", pic);
                if (Val != null) {
                    DDSInfo.SetDevIdAddress((int) Long.parseLong(Val.substring(2), 16));
                }
                Val = GetNodeAttributeText("/PIC/ProgramSpace/DeviceIDSector/",
                        "edc:mask", pic);
                if (Val != null) {
                    DDSInfo.SetDevIdMask((int) Long.parseLong(Val.substring(2), 16));
                }
                Val = GetNodeAttributeText("/PIC/ProgramSpace/DeviceIDSector/",
                        "edc:value", pic);
                if (Val != null) {
                    DDSInfo.SetDevIDValue((int) Long.parseLong(Val.substring(2), 16));
                }
                node2 = pic.walk(pic.getDoc(), "/PIC/ProgramSpace/DeviceIDSector/");
                if (node2 != null) {
                    NodeList nodes = node2.getChildNodes();
                    if (nodes != null) {
                        XMLHelpers xmh = new XMLHelpers();
                        for (int i = 0; i < nodes.getLength(); i++) {
                            // Collects up to 8 DEVIDToRev values in document order and stops
                            // scanning once 8 are stored. The DDS receives the array only when at
                            // least one was found, and unused entries stay 0. Each value is parsed
                            // as hex from index 2, so it must carry a two-character prefix.
                            if (x < 8) {
                                node2 = nodes.item(i);
                                if (node2.getNodeName().equals("edc:DEVIDToRev")) {
                                    String  Value = xmh.GetNodeAttributeText(node2, "edc:value");
                                    if (Value != null) {
                                        VersionIds[x++] = Integer.parseInt(Value.substring(2), 16);
                                    }
                                }
                            } else {
                                break;
                            }
                        }
                        if (x > 0) {
                            DDSInfo.SetDevIdVersionIds(VersionIds);
                        }
                    }
                }
            }
            catch(Exception Ex){
                // Any failure above ends device loading here, including a null traits object or an
                // unparsable hex string. Fields already set before the failure keep their new
                // values.
                throw new PM3Exceptions();
            }


        }
    }
    /**
     * Finds the newest firmware bundle. It lists documents in the tool jar whose names match the
     * FW_PREFIX pattern, keeps the firmware files, picks the highest version, reads that bundle's
     * component list and records its version. It does nothing when PM3Directory is null, and
     * throws PM3Exceptions when the search returns null.
     */
    protected  void GetPCInfo() throws PM3Exceptions{
        String[] Files;
        MPLABDocumentLocator mdl = new MPLABDocumentLocator();
        mdl.setJar( ToolJarFile );
        if ( PM3Directory != null ){
            // The pattern is FW_PREFIX followed by any text, so every document whose name starts
            // with "pm3" is a candidate before filtering.
            mdl.setFileRegularExpression(FW_PREFIX + ".*");
            ArrayList<String> tempArray = mdl.findDocs();
            // findDocs gives null when the tool jar holds no firmware file: no data without them.
            if (tempArray == null) {
                throw new PM3Exceptions();
            }
            Files = new String[tempArray.size()];
            tempArray.toArray(Files);
            Files = PM3UsefulFunctions.GetFWFilesFromPaths(Files);
            if(Files != null){
                // The version digits start right after the prefix, so FW_PREFIX.length() tells
                // GetLatestFile and GetFileVersion where to read them.
                LatestFirmwareFile = GetLatestFile(Files, FW_PREFIX.length());
                // Passing true reads the component list from inside the tool jar, which sets
                // LatestOSFile, LatestBIOSFile, LatestDBFile, LatestPWMFile, LatestFPGAFile and
                // LatestDUGFile.
                GetFWDownloadFiles(LatestFirmwareFile, true);
                LatestFirmwareVersion = GetFileVersion(LatestFirmwareFile, FW_PREFIX.length());
            }

            // Filters the firmware file list from above once more. When that gives a non-null
            // result, PM3USBFile is set to PM3Directory joined with the fixed name in
            // PM3USB_PREFIX.
            Files = PM3UsefulFunctions.GetFilesFromPaths(Files);
            if(Files != null){
                PM3USBFile = PM3Directory + "/" + PM3USB_PREFIX;
            }

        }

    }
    /**
     * Stores the family object, then loads device data before firmware data. A PM3Exceptions from
     * GetDeviceInfo stops Init before GetPCInfo runs.
     */
    public void Init(PM3FamilyBaseInterface Family) throws PM3Exceptions  {
        PM3Family = Family;
        GetDeviceInfo();

        GetPCInfo();
    }
    /**
     * Fills the PIC32MZ boot-flash, boot-alias and boot-configuration slots from the device's
     * named regions, and publishes each slot's start and byte size to DDS descriptors 3 and 9 to
     * 16. Each recognized region reads edc:beginaddr and edc:endaddr and treats the end as
     * exclusive. Boot-flash and alias slots copy bytesPerAddr and BlankValue from the program
     * slot, so the program block in GetDeviceInfo must run first. Configuration slots take theirs
     * from CFGTraits.
     */
    protected void GetPIC32MZBootAndConfigData(xPIC pic, xMemTraits.WordTraits CFGTraits) throws PM3Exceptions, ParserConfigurationException{
        Node MZNode;
        // Long.MAX_VALUE marks "not parsed yet". Every recognized region overwrites both values,
        // so the check after the loop throws only when no recognized region id appeared.
        long MZStart = Long.MAX_VALUE;
        long MZEnd = Long.MAX_VALUE;
        Pair<Long, Long> MZRange = null;

        String MZAttr;

        XMLHelpers xmh = new XMLHelpers();

        for (Map.Entry<String,Node>entry : pic.getIDOntoRegion().entrySet()) {
            // get Region ids
            String regionid = entry.getKey();
            // The lower boot alias is parsed only into MZStart and MZEnd, which satisfies the
            // final check, but it fills no slot.
            if (regionid.equals("lowerbootalias")) {
                MZNode = entry.getValue();
                MZAttr = xmh.GetNodeAttributeText(MZNode, "edc:beginaddr");
                if (MZAttr.contains("0x")) {

                    // Text containing 0x is parsed as hex after dropping its first two characters.
                    // Any other text is read as decimal, so "0x1000" gives 4096 and "1000" gives
                    // 1000.
                    MZStart = Long.parseLong(MZAttr.substring(2), 16);
                } else {
                    MZStart = Long.parseLong(MZAttr);
                }
                MZAttr = xmh.GetNodeAttributeText(MZNode, "edc:endaddr");
                if (MZAttr.contains("0x")) {

                    MZEnd = Long.parseLong(MZAttr.substring(2), 16);
                } else {
                    MZEnd = Long.parseLong(MZAttr);
                }
            }
            else if (regionid.equals("upperbootalias")) {
                MZNode = entry.getValue();
                MZAttr = xmh.GetNodeAttributeText(MZNode, "edc:beginaddr");
                if (MZAttr.contains("0x")) {

                    MZStart = Long.parseLong(MZAttr.substring(2), 16);
                } else {
                    MZStart = Long.parseLong(MZAttr);
                }
                MemoryData[PM3DataInterface.MemTypes.PM3_UPPERBOOT_ALIAS.ordinal()].StartAddress = MZStart;
                MZAttr = xmh.GetNodeAttributeText(MZNode, "edc:endaddr");
                if (MZAttr.contains("0x")) {

                    MZEnd = Long.parseLong(MZAttr.substring(2), 16);
                } else {
                    MZEnd = Long.parseLong(MZAttr);
                }
                // The exclusive end from the document becomes inclusive here, and the next line
                // then replaces it with the fixed address.
                MemoryData[PM3DataInterface.MemTypes.PM3_UPPERBOOT_ALIAS.ordinal()].EndAddress = MZEnd - 1;
                // The parsed end address is overridden with a fixed one
                MemoryData[PM3DataInterface.MemTypes.PM3_UPPERBOOT_ALIAS.ordinal()].EndAddress = 0x1FC2FEFF;
                // The upper boot alias is DDS descriptor 9. The start is narrowed to int, which
                // keeps its low 32 bits.
                DDSInfo.SetMemDescAddr(9, (int)MemoryData[PM3DataInterface.MemTypes.PM3_UPPERBOOT_ALIAS.ordinal()].StartAddress);
                MemoryData[PM3DataInterface.MemTypes.PM3_UPPERBOOT_ALIAS.ordinal()].bytesPerAddr = MemoryData[PM3DataInterface.MemTypes.PM3_PGM.ordinal()].bytesPerAddr;
                MemoryData[PM3DataInterface.MemTypes.PM3_UPPERBOOT_ALIAS.ordinal()].BlankValue = MemoryData[PM3DataInterface.MemTypes.PM3_PGM.ordinal()].BlankValue;

                // Example: StartAddress 0x1000, EndAddress 0x1FFF and bytesPerAddr 1 give 4096
                // bytes for descriptor 9.
                int Size = (int) ((MemoryData[PM3DataInterface.MemTypes.PM3_UPPERBOOT_ALIAS.ordinal()].EndAddress + 1)
                        - MemoryData[PM3DataInterface.MemTypes.PM3_UPPERBOOT_ALIAS.ordinal()].StartAddress);
                Size *= MemoryData[PM3DataInterface.MemTypes.PM3_UPPERBOOT_ALIAS.ordinal()].bytesPerAddr;
                DDSInfo.SetMemDescSize(9, Size);
                MemoryData[PM3DataInterface.MemTypes.PM3_UPPERBOOT_ALIAS.ordinal()].MemSelected4Pgm = true;
                MemoryData[PM3DataInterface.MemTypes.PM3_UPPERBOOT_ALIAS.ordinal()].HasMem = true;
            }
            else if (regionid.equals("boot1")) {
                // Boot flash 1 is published as DDS descriptor 10 and boot flash 2 as descriptor
                // 11. Both are marked present and selected for programming.
                MZNode = entry.getValue();
                MZAttr = xmh.GetNodeAttributeText(MZNode, "edc:beginaddr");
                if (MZAttr.contains("0x")) {

                    MZStart = Long.parseLong(MZAttr.substring(2), 16);
                } else {
                    MZStart = Long.parseLong(MZAttr);
                }
                MemoryData[PM3DataInterface.MemTypes.PM3_BOOTFLASH1.ordinal()].StartAddress = MZStart;
                MZAttr = xmh.GetNodeAttributeText(MZNode, "edc:endaddr");
                if (MZAttr.contains("0x")) {

                    MZEnd = Long.parseLong(MZAttr.substring(2), 16);
                } else {
                    MZEnd = Long.parseLong(MZAttr);
                }
                MemoryData[PM3DataInterface.MemTypes.PM3_BOOTFLASH1.ordinal()].EndAddress = MZEnd - 1;

                DDSInfo.SetMemDescAddr(10, (int)MemoryData[PM3DataInterface.MemTypes.PM3_BOOTFLASH1.ordinal()].StartAddress);
                MemoryData[PM3DataInterface.MemTypes.PM3_BOOTFLASH1.ordinal()].bytesPerAddr = MemoryData[PM3DataInterface.MemTypes.PM3_PGM.ordinal()].bytesPerAddr;
                MemoryData[PM3DataInterface.MemTypes.PM3_BOOTFLASH1.ordinal()].BlankValue = MemoryData[PM3DataInterface.MemTypes.PM3_PGM.ordinal()].BlankValue;

                int Size = (int) ((MemoryData[PM3DataInterface.MemTypes.PM3_BOOTFLASH1.ordinal()].EndAddress + 1)
                        - MemoryData[PM3DataInterface.MemTypes.PM3_BOOTFLASH1.ordinal()].StartAddress);
                Size *= MemoryData[PM3DataInterface.MemTypes.PM3_BOOTFLASH1.ordinal()].bytesPerAddr;
                DDSInfo.SetMemDescSize(10, Size);
                // Add Boot1 to Program List
                MemoryData[PM3DataInterface.MemTypes.PM3_BOOTFLASH1.ordinal()].MemSelected4Pgm = true;
                MemoryData[PM3DataInterface.MemTypes.PM3_BOOTFLASH1.ordinal()].HasMem = true;
            }
            else if (regionid.equals("boot2")) {
                MZNode = entry.getValue();
                MZAttr = xmh.GetNodeAttributeText(MZNode, "edc:beginaddr");
                if (MZAttr.contains("0x")) {

                    MZStart = Long.parseLong(MZAttr.substring(2), 16);
                } else {
                    MZStart = Long.parseLong(MZAttr);
                }
                MemoryData[PM3DataInterface.MemTypes.PM3_BOOTFLASH2.ordinal()].StartAddress = MZStart;
                MZAttr = xmh.GetNodeAttributeText(MZNode, "edc:endaddr");
                if (MZAttr.contains("0x")) {

                    MZEnd = Long.parseLong(MZAttr.substring(2), 16);
                } else {
                    MZEnd = Long.parseLong(MZAttr);
                }
                MemoryData[PM3DataInterface.MemTypes.PM3_BOOTFLASH2.ordinal()].EndAddress = MZEnd - 1;

                DDSInfo.SetMemDescAddr(11, (int)MemoryData[PM3DataInterface.MemTypes.PM3_BOOTFLASH2.ordinal()].StartAddress);
                MemoryData[PM3DataInterface.MemTypes.PM3_BOOTFLASH2.ordinal()].bytesPerAddr = MemoryData[PM3DataInterface.MemTypes.PM3_PGM.ordinal()].bytesPerAddr;
                MemoryData[PM3DataInterface.MemTypes.PM3_BOOTFLASH2.ordinal()].BlankValue = MemoryData[PM3DataInterface.MemTypes.PM3_PGM.ordinal()].BlankValue;

                int Size = (int) ((MemoryData[PM3DataInterface.MemTypes.PM3_BOOTFLASH2.ordinal()].EndAddress + 1)
                        - MemoryData[PM3DataInterface.MemTypes.PM3_BOOTFLASH2.ordinal()].StartAddress);
                Size *= MemoryData[PM3DataInterface.MemTypes.PM3_BOOTFLASH2.ordinal()].bytesPerAddr;
                DDSInfo.SetMemDescSize(11, Size);
                // BootFlash2 to Pgm Mem List
                MemoryData[PM3DataInterface.MemTypes.PM3_BOOTFLASH2.ordinal()].MemSelected4Pgm = true;
                MemoryData[PM3DataInterface.MemTypes.PM3_BOOTFLASH2.ordinal()].HasMem = true;
            }
            else if (regionid.equals("lowerbootaliasconfig")) {
                MZNode = entry.getValue();
                MZAttr = xmh.GetNodeAttributeText(MZNode, "edc:beginaddr");
                if (MZAttr.contains("0x")) {

                    MZStart = Long.parseLong(MZAttr.substring(2), 16);
                } else {
                    MZStart = Long.parseLong(MZAttr);
                }
                MZAttr = xmh.GetNodeAttributeText(MZNode, "edc:endaddr");
                if (MZAttr.contains("0x")) {

                    MZEnd = Long.parseLong(MZAttr.substring(2), 16);
                } else {
                    MZEnd = Long.parseLong(MZAttr);
                }
                MZRange = new Pair<Long, Long>(MZStart, MZEnd);

                MemoryData[PM3DataInterface.MemTypes.PM3_LOWERBOOT_CFG.ordinal()].StartAddress = MZRange.first;
                // (int)(long) unboxes the Long and then narrows it to 32 bits, so an address above
                // 0x7FFFFFFF is passed as a negative int with the same low 32 bits. This slot is
                // DDS descriptor 3.
                DDSInfo.SetMemDescAddr(3, (int) (long) MZRange.first);
                MemoryData[PM3DataInterface.MemTypes.PM3_LOWERBOOT_CFG.ordinal()].EndAddress = MZRange.second - 1;
                // Configuration regions use the config-fuse traits rather than the program slot
                // for bytes per address and address increment.
                MemoryData[PM3DataInterface.MemTypes.PM3_LOWERBOOT_CFG.ordinal()].bytesPerAddr = (byte) (CFGTraits.getWordSize() / CFGTraits.getAddrInc());
                MemoryData[PM3DataInterface.MemTypes.PM3_LOWERBOOT_CFG.ordinal()].AddrInc = (int) CFGTraits.getAddrInc();

                int Size = (int) ((MemoryData[PM3DataInterface.MemTypes.PM3_LOWERBOOT_CFG.ordinal()].EndAddress + 1)
                        - MemoryData[PM3DataInterface.MemTypes.PM3_CFG.ordinal()].StartAddress);
                Size *= MemoryData[PM3DataInterface.MemTypes.PM3_CFG.ordinal()].bytesPerAddr;
                DDSInfo.SetMemDescSize(3, Size);

                MemoryData[PM3DataInterface.MemTypes.PM3_LOWERBOOT_CFG.ordinal()].MemSelected4Pgm = true;
                MemoryData[PM3DataInterface.MemTypes.PM3_LOWERBOOT_CFG.ordinal()].HasMem = true;
            }
            else if (regionid.equals("lowerbootaliasaltconfig")) {
                MZNode = entry.getValue();
                MZAttr = xmh.GetNodeAttributeText(MZNode, "edc:beginaddr");
                if (MZAttr.contains("0x")) {

                    MZStart = Long.parseLong(MZAttr.substring(2), 16);
                } else {
                    MZStart = Long.parseLong(MZAttr);
                }
                MZAttr = xmh.GetNodeAttributeText(MZNode, "edc:endaddr");
                if (MZAttr.contains("0x")) {

                    MZEnd = Long.parseLong(MZAttr.substring(2), 16);
                } else {
                    MZEnd = Long.parseLong(MZAttr);
                }
                MZRange = new Pair<Long, Long>(MZStart, MZEnd);

                // The alternate lower boot configuration is DDS descriptor 12.
                MemoryData[PM3DataInterface.MemTypes.PM3_LOWERBOOT_CFG_ALT.ordinal()].StartAddress = MZRange.first;
                DDSInfo.SetMemDescAddr(12, (int) (long) MZRange.first);
                MemoryData[PM3DataInterface.MemTypes.PM3_LOWERBOOT_CFG_ALT.ordinal()].EndAddress = MZRange.second - 1;
                MemoryData[PM3DataInterface.MemTypes.PM3_LOWERBOOT_CFG_ALT.ordinal()].bytesPerAddr = (byte) (CFGTraits.getWordSize() / CFGTraits.getAddrInc());
                MemoryData[PM3DataInterface.MemTypes.PM3_LOWERBOOT_CFG_ALT.ordinal()].AddrInc = (int) CFGTraits.getAddrInc();

                int Size = (int) ((MemoryData[PM3DataInterface.MemTypes.PM3_LOWERBOOT_CFG_ALT.ordinal()].EndAddress + 1)
                        - MemoryData[PM3DataInterface.MemTypes.PM3_LOWERBOOT_CFG_ALT.ordinal()].StartAddress);
                Size *= MemoryData[PM3DataInterface.MemTypes.PM3_LOWERBOOT_CFG_ALT.ordinal()].bytesPerAddr;
                DDSInfo.SetMemDescSize(12, Size);

                MemoryData[PM3DataInterface.MemTypes.PM3_LOWERBOOT_CFG_ALT.ordinal()].MemSelected4Pgm = true;
                MemoryData[PM3DataInterface.MemTypes.PM3_LOWERBOOT_CFG_ALT.ordinal()].HasMem = true;
            }
            else if (regionid.equals("boot1config")) {
                MZNode = entry.getValue();
                MZAttr = xmh.GetNodeAttributeText(MZNode, "edc:beginaddr");
                if (MZAttr.contains("0x")) {

                    MZStart = Long.parseLong(MZAttr.substring(2), 16);
                } else {
                    MZStart = Long.parseLong(MZAttr);
                }
                MZAttr = xmh.GetNodeAttributeText(MZNode, "edc:endaddr");
                if (MZAttr.contains("0x")) {

                    MZEnd = Long.parseLong(MZAttr.substring(2), 16);
                } else {
                    MZEnd = Long.parseLong(MZAttr);
                }
                MZRange = new Pair<Long, Long>(MZStart, MZEnd);

                // Boot flash 1 configuration is DDS descriptor 13.
                MemoryData[PM3DataInterface.MemTypes.PM3_BOOTFLASH1_CFG.ordinal()].StartAddress = MZRange.first;
                DDSInfo.SetMemDescAddr(13, (int) (long) MZRange.first);
                MemoryData[PM3DataInterface.MemTypes.PM3_BOOTFLASH1_CFG.ordinal()].EndAddress = MZRange.second - 1;
                MemoryData[PM3DataInterface.MemTypes.PM3_BOOTFLASH1_CFG.ordinal()].bytesPerAddr = (byte) (CFGTraits.getWordSize() / CFGTraits.getAddrInc());
                MemoryData[PM3DataInterface.MemTypes.PM3_BOOTFLASH1_CFG.ordinal()].AddrInc = (int) CFGTraits.getAddrInc();

                int Size = (int) ((MemoryData[PM3DataInterface.MemTypes.PM3_BOOTFLASH1_CFG.ordinal()].EndAddress + 1)
                        - MemoryData[PM3DataInterface.MemTypes.PM3_BOOTFLASH1_CFG.ordinal()].StartAddress);
                Size *= MemoryData[PM3DataInterface.MemTypes.PM3_BOOTFLASH1_CFG.ordinal()].bytesPerAddr;
                DDSInfo.SetMemDescSize(13, Size);

                MemoryData[PM3DataInterface.MemTypes.PM3_BOOTFLASH1_CFG.ordinal()].MemSelected4Pgm = true;
                MemoryData[PM3DataInterface.MemTypes.PM3_BOOTFLASH1_CFG.ordinal()].HasMem = true;
            }
            else if (regionid.equals("altboot1config")) {
                MZNode = entry.getValue();
                MZAttr = xmh.GetNodeAttributeText(MZNode, "edc:beginaddr");
                if (MZAttr.contains("0x")) {

                    MZStart = Long.parseLong(MZAttr.substring(2), 16);
                } else {
                    MZStart = Long.parseLong(MZAttr);
                }
                MZAttr = xmh.GetNodeAttributeText(MZNode, "edc:endaddr");
                if (MZAttr.contains("0x")) {

                    MZEnd = Long.parseLong(MZAttr.substring(2), 16);
                } else {
                    MZEnd = Long.parseLong(MZAttr);
                }
                MZRange = new Pair<Long, Long>(MZStart, MZEnd);

                // The alternate boot flash 1 configuration is DDS descriptor 14.
                MemoryData[PM3DataInterface.MemTypes.PM3_BOOTFLASH1_CFG_ALT.ordinal()].StartAddress = MZRange.first;
                DDSInfo.SetMemDescAddr(14, (int) (long) MZRange.first);
                MemoryData[PM3DataInterface.MemTypes.PM3_BOOTFLASH1_CFG_ALT.ordinal()].EndAddress = MZRange.second - 1;
                MemoryData[PM3DataInterface.MemTypes.PM3_BOOTFLASH1_CFG_ALT.ordinal()].bytesPerAddr = (byte) (CFGTraits.getWordSize() / CFGTraits.getAddrInc());
                MemoryData[PM3DataInterface.MemTypes.PM3_BOOTFLASH1_CFG_ALT.ordinal()].AddrInc = (int) CFGTraits.getAddrInc();

                int Size = (int) ((MemoryData[PM3DataInterface.MemTypes.PM3_BOOTFLASH1_CFG_ALT.ordinal()].EndAddress + 1)
                        - MemoryData[PM3DataInterface.MemTypes.PM3_BOOTFLASH1_CFG_ALT.ordinal()].StartAddress);
                Size *= MemoryData[PM3DataInterface.MemTypes.PM3_BOOTFLASH1_CFG_ALT.ordinal()].bytesPerAddr;
                DDSInfo.SetMemDescSize(14, Size);

                MemoryData[PM3DataInterface.MemTypes.PM3_BOOTFLASH1_CFG_ALT.ordinal()].MemSelected4Pgm = true;
                MemoryData[PM3DataInterface.MemTypes.PM3_BOOTFLASH1_CFG_ALT.ordinal()].HasMem = true;
            }
            else if (regionid.equals("boot2config")) {
                MZNode = entry.getValue();
                MZAttr = xmh.GetNodeAttributeText(MZNode, "edc:beginaddr");
                if (MZAttr.contains("0x")) {

                    MZStart = Long.parseLong(MZAttr.substring(2), 16);
                } else {
                    MZStart = Long.parseLong(MZAttr);
                }
                MZAttr = xmh.GetNodeAttributeText(MZNode, "edc:endaddr");
                if (MZAttr.contains("0x")) {

                    MZEnd = Long.parseLong(MZAttr.substring(2), 16);
                } else {
                    MZEnd = Long.parseLong(MZAttr);
                }
                MZRange = new Pair<Long, Long>(MZStart, MZEnd);

                // Boot flash 2 configuration is DDS descriptor 15.
                MemoryData[PM3DataInterface.MemTypes.PM3_BOOTFLASH2_CFG.ordinal()].StartAddress = MZRange.first;
                DDSInfo.SetMemDescAddr(15, (int) (long) MZRange.first);
                MemoryData[PM3DataInterface.MemTypes.PM3_BOOTFLASH2_CFG.ordinal()].EndAddress = MZRange.second - 1;
                MemoryData[PM3DataInterface.MemTypes.PM3_BOOTFLASH2_CFG.ordinal()].bytesPerAddr = (byte) (CFGTraits.getWordSize() / CFGTraits.getAddrInc());
                MemoryData[PM3DataInterface.MemTypes.PM3_BOOTFLASH2_CFG.ordinal()].AddrInc = (int) CFGTraits.getAddrInc();

                int Size = (int) ((MemoryData[PM3DataInterface.MemTypes.PM3_BOOTFLASH2_CFG.ordinal()].EndAddress + 1)
                        - MemoryData[PM3DataInterface.MemTypes.PM3_BOOTFLASH2_CFG.ordinal()].StartAddress);
                Size *= MemoryData[PM3DataInterface.MemTypes.PM3_BOOTFLASH2_CFG.ordinal()].bytesPerAddr;
                DDSInfo.SetMemDescSize(15, Size);

                MemoryData[PM3DataInterface.MemTypes.PM3_BOOTFLASH2_CFG.ordinal()].MemSelected4Pgm = true;
                MemoryData[PM3DataInterface.MemTypes.PM3_BOOTFLASH2_CFG.ordinal()].HasMem = true;
            }
            else if (regionid.equals("altboot2config")) {
                MZNode = entry.getValue();
                MZAttr = xmh.GetNodeAttributeText(MZNode, "edc:beginaddr");
                if (MZAttr.contains("0x")) {

                    MZStart = Long.parseLong(MZAttr.substring(2), 16);
                } else {
                    MZStart = Long.parseLong(MZAttr);
                }
                MZAttr = xmh.GetNodeAttributeText(MZNode, "edc:endaddr");
                if (MZAttr.contains("0x")) {

                    MZEnd = Long.parseLong(MZAttr.substring(2), 16);
                } else {
                    MZEnd = Long.parseLong(MZAttr);
                }
                MZRange = new Pair<Long, Long>(MZStart, MZEnd);

                // The alternate boot flash 2 configuration is DDS descriptor 16.
                MemoryData[PM3DataInterface.MemTypes.PM3_BOOTFLASH2_CFG_ALT.ordinal()].StartAddress = MZRange.first;
                DDSInfo.SetMemDescAddr(16, (int) (long) MZRange.first);
                MemoryData[PM3DataInterface.MemTypes.PM3_BOOTFLASH2_CFG_ALT.ordinal()].EndAddress = MZRange.second - 1;
                MemoryData[PM3DataInterface.MemTypes.PM3_BOOTFLASH2_CFG_ALT.ordinal()].bytesPerAddr = (byte) (CFGTraits.getWordSize() / CFGTraits.getAddrInc());
                MemoryData[PM3DataInterface.MemTypes.PM3_BOOTFLASH2_CFG_ALT.ordinal()].AddrInc = (int) CFGTraits.getAddrInc();

                int Size = (int) ((MemoryData[PM3DataInterface.MemTypes.PM3_BOOTFLASH2_CFG_ALT.ordinal()].EndAddress + 1)
                        - MemoryData[PM3DataInterface.MemTypes.PM3_BOOTFLASH2_CFG_ALT.ordinal()].StartAddress);
                Size *= MemoryData[PM3DataInterface.MemTypes.PM3_BOOTFLASH2_CFG_ALT.ordinal()].bytesPerAddr;
                DDSInfo.SetMemDescSize(16, Size);

                MemoryData[PM3DataInterface.MemTypes.PM3_BOOTFLASH2_CFG_ALT.ordinal()].MemSelected4Pgm = true;
                MemoryData[PM3DataInterface.MemTypes.PM3_BOOTFLASH2_CFG_ALT.ordinal()].HasMem = true;
            }
        }
        // The message text comes from DataMessages under the MISSING_BOOT_CONFIG_PARAMETER key,
        // and the exception is raised with MAJOR type.
        if ((MZStart == Long.MAX_VALUE) || MZEnd == Long.MAX_VALUE) {
            throw new PM3Exceptions(DataMessages.GetString("MISSING_BOOT_CONFIG_PARAMETER"), PM3Exceptions.Type.MAJOR);
        }
    }

    /**
     * Picks the highest-versioned name from FileList. Each name must hold three two-digit hex
     * fields starting at VersionIndex. A name replaces the current best whenever
     * PM3UsefulFunctions.CompareVersions returns true for its triple against the best triple so
     * far. A name too short or holding non-hex digits throws from substring or parseInt.
     */
    protected String GetLatestFile(String[] FileList, int VersionIndex){
        String LatestFile = null;
        int[] Versions = new int[3];
        int[] LatestVersion = new int[3];
        String Temp;
        int Index = 0;

        for(int i = 0; i < FileList.length; i++){
            Index = VersionIndex;
            // Example: with VersionIndex 3, the name "pm3010A03" gives fields "01", "0A" and "03",
            // which are versions 1, 10 and 3.
            Temp = FileList[i].substring(Index, Index + 2);
            Versions[0] = Integer.parseInt(Temp, 16);
            Index += 2;
            Temp = FileList[i].substring(Index, Index + 2);
            Versions[1] = Integer.parseInt(Temp, 16);
            Index += 2;
            Temp = FileList[i].substring(Index, Index + 2);
            Versions[2] = Integer.parseInt(Temp, 16);

            // LatestVersion starts at 0.0.0, so the first name CompareVersions ranks above that
            // becomes the first candidate.
            if(PM3UsefulFunctions.CompareVersions(Versions, LatestVersion))
            {
                LatestVersion[0] = Versions[0];
                LatestVersion[1] = Versions[1];
                LatestVersion[2] = Versions[2];
                LatestFile = FileList[i];
            }
        }

        // Null when FileList is empty or no entry ranked above the starting version.
        return LatestFile;
    }
    /**
     * Reads a firmware component list line by line and records the path of each component kind it
     * recognizes. DefaultDir true looks FileName up inside the tool jar. False treats FileName as
     * a full path read through PM3DocLocator. Every recorded path is PM3Directory, a slash and the
     * trimmed line, whichever source was read.
     */
    protected void GetFWDownloadFiles(String FileName, boolean DefaultDir){
        Scanner InFile;
        String Prefix;
        String Line;
        String FileDir = PM3Directory;
        PM3DocLocator ExternalLocator;
        MPLABDocumentLocator InternalLocator;

        if(DefaultDir){
            InternalLocator = new MPLABDocumentLocator();
            InternalLocator.setJar( ToolJarFile );
            InternalLocator.setFileName(FileName);
            InFile = new Scanner(InternalLocator.locateDoc());
        } else {
            ExternalLocator = new PM3DocLocator();
            FileDir = FileName.substring(0, FileName.lastIndexOf("/"));
            ExternalLocator.setFileName(FileName);
            InFile = new Scanner(ExternalLocator.locateDoc());
        }

        // Cleared before reading so that the generic-FPGA and DUG checks below start from "no FPGA
        // file yet" on every call.
        LatestFPGAFile = null;

        if(InFile != null){
            while(InFile.hasNextLine()){
                Line = InFile.nextLine();
                Line = Line.trim();
                Prefix = OS_PREFIX;
                // Prefixes are compared case-insensitively, so a line starting "PM3OS" matches
                // OS_PREFIX. A later line of the same kind replaces an earlier one, so the last
                // matching line in the list wins.
                if(Line.substring(0,Prefix.length()).equalsIgnoreCase(Prefix))
                    LatestOSFile = PM3Directory + "/" + Line;
                Prefix = BIOS_PREFIX;
                if(Line.substring(0,Prefix.length()).equalsIgnoreCase(Prefix)){
                    LatestBIOSFile = PM3Directory + "/" + Line;
                }
                Prefix = DB_PREFIX;
                if(Line.substring(0,Prefix.length()).equalsIgnoreCase(Prefix))
                    LatestDBFile = PM3Directory + "/" + Line;
                Prefix = PWM_PREFIX;
                if(Line.substring(0,Prefix.length()).equalsIgnoreCase(Prefix))
                    LatestPWMFile = PM3Directory + "/" + Line;
                Prefix = FPGA_PREFIX;
                if(Line.substring(0, Prefix.length()).equalsIgnoreCase(Prefix))
                    LatestFPGAFile = PM3Directory + "/" + Line;
                // The generic FPGA name and the DUG name are checked only while no FPGA line has
                // been recorded. Once an FPGA line is found, later DUG lines are not recorded.
                if(LatestFPGAFile == null) {
                    Prefix = FPGA_PREFIX + GENERIC_FPGA_TYPE;
                    if (Line.substring(0, Prefix.length()).equalsIgnoreCase(Prefix))
                        LatestFPGAFile = PM3Directory + "/" + Line;
                    Prefix = DUG_PREFIX;
                    if(Line.substring(0,Prefix.length()).equalsIgnoreCase(Prefix))
                        LatestDUGFile = PM3Directory + "/" + Line;
                }
            }
        }
    }

    /**
     * Applies saved user options on top of the device data. Every key has a default, and the
     * program range defaults come from the device-derived slot addresses. Memory selections
     * default to AutoCalculateRanges, which this method sets first. A null Properties leaves every
     * field unchanged.
     */
    public void SetToolProperties(Properties Settings){
        String Temp = null;
        if(Settings != null){
            // Only the exact value "auto" turns automatic ranges on; any other value turns them
            // off. A missing key leaves the current setting, which starts as true.
            if( (Temp = Settings.getProperty("AutoSelectMemRanges")) != null){
                if(Temp.equals("auto"))
                    AutoCalculateRanges = true;
                else
                    AutoCalculateRanges = false;

            }

            CommandLineUtility = PM3UsefulFunctions.GetBoolPropertyVal(Settings, "programoptions.commandlineutils", false);
            // With no saved range, the selected program range is the program slot's full device
            // range.
            MemoryData[PM3DataInterface.MemTypes.PM3_PGM.ordinal()].SelectedPgmStartAddress = PM3UsefulFunctions.GetLongPropertyVal(Settings, "memories.programmemory.start",
                    MemoryData[PM3DataInterface.MemTypes.PM3_PGM.ordinal()].StartAddress, true);
            MemoryData[PM3DataInterface.MemTypes.PM3_PGM.ordinal()].SelectedPgmEndAddress = PM3UsefulFunctions.GetLongPropertyVal(Settings, "memories.programmemory.end",
                    MemoryData[PM3DataInterface.MemTypes.PM3_PGM.ordinal()].EndAddress, true);
            MemoryData[PM3DataInterface.MemTypes.PM3_PGM.ordinal()].MemSelected4Pgm = PM3UsefulFunctions.GetBoolPropertyVal(Settings, "memories.programmemory", AutoCalculateRanges);
            MemoryData[PM3DataInterface.MemTypes.PM3_CFG.ordinal()].MemSelected4Pgm = PM3UsefulFunctions.GetBoolPropertyVal(Settings, "memories.configurationmemory", AutoCalculateRanges);
            if(HasMem(PM3DataInterface.MemTypes.PM3_EE)){
                MemoryData[PM3DataInterface.MemTypes.PM3_EE.ordinal()].MemSelected4Pgm = PM3UsefulFunctions.GetBoolPropertyVal(Settings, "memories.eeprom", AutoCalculateRanges);
            }
            // HasFlashMem was set by GetDeviceInfo's EEPROM or data-flash block. When it is set,
            // the flashdata key, with a default of true, replaces the EEPROM choice made just
            // above.
            if(HasFlashMem){
                MemoryData[PM3DataInterface.MemTypes.PM3_EE.ordinal()].MemSelected4Pgm = PM3UsefulFunctions.GetBoolPropertyVal(Settings, "memories.flashdata", true);
            }

            if( HasMem(PM3DataInterface.MemTypes.PM3_BTCFG)){
                MemoryData[PM3DataInterface.MemTypes.PM3_BTCFG.ordinal()].MemSelected4Pgm = PM3UsefulFunctions.GetBoolPropertyVal(Settings, "memories.bootflash", true);
            }
            if(HasMem(PM3DataInterface.MemTypes.PM3_USERID)){
                MemoryData[PM3DataInterface.MemTypes.PM3_USERID.ordinal()].MemSelected4Pgm = PM3UsefulFunctions.GetBoolPropertyVal(Settings, "memories.id", AutoCalculateRanges);
            }
            if(HasMem(PM3DataInterface.MemTypes.PM3_TEST)){
                MemoryData[PM3DataInterface.MemTypes.PM3_TEST.ordinal()].MemSelected4Pgm = PM3UsefulFunctions.GetBoolPropertyVal(Settings, "memories.test", false);
            }
            EraseAllB4Pgming = PM3UsefulFunctions.GetBoolPropertyVal(Settings, "programoptions.eraseb4program", true);

            if(HasMem(PM3DataInterface.MemTypes.PM3_AUX)){
                // Without aux memory the flag is forced off, so GetVoltages never sends
                // DO_NOT_ERASE_AUXMEM for a device lacking that slot.
                DoNotEraseAuxMem = PM3UsefulFunctions.GetBoolPropertyVal(Settings, "programoptions.donoteraseauxmem", false);
            }
            else
                DoNotEraseAuxMem = false;
            DeviceIdCheck  = PM3UsefulFunctions.GetBoolPropertyVal(Settings, "programoptions.deviceidcheck", true);

            // For a device without user ID or EE memory, the matching preserve flag keeps whatever
            // value it had before this call.
            if(HasMem(PM3DataInterface.MemTypes.PM3_USERID))
                PreserveUserIdMem = PM3UsefulFunctions.GetBoolPropertyVal(Settings, "programoptions.preserveuserid", false);
            if(HasMem(PM3DataInterface.MemTypes.PM3_EE))
                PreserveEEPROM = PM3UsefulFunctions.GetBoolPropertyVal(Settings, "programoptions.preserveeeprom", false);
            PreservePgmMem = PM3UsefulFunctions.GetBoolPropertyVal(Settings,"programoptions.preserveprogramrange", false);
            PreservePgmStart = PM3UsefulFunctions.GetLongPropertyVal(Settings, "programoptions.preserveprogramrange.start",
                    0, true);
            PreservePgmEnd = PM3UsefulFunctions.GetLongPropertyVal(Settings, "programoptions.preserveprogramrange.end",
                    0, true);

            // These read the same keys as the selected program range above, but their default is
            // the field's own previous value rather than the device range.
            PgmMemStart = PM3UsefulFunctions.GetLongPropertyVal(Settings, "memories.programmemory.start", PgmMemStart, true);
            PgmMemEnd = PM3UsefulFunctions.GetLongPropertyVal(Settings, "memories.programmemory.end", PgmMemEnd, true);
            TestMemStart = PM3UsefulFunctions.GetLongPropertyVal(Settings, "memories.testmemory.start", TestMemStart, true);
            TestMemEnd = PM3UsefulFunctions.GetLongPropertyVal(Settings, "memories.testmemory.end", TestMemEnd, true);

            PgmAfterBuild = PM3UsefulFunctions.GetBoolPropertyVal(Settings,"behavioroptions.programafterbuild", false);
            RunAfterPgm = PM3UsefulFunctions.GetBoolPropertyVal(Settings,"behavioroptions.programafterbuild", false);

            PgmCalMem = PM3UsefulFunctions.GetBoolPropertyVal(Settings, "programoptions.programcalmem", false);

            // Properties hold volts, and the fields hold eighths of a volt. A vddnom.value of 3.3
            // gives 26.4. With no key, the default VddNom / 8 times 8 keeps the stored value.
            VddNom = PM3UsefulFunctions.GetFloatPropertyVal(Settings, "poweroptions.vddnom.value", VddNom / 8) * 8;
            VddApp = PM3UsefulFunctions.GetFloatPropertyVal(Settings, "poweroptions.vddapp.value", VddApp / 8) * 8;
            Vpp = PM3UsefulFunctions.GetFloatPropertyVal(Settings, "poweroptions.vpp.value", Vpp / 8) * 8;

            // These three flags feed the flag word that GetVoltages sends to the tool.
            UseHighVoltageOnMclr = PM3UsefulFunctions.GetBoolPropertyVal(Settings, "programoptions.usehighvoltageonmclr", true);
            IsLVP = PM3UsefulFunctions.GetBoolPropertyVal(Settings, "programoptions.uselvpprogramming", false);
            IsPowerTarget = PM3UsefulFunctions.GetBoolPropertyVal(Settings, "poweroptions.powerenable", true);
            PowerFromTool = PM3UsefulFunctions.GetBoolPropertyVal(Settings, "poweroptions.powerenable", true);
            // Defaults to the DDS maximum VDD default voltage. This value is not scaled by 8.
            ToolPowerLevel = PM3UsefulFunctions.GetFloatPropertyVal(Settings, "voltagevalue", DDSInfo.GetVDDMaxDefVoltage());
            // Manual firmware selection is the inverse of UseLatestFirmware, so a missing key
            // means automatic selection.
            ManualFWDownloadSelected = !PM3UsefulFunctions.GetBoolPropertyVal(Settings, "ToolFirmwareOption.UseLatestFirmware", true);
            AutoDownloadFirmware = PM3UsefulFunctions.GetBoolPropertyVal(Settings, "ToolFirmwareOption.UseLatestFirmware", false);
            // A firmware path that DetermineFirmwareFiles cannot use is erased from the caller's
            // Properties, so it is not retried next time. The manual-selection fields have already
            // been reset by then.
            try{
                DetermineFirmwareFiles(Settings.getProperty("ToolFirmwareFilePath"));
            } catch (Exception Ex){
                Settings.setProperty("ToolFirmwareFilePath", "");
            }

        }
    }

    public boolean IsAutoDownloadSelected(){
        return AutoDownloadFirmware;
    }

    /**
     * Returns false only when the major, minor and rev fields of the previous and latest versions
     * all match.
     */
    public boolean GetIsNewFirmwareSelected(){
        if( (PreviousFirmwareVersion.Major == LatestFirmwareVersion.Major) &&
                (PreviousFirmwareVersion.Minor == LatestFirmwareVersion.Minor) &&
                (PreviousFirmwareVersion.Rev == LatestFirmwareVersion.Rev) )
            return false;
        return true;
    }
    boolean NewFirmwareSelected = false;
    /**
     * Passing false makes PreviousFirmwareVersion refer to the same PM3Ver object as
     * LatestFirmwareVersion. GetIsNewFirmwareSelected then returns false until
     * LatestFirmwareVersion is replaced by a new object.
     */
    public void SetIsNewFirmwareSelected(boolean Selected){
        NewFirmwareSelected = Selected;
        if(!Selected)
            PreviousFirmwareVersion = LatestFirmwareVersion;
    }

    public boolean isDownloadRequired(){
        if((PreviousFirmwareFile == LatestFirmwareFile) && (ManualFWDownloadSelected == true))
            return false;
        else
            return true;
    }

    /**
     * Handles a firmware bundle the user picked by hand. It records the path, reads the bundle's
     * component list and takes the version from the file name. Without manual selection, or with a
     * null or empty path, it turns manual selection off and clears the path. Any failure resets
     * the same two fields and rethrows to SetToolProperties.
     */
    protected void DetermineFirmwareFiles(String Path) throws Exception{
        String Temp;
        boolean DefaultDir = true;
        try
        {
            if(ManualFWDownloadSelected && (Path != null) && (!Path.isEmpty())){
                FirmwareDownloadFilePath = Path;
                NewFirmwareSelected = true;
                // A path naming a jar is reduced to its last segment and looked up inside the tool
                // jar. Any other path is read directly as an external file.
                if(Path.contains(".jar"))
                    Temp = Path.substring( Path.lastIndexOf("/") + 1 );
                else{
                    DefaultDir = false;
                    Temp = Path;
                }
                if(Temp != null){
                    GetFWDownloadFiles(Temp, DefaultDir);
                    if(DefaultDir == false)
                        Temp = Path.substring( Path.lastIndexOf("/") + 1 );
                    // The version is parsed from the last path segment. Example:
                    // "/fw/pm3010A03.txt" gives version 1.10.3 with the three-character prefix.
                    LatestFirmwareVersion = GetFileVersion(Temp, FW_PREFIX.length());
                }
            }
            else {
                ManualFWDownloadSelected = false;
                FirmwareDownloadFilePath = "";
            }
        } catch (Exception Ex)
        {
            ManualFWDownloadSelected = false;
            FirmwareDownloadFilePath = "";
            throw Ex;
        }

    }

    /**
     * Presence is judged only by a non-zero inclusive EndAddress. A region whose only address is 0
     * counts as absent, and slots that GetDeviceInfo never filled read as absent.
     */
    public boolean HasMem(PM3DataInterface.MemTypes Type){
        boolean RetVal = false;
        if(MemoryData[Type.ordinal()].EndAddress != 0)
            RetVal  = true;
        return RetVal;
    }
    public boolean GetHasFlash(){
        return HasFlashMem;
    }
    public String GetFirmwareDownloadFilePath(){
        return FirmwareDownloadFilePath;
    }
    public boolean IsManualDownloadSelected(){
        return ManualFWDownloadSelected;
    }
    /**
     * Parses three two-digit hex fields starting at VersionIndex into Major, Minor and Rev. Each
     * value is narrowed to a byte, so "FF" is stored as -1 with the same bit pattern. A short name
     * or non-hex digits throw.
     */
    PM3Ver GetFileVersion(String FileName, int VersionIndex){
        PM3Ver Ver = new PM3Ver();
        int Index;
        int MajorIndex = VersionIndex;
        int MinorIndex = MajorIndex + 2;
        int RevIndex = MinorIndex + 2;

        Index = MajorIndex;
        Ver.Major =  (byte) Integer.parseInt(FileName.substring(Index, Index + 2), 16);
        Index = MinorIndex;
        Ver.Minor = (byte)Integer.parseInt(FileName.substring(Index, Index + 2), 16);
        Index = RevIndex;
        Ver.Rev = (byte)Integer.parseInt(FileName.substring(Index, Index + 2), 16);

        return Ver;
    }

    /**
     * Builds the 14-byte voltage and option packet. Bytes 0 to 9 are five pairs of a zero byte
     * followed by one voltage in eighths of a volt, in the order VddMin, VddMax, VddApp, VddNom,
     * Vpp. Bytes 10 to 13 hold the option flag word, most significant byte first.
     */
    public byte[] GetVoltages(){
        byte[] buf = new byte[14];
        long TransmitFlags = 0;

        buf[0] = 0;
        // The float is truncated to int and then to a byte, so values from 128 to 255 keep their
        // unsigned bit pattern. For example, 16 V stored as 128 is sent as 0x80.
        buf[1] = (byte) VddMin;
        buf[2] = 0;
        buf[3] = (byte) VddMax;
        buf[4] = 0;
        buf[5] = (byte) VddApp;
        buf[6] = 0;
        buf[7] = (byte) VddNom;
        buf[8] = 0;
        buf[9] = (byte) Vpp;

        // Each option sets its own bit of the flag word. The bit values are the static constants
        // declared at the end of the class.
        if(IsPowerTarget)
            TransmitFlags |= USE_TARGET_VPP;
        else
            TransmitFlags = TransmitFlags & (~USE_TARGET_VPP);
        if(IsLVP)
            TransmitFlags |= USEVDD_ASVPP;
        else
            TransmitFlags = TransmitFlags & (~USEVDD_ASVPP);
        if(UseHighVoltageOnMclr)
            TransmitFlags |= USE_LV_ENTRY;
        else
            TransmitFlags = TransmitFlags & (~USE_LV_ENTRY);
        if(PreserveEEPROM)
            TransmitFlags |= PRESERVE_EE;
        else
            TransmitFlags = TransmitFlags & (~PRESERVE_EE);
        if(PreservePgmMem)
            TransmitFlags |= PRESERVE_FLASH;
        else
            TransmitFlags = TransmitFlags & (~PRESERVE_FLASH);
        if(DoNotEraseAuxMem)
            TransmitFlags |= DO_NOT_ERASE_AUXMEM;
        else
            TransmitFlags = TransmitFlags & (~DO_NOT_ERASE_AUXMEM);

        // For device names containing these family strings, VDD-as-VPP is cleared, and the
        // low-voltage entry bit follows !IsLVP instead of UseHighVoltageOnMclr.
        if( (sDeviceName.contains("PIC16F1")) || (sDeviceName.contains("PIC16LF1")) ||
                (sDeviceName.contains("PIC12F1")) || (sDeviceName.contains("PIC12LF1"))){
            TransmitFlags = TransmitFlags & (~USEVDD_ASVPP);
            if(!IsLVP)
                TransmitFlags |= USE_LV_ENTRY;
            else
                TransmitFlags = TransmitFlags & (~USE_LV_ENTRY);
        }

        // Example: with IsPowerTarget and UseHighVoltageOnMclr set and nothing else, the word is
        // 0x0A, so bytes 10 to 13 are 00 00 00 0A.
        buf[10] = (byte) (((TransmitFlags)>>(24)) & (long)0x00FF);
        buf[11] = (byte) (((TransmitFlags)>>(16)) & (long)0x00FF);
        buf[12] = (byte) (((TransmitFlags)>>(8)) & (long)0x00FF);
        buf[13] = (byte) ((TransmitFlags) & (long)0x00FF);

        return buf;
    }
    /**
     * Returns one byte of VddNom in eighths of a volt, truncated the same way as in GetVoltages.
     */
    public byte[] GetVDDNom(){
        byte[] buf = new byte[1];

        buf[0] = (byte) VddNom;

        return buf;
    }
    public void SetCurrentFirmwareVersions(SysVersion Versions){
        CurrentFirmwareVersions = Versions;
    }
    /**
     * These setters store the given names as they are. Unlike GetFWDownloadFiles they add no
     * directory, so GetLatestXFile(true) returns exactly what was passed.
     */
    public void SetLatestFWFile(String File){
        LatestFirmwareFile = File;
    }
    public void SetLatestOSFile(String File){
        LatestOSFile = File;
    }
    public void SetLatestBIOSFile(String File){
        LatestBIOSFile = File;
    }
    public void SetLatestDBFile(String File){
        LatestDBFile = File;
    }
    public void SetLatestPMWFile(String File){
        LatestPWMFile = File;
    }
    public void SetLatestFPGAFile(String File){
        LatestFPGAFile = File;
    }
    public void SetLatestDUGFile(String File){
        LatestDUGFile = File;
    }
    public void SetLatestCPLDFile(String File){
        LatestCPLDFile = File;
    }
    public void SetLatestUSBFile(String File){
        LatestUSBFile = File;
    }



    /**
     * With a directory, returns the stored path. Without one, returns only its last OSNameSize
     * characters, and null when the stored path is not longer than that. Example: a 30-character
     * path gives characters 15 to 29. The other GetLatestXFile methods below follow the same rule
     * with their own name sizes.
     */
    public String GetLatestOSFile(boolean IncludeDirectory){
        String Str = null;
        if(LatestOSFile  != null){
            if(IncludeDirectory)
                Str = LatestOSFile;
            else if(LatestOSFile.length() > OSNameSize)
                Str = LatestOSFile.substring(LatestOSFile.length() - OSNameSize, LatestOSFile.length());
        }
        return Str;
    }
    public String GetLatestBIOSFile(boolean IncludeDirectory){
        String Str = null;
        if(LatestBIOSFile  != null){
            if(IncludeDirectory)
                Str = LatestBIOSFile;
            else if(LatestBIOSFile.length() > BIOSNameSize)
                Str = LatestBIOSFile.substring(LatestBIOSFile.length() - BIOSNameSize, LatestBIOSFile.length());
        }
        return Str;
    }
    public String GetLatestFPGAFile(boolean IncludeDirectory){
        String Str = null;
        if(LatestFPGAFile  != null){
            if(IncludeDirectory)
                Str = LatestFPGAFile;
            else if(LatestFPGAFile.length() > FPGANameSize)
                Str = LatestFPGAFile.substring(LatestFPGAFile.length() - FPGANameSize, LatestFPGAFile.length());
        }
        return Str;
    }

    public String GetLatestDUGFile(boolean IncludeDirectory){
        String Str = null;
        if(LatestDUGFile  != null){
            if(IncludeDirectory)
                Str = LatestDUGFile;
            else if(LatestDUGFile.length() > DUGNameSize)
                Str = LatestDUGFile.substring(LatestDUGFile.length() - DUGNameSize, LatestDUGFile.length());
        }
        return Str;
    }
    public String GetLatestDBFile(boolean IncludeDirectory){
        String Str = null;
        if(LatestDBFile  != null){
            if(IncludeDirectory)
                Str = LatestDBFile;
            else if(LatestDBFile.length() > DBNameSize)
                Str = LatestDBFile.substring(LatestDBFile.length() - DBNameSize, LatestDBFile.length());
        }
        return Str;
    }
    public String GetLatestPWMFile(boolean IncludeDirectory){
        String Str = null;
        if(LatestPWMFile  != null){
            if(IncludeDirectory)
                Str = LatestPWMFile;
            else if(LatestPWMFile.length() > PWMNameSize)
                Str = LatestPWMFile.substring(LatestPWMFile.length() - PWMNameSize, LatestPWMFile.length());
        }
        return Str;
    }

    public String GetLatestUSBFile(boolean IncludeDirectory){
        String Str = null;
        if(LatestUSBFile  != null){
            if(IncludeDirectory)
                Str = LatestUSBFile;
            else if(LatestUSBFile.length() > USBNameSize)
                Str = LatestUSBFile.substring(LatestUSBFile.length() - USBNameSize, LatestUSBFile.length());
        }
        return Str;
    }
    public String GetLatestCPLDFile(boolean IncludeDirectory){
        String Str = null;
        if(LatestCPLDFile  != null){
            if(IncludeDirectory)
                Str = LatestCPLDFile;
            else if(LatestCPLDFile.length() > CPLDNameSize)
                Str = LatestCPLDFile.substring(LatestCPLDFile.length() - CPLDNameSize, LatestCPLDFile.length());
        }
        return Str;
    }

    /**
     * Null until GetPCInfo found firmware files and set the USB file path.
     */
    public String GetPM3USBFile(){
        String Str = null;
        if(PM3USBFile  != null)
            Str = PM3USBFile;
        return Str;
    }



    public int GetRequiredAgorithmType(){
        return RequiredFirmwareType;
    }
    public SysVersion GetCurrentFirmwareVersions(){
        return CurrentFirmwareVersions;
    }
    public byte GetAlgType(){
        return AlgType;
    }
    public void SetAlgType(byte Type){
        AlgType = Type;
    }
    public PM3Ver GetLatestFirmwareVersion(){
        return LatestFirmwareVersion;
    }
    public PM3DevDataBaseInfo GetDDS(){
        return DDSInfo;
    }
    public boolean GetIsPreservePgmMem(){
        return PreservePgmMem;
    }
    public boolean GetIsPreserveEEPROMMem(){
        return PreserveEEPROM;
    }
    public boolean GetIsPreserveIDMem(){
        return PreserveUserIdMem;
    }
    public long GetPreservePgmMemStart(){
        return PreservePgmStart;
    }
    public long GetPreservePgmMemEnd(){
        return PreservePgmEnd;
    }

    public boolean HasBigEEData(){
        return BigEEDataDevice;
    }
    public boolean HasBigA(){
        return BigADevice;
    }
    public int GetErrCode(){
        return ErrorCode;
    }
    public void SetErrCode(int ErrCode){
        ErrorCode = ErrCode;
    }
    public boolean IsCommandLineUtility(){return CommandLineUtility;}
    /**
     * Looks up the revision list stored for a device-ID value read from the DEVIDToRevID entries.
     * It returns null for an unknown value, and a null argument throws NullPointerException from
     * the TreeMap.
     */
    public String GetIDRevision(Long RevVal){
        return  IdRevisions.get(RevVal);
    }
    public boolean GetHasRevisionId(){
        return HasRevisionId;
    }
    public boolean GetIsPgmCalMem(){
        return PgmCalMem;
    }
    /**
     * Chooses the movlw masks by instruction width: 12-bit words use 0x0F00 with 0x0C00, and
     * 14-bit words use 0x3C00 with 0x3400. Other widths keep the masks from an earlier call,
     * starting at 0. The OR-mask is merged into CalMemValue and stored back, so the field itself
     * changes. Example: a value of 0x12 on a 14-bit part becomes 0x3412.
     */
    public long GetCalMemValue(){
        switch (m_InstWordSize)
        {
            case 12:
                m_MovlwMask = 0x0F00;
                m_MovlwOrMask = 0x0C00;
                break;
            case 14:
                m_MovlwMask = 0x3C00;
                m_MovlwOrMask = 0x3400;
                break;
        }
        CalMemValue |= m_MovlwOrMask;
        return CalMemValue;
    }
    public long GetCalMemOrMask(){
        return m_MovlwMask;
    }
    public long GetCalMemMask(){
        return m_MovlwOrMask;
    }
    /**
     * Counts shifts until the mask reaches zero, which gives the position of the highest set bit
     * plus one. 0x3FFF gives 14. A zero mask still counts the first shift and returns 1.
     */
    int GetMaskBitCnt(long mask)
    {
        int cnt = 0;
        do
        {
            mask >>= 1;
            cnt++;
        }while(mask != (long)0);

        return cnt;
    }
    /**
     * Writes a static field, so the flag is shared by every PM3Data instance in the process.
     */
    public void MemoryChanged(boolean flag){
        MemoryChanged = flag;
    }
    public boolean IsMemoryChanged(){
        return MemoryChanged;
    }
    public void NoImage(boolean flag){
        NoImage = flag;
    }
    public boolean IsNoImage(){
        return NoImage;
    }
    public void SetDoNotEraseAuxMem(boolean DoNotErase){
        DoNotEraseAuxMem = DoNotErase;
    }
    public boolean GetDoNotEraseAuxMem(){
        return DoNotEraseAuxMem;
    }

    boolean HasDeviceId = false;
    long DeviceId = 0;
    long DeviceIdMask = 0;
    String ProgramExecPrefix;
    String ProgramExecFileName;
    String FullProgramExecFilePath;
    long ProgramExecStartAddr;
    /**
     * Holds a FamilyType code. Its default of 0 equals TwelveC.
     */
    int FamilyName;
    int DeviceName;
    protected String sDeviceName;
    protected FamilyDefinitions.SubFamily PicSubFamily = null;
    protected FamilyDefinitions.Family family = null;
    protected long OriginalPgmMemStartAddr;
    /**
     * The device's own inclusive program end, saved by GetDeviceInfo and used by
     * SetProductionProgrammer to undo widening of the program slot.
     */
    protected long OriginalPgmMemEndAddr;
    protected long CalMemEndAddr;
    protected boolean HasFlashMem = false;
    boolean EraseAllB4Pgming = false;
    boolean UseFRCInDebugMode = false;
    boolean ReadInDebugMode = false;
    protected boolean HasCalMem = false;
    protected boolean DeviceIdCheck = false;
    protected boolean PgmCalMem = false;
    /**
     * Merged with m_MovlwOrMask by GetCalMemValue. Nothing else in this class sets it.
     */
    protected long CalMemValue = 0;
    protected long m_MovlwMask = 0;
    protected long m_MovlwOrMask = 0;

    protected PM3MessagesInterface DataMessages = null;
    protected boolean PreserveUserIdMem = false;
    protected boolean PreserveEEPROM = false;
    protected boolean PreservePgmMem = false;
    protected long PreservePgmStart = 0;
    protected long PreservePgmEnd = 0;
    protected long PgmMemStart = 0 ;
    protected long PgmMemEnd = 0 ;
    protected long TestMemStart = 0 ;
    protected long TestMemEnd = 0 ;

    protected boolean UseHighVoltageOnMclr = false;
    protected boolean IsLVP = false;
    protected boolean IsPowerTarget = false;
    protected boolean SupportsHighVoltageMclr = false;

    protected boolean PgmAfterBuild = false;
    protected boolean RunAfterPgm = false;
    protected boolean HighVoltagePart = false;
    protected boolean PowerFromTool = false;
    boolean DownloadPgmExec = false;
    SysVersion CurrentFirmwareVersions;
    protected boolean CommandLineUtility = false;
    protected String LatestFirmwareFile;
    protected String PreviousFirmwareFile;
    PM3Ver LatestFirmwareVersion;
    PM3Ver PreviousFirmwareVersion = null;
    protected String LatestOSFile;
    protected String LatestBIOSFile;
    protected String LatestDBFile;
    protected String LatestFPGAFile;
    protected String LatestCPLDFile;
    protected String LatestDUGFile;
    protected String LatestPWMFile;
    protected String LatestUSBFile;
    protected String PM3USBFile;
    protected byte AlgType = 0;
    protected boolean AutoCalculateRanges = true;
    /**
     * Per-instance DDS data. GetDeviceInfo, GetPIC32MZBootAndConfigData and
     * SetProductionProgrammer write memory descriptors, device-ID values and the operation mode
     * into it.
     */
    protected PM3DevDataBaseInfo DDSInfo = new PM3DevDataBaseInfo();

    /**
     * Name prefixes matched case-insensitively at the start of each firmware-list line.
     * FW_PREFIX's length is also the index where the six hex version digits start.
     */
    protected String FW_PREFIX = "pm3";
    protected String DUG_PREFIX = "pm3r4dug";
    protected String OS_PREFIX = "pm3os";
    protected String BIOS_PREFIX = "pm3bs";
    protected String DB_PREFIX = "pm3db";
    protected String FPGA_PREFIX = "pm3r4fp";
    protected String PWM_PREFIX = "pm3r4pm";
    protected String PM3USB_PREFIX = "pm3USB.bin";
    protected String BOOT_TYPE_STR = "99_";
    protected String GENERIC_FPGA_TYPE = "00_";

    protected PM3FamilyBaseInterface PM3Family;
    protected int RequiredFirmwareType = 7;
    /**
     * The number of trailing characters each GetLatestXFile method returns when no directory is
     * wanted.
     */
    protected static int OSNameSize = 15;
    protected static int BIOSNameSize = 15;
    protected static int DUGNameSize = 18;
    protected static int DBNameSize = 15;
    protected static int FPGANameSize = 17;
    protected static int PWMNameSize = 17;
    protected static int CPLDNameSize = 18;
    protected static int USBNameSize = 15;

    /**
     * Bits of the 32-bit flag word that GetVoltages packs into bytes 10 to 13. Bit 0x04 is not
     * used by this class.
     */
    protected static long USEVDD_ASVPP = 0x00000001;
    protected static long USE_TARGET_VPP = 0x00000002;
    protected static long USE_LV_ENTRY = 0x00000008;
    protected static long PRESERVE_EE = 0x00000010;
    protected static long PRESERVE_FLASH = 0x00000020;
    protected static long DO_NOT_ERASE_AUXMEM = 0x00000040;

    public String ToolXMLFile = "pm3.pm3";
    /**
     * The jar that GetPCInfo and GetFWDownloadFiles search for firmware documents.
     */
    public String ToolJarFile = "PM3.jar";
    public String ToolHdrFile = "MPHeader.xml";
    public String ToolHdrFilePath = "content/mplab";
    public String ToolHdrJarFile = "mplabinfo.jar";
    protected String FirmwareDownloadFilePath = "";
    protected boolean AutoDownloadFirmware = false;
    protected boolean ManualFWDownloadSelected = false;
    protected boolean UpgradeBIOSDone = false;
    protected boolean UpgradeOSDone = false;
    protected boolean UpgradeDBDone = false;
    protected boolean UpgradeFPGADone = false;
    protected boolean BigEEDataDevice = false;
    protected boolean BigADevice = false;
    protected boolean UpgradePMDone = false;
    protected boolean UpgradeDUGDone = false;
    protected float ToolPowerLevel = 0;
    /**
     * Static, so every instance reads and writes the same flag through MemoryChanged and
     * IsMemoryChanged.
     */
    public static boolean MemoryChanged = false;
    protected boolean NoImage = false;
    protected int ErrorCode = 0;
    protected Assembly assembly = null;
    boolean DoNotEraseAuxMem = false;
    /**
     * Maps device-ID values to revision-list text in ascending key order. Filled by GetDeviceInfo
     * and read by GetIDRevision.
     */
    protected Map<Long, String> IdRevisions = new TreeMap<>();
    boolean HasRevisionId = false;

    /**
     * Instruction word width in bits, set by GetDeviceInfo from the program traits. It stays 0
     * when there is no assembly.
     */
    int m_InstWordSize = 0;

}
