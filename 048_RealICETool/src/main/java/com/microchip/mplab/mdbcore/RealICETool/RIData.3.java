package com.microchip.mplab.mdbcore.RealICETool;

import com.microchip.crownking.Anomaly;
import com.microchip.crownking.Pair;
import com.microchip.crownking.edc.Programming;
import com.microchip.crownking.edc.SFR;
import com.microchip.crownking.edc.edcDendron;
import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.crownkingx.xMemTraits;
import com.microchip.mplab.crownkingx.xMemoryPartition;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.crownkingx.xPICFactory;
import com.microchip.mplab.libs.packmanagerservice.interfaces.Device;
import com.microchip.mplab.mdbcore.ConfigBitsChecker.ConfigBitsCheckerInterface;
import com.microchip.mplab.mdbcore.ConfigBitsChecker.ConfigFieldInfo;
import com.microchip.mplab.mdbcore.RealICETool.utils.BitInfo;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;
import com.microchip.mplab.mdbcore.RealICETool.utils.XMLHelpers;
import com.microchip.mplab.mdbcore.TargetMemoryTransferMgr.MemoryTransfer;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.memory.ComponentMemory;
import com.microchip.mplab.mdbcore.memory.MemoryModel;
import com.microchip.mplab.mdbcore.memory.memorytypes.NMMR;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.ParserConfigurationException;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

// Device data of the class RIData: loads memory ranges, voltages, wait times and
// latches from the device description, and scans the pin list.
public class RIData implements RIDataInterface {
    /**
     * Indexed by MemTypes ordinal. Regions the device lacks keep their defaults, and an EndAddress
     * of 0 marks a region as absent.
     */
    protected MemData [] MemoryData;
    protected boolean EraseAllB4Pgming = true;
    protected boolean UseHighVoltageOnMclr = false;
    protected boolean SupportsHighVoltageMclr = false;
    protected boolean HighVoltagePart = false;
    protected String DeviceName;
    protected String HeaderName = "";
    public RIDevDataBaseInfo DDSInfo = new RIDevDataBaseInfo();
    protected RIFamilyBaseInterface RIFamily;
    protected int NumHWBps = 1;
    protected Map<Long, BitInfo> ShadowBits = new HashMap<Long,BitInfo>();
    protected ArrayList<MemoryTransfer> ShadowRegRemaps = new ArrayList<MemoryTransfer>();
    protected RIMessagesInterface DataMessages = null;
    protected FamilyDefinitions.SubFamily PicSubFamily = null;
    protected long OriginalPgmMemStartAddr;
    protected long OriginalPgmMemEndAddr;
    protected boolean HasFlashMem = false;
    protected boolean HasDataFlashMem = false;
    protected float ToolPowerLevel = 0;
    MemoryModel PgmMemory = null;
    protected Map<Long, String> IdRevisions = new TreeMap<Long, String>();
    protected Assembly assembly = null;
    protected float DefaultVDDVoltage = 0;
    /**
     * Float.MAX_VALUE means the device description gave no limit.
     */
    protected float VddMin = Float.MAX_VALUE;
    protected float VddMax = Float.MAX_VALUE;
    boolean HasVPPFirst = false;
    boolean HasRevisionId = false;
    boolean AllowsHighVoltageOnMCLR = false;
    boolean InDualPanelMode = false;
    boolean SupportsDualPanelMode = false;
    protected boolean HasStackMem = false;
    protected boolean UserIDIsOTP = false;
    protected xPIC ExPIC;
    protected boolean HasSerialNum = false;
    protected boolean HasPGMPin = false;
    protected String EEDataMemRangeString = "";
    protected boolean HasDIAandDCI = false;
    protected boolean IsSlave = false;
    protected boolean IsMaster = false;
    protected boolean AlwaysPgmCfgs = false;
    protected ArrayList<BitInfo> writeLockEntries = new ArrayList<BitInfo>();
    boolean supportsSecureJTAG = false;
    
    /**
     * Loads everything from the device description into MemoryData and DDSInfo. Before the call,
     * assembly, DeviceName, RIFamily, DataMessages and a MemoryData array indexed by MemTypes
     * ordinal must be set. The pic obtained from the factory is always released on exit.
     */
    protected void GetDeviceInfo() throws RIExceptions {
        xPIC pic = null;
        try {
            Device deviceInfo = assembly.GetPackDeviceInfo();
            String packName = (deviceInfo == null) ? null : deviceInfo.getPackName();
            String packVendor = (deviceInfo == null) ? null : deviceInfo.getPackVendor();
            String packVersion = (deviceInfo == null) ? null : deviceInfo.getPackVersion();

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
            // Eight slots hold the version IDs sent to DDSInfo.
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

            // Any ID-onto partition at all counts as dual-panel support, even when dual-panel mode
            // is off.
            if (!pic.getIDOntoPartition().isEmpty())
                SupportsDualPanelMode = true;

            Pair<Long, Long> DCIRange = null, DIARange = null;

            IsSlave = pic.isSlaveCore();
            IsMaster = pic.hasSlaveCores();

            if (pic.supportsSecureJTag())
                supportsSecureJTAG = true;

            GetBuildInfo();

            if (pic.getMemTraits().hasHWStack())
                HasStackMem = true;

            // Component memories are taken by position, and only when there is a program memory
            // model and the aux code range end is nonzero. The first is program, the second is
            // aux, and the size minus 1 of the third becomes the aux reset vector size. Any later
            // components are ignored.
            if (PgmMemory != null && (Long)pic.getMainPartition().getAuxCodeRange().second != 0) {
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

            if (pic.getMainPartition().hasCode() || SupportsDualPanelMode) {
                // get Flash address range
                Pair<Long, Long> range;
                xMemoryPartition MP;
                // InDualPanelMode must be set before this call. It selects the "first" ID-onto
                // partition here and for config, and then fills the RI_PGM2 and RI_CFG2 regions
                // from "second".
                if (InDualPanelMode) {
                    MP = pic.getIDOntoPartition().get("first");
                    range = MP.getInstRange();
                }
                else {
                    MP = pic.getIDOntoPartition().get("only");
                    if (MP != null) {
                        // With SPI flash the program region covers the SPI flash range, while the
                        // instruction range is kept in Range2 for RI_IMOLA_RAM_CODESPACE.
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
                                if (MP.hasDIA() && MP.hasDCI()) {
                                    HasDIAandDCI = true;
                                    DCIRange = MP.getDCIRange();
                                    DIARange = MP.getDIARange();
                                }
                                // A family-named instruction range that cannot be found or parsed
                                // aborts with an RIExceptions that carries no message.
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
                // Partition ranges are half-open [first, second), and EndAddress is stored
                // inclusive. For example 0x0..0x8000 gives Start 0x0 and End 0x7FFF.
                MemoryData[MemTypes.RI_PGM.ordinal()].StartAddress = range.first;
                OriginalPgmMemStartAddr = range.first;
                // DDSInfo descriptor slots used here: 0 program, 1 EE or data flash, 2 user ID, 3
                // config, 4 test, 6 boot config, 7 aux, 9 second panel, 10 second panel config, 12
                // and 13 slave debug bit. The int cast keeps only the low 32 bits of an address.
                DDSInfo.SetMemDescAddr(0, (int) range.first.longValue());

                MemoryData[MemTypes.RI_PGM.ordinal()].EndAddress = range.second - 1;
                OriginalPgmMemEndAddr = range.second - 1;

                // get Flash properties
                MemoryData[MemTypes.RI_PGM.ordinal()].bytesPerWord = (byte) (PgmTraits.getWordSize());
                // bytesPerAddr uses integer division of word size by address increment. For
                // example a 4-byte word with AddrInc 2 gives 2 bytes per address.
                MemoryData[MemTypes.RI_PGM.ordinal()].bytesPerAddr = (byte) (PgmTraits.getWordSize() / PgmTraits.getAddrInc());
                MemoryData[MemTypes.RI_PGM.ordinal()].AddrInc = (int) PgmTraits.getAddrInc();
                // A nonzero family boundary wins. Zero means the family has none, and the program
                // latch count is used instead.
                MemoryData[MemTypes.RI_PGM.ordinal()].PgmBoundary = RIFamily.GetProgramBoundary();
                if (MemoryData[MemTypes.RI_PGM.ordinal()].PgmBoundary == 0) {
                    MemoryData[MemTypes.RI_PGM.ordinal()].PgmBoundary = (int) pic.getProgramming().getPgmLatches();
                }
                // Get the Flash Program size in bytes
                int Size = (int) ((MemoryData[MemTypes.RI_PGM.ordinal()].EndAddress + 1 - MemoryData[MemTypes.RI_PGM.ordinal()].StartAddress) * MemoryData[MemTypes.RI_PGM.ordinal()].bytesPerAddr);
                DDSInfo.SetMemDescSize(0, RIFamily.GetActualMemByteSize(0, Size));

                // The blank value is looked up on the MemTraits node first and then on
                // CodeMemTraits. The substring(2) assumes a two-character prefix such as 0x before
                // the hex digits.
                String Val = GetNodeAttributeText("/PIC/ArchDef/MemTraits/", "edc:wordinit", pic);
                if (Val == null) {
                    Val = GetNodeAttributeText("/PIC/ArchDef/MemTraits/CodeMemTraits", "edc:wordinit", pic);
                }
                if (Val != null) {
                    MemoryData[MemTypes.RI_PGM.ordinal()].BlankValue = Long.parseLong(Val.substring(2), 16);
                }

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

                // With an aux memory, the program end is recomputed from the first component's
                // size, replacing the partition end set above. Slot 0's size is then rewritten to
                // match. PgmMem is non-null here because an aux memory implies at least two
                // components.
                if (AuxMem != null) {
                    long BaseAddr = AuxMem.BaseAddress();

                    DDSInfo.SetMemDescAddr(7, (int) BaseAddr);
                    long Bytes = MemoryData[MemTypes.RI_PGM.ordinal()].bytesPerAddr;

                    MemoryData[MemTypes.RI_AUX.ordinal()].StartAddress = BaseAddr;
                    // Aux end is base + size/bytesPerAddr + reset vector size - 1. For example
                    // base 0x7FC000, 0x8000 bytes, 2 bytes per address and no reset vector give
                    // 0x7FFFFF.
                    MemoryData[MemTypes.RI_AUX.ordinal()].EndAddress = BaseAddr + AuxMem.Size() / Bytes + AuxMemResetVectorSize - 1;
                    DDSInfo.SetMemDescSize(7, (int) (AuxMem.Size() + AuxMemResetVectorSize));

                    BaseAddr = MemoryData[MemTypes.RI_PGM.ordinal()].StartAddress;
                    OriginalPgmMemEndAddr = BaseAddr + (PgmMem.Size() / Bytes) - 1;
                    MemoryData[MemTypes.RI_PGM.ordinal()].EndAddress = OriginalPgmMemEndAddr;
                    MemoryData[MemTypes.RI_AUX.ordinal()].PgmBoundary = MemoryData[MemTypes.RI_PGM.ordinal()].PgmBoundary;
                    Size = (int) ((MemoryData[MemTypes.RI_PGM.ordinal()].EndAddress + 1 - MemoryData[MemTypes.RI_PGM.ordinal()].StartAddress) * MemoryData[MemTypes.RI_PGM.ordinal()].bytesPerAddr);
                    DDSInfo.SetMemDescSize(0, RIFamily.GetActualMemByteSize(0, Size));
                    MemoryData[MemTypes.RI_AUX.ordinal()].bytesPerAddr = MemoryData[MemTypes.RI_PGM.ordinal()].bytesPerAddr;
                    MemoryData[MemTypes.RI_AUX.ordinal()].bytesPerWord = MemoryData[MemTypes.RI_PGM.ordinal()].bytesPerWord;
                }

                if (InDualPanelMode) {
                    MP = pic.getIDOntoPartition().get("second");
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

            // The EE data range here is the "magic" range, not the physical one.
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
                // The range string is in hex with an inclusive end, for example "f000-f0ff". Only
                // EE data sets it, so it stays empty when only flash data exists.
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
            // When there is no user ID, user OTP stands in: its traits replace the user ID traits
            // and UserIDIsOTP is set.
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

            // PIC32MZ boot and config data come from a separate routine, so the boot config and
            // config fuse code below is skipped for it.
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
                        // A latch count of 0, or a failure reading it, makes boot config use the
                        // program boundary.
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
                    if (InDualPanelMode)
                        MP = pic.getIDOntoPartition().get("first");
                    else
                        MP = pic.getIDOntoPartition().get("only");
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

                    if (InDualPanelMode) {
                        MP = pic.getIDOntoPartition().get("second");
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

            if ((pic.getMainPartition().hasGPR() || pic.getMainPartition().hasDPR() || pic.getMainPartition().hasSFR()) && GPRTraits != null) {
                MemoryData[MemTypes.RI_FILE.ordinal()].bytesPerWord = (byte) (GPRTraits.getWordSize());
            }

            if (pic.getMainPartition().hasNMMR() && NMMRTraits != null) {
                MemoryData[MemTypes.RI_NMMR.ordinal()].bytesPerWord = (byte) (NMMRTraits.getWordSize());
            }

            if (pic.getMainPartition().hasEmulationRegs()) {
                range = pic.getMainPartition().getEmulationRegsRange();
                MemoryData[MemTypes.RI_EMUL.ordinal()].StartAddress = range.first;
                MemoryData[MemTypes.RI_EMUL.ordinal()].bytesPerWord = (byte) (EmulTraits.getWordSize());
            }

            // Get device serial number range.
            if (xmp.hasUniqueID()) {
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
                // The end covers one register word. For example 2 bytes per word and 1 byte per
                // address give FromAddr + 1.
                long EndAddr = FromAddr + (BytesPerWord / BytesPerAddr) - 1;

                // Setup a MI to encode this shadow reg to reg information.
                ShadowRegRemaps.add(new MemoryTransfer(NMMR.class, FromAddr, EndAddr, ToAddr, BytesPerAddr, 4));
            }

            // get the device and version ids
            DDSInfo.SetDevIDValue((int) pic.getMainPartition().getDeviceIDValue());
            DDSInfo.SetDevIdAddress((int) pic.getMainPartition().getDeviceIDRange().first.longValue());
            DDSInfo.SetDevIdMask((int) pic.getMainPartition().getDeviceIDMask());

            // Read through XMLs to figure out the revisions of the device.
            node2 = pic.walk(pic.getDoc(), "/PIC/PhysicalSpace/DeviceIDSector/");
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
            if (Val != null) {
                HasRevisionId = true;
                DDSInfo.memGeneric.DevSpecificFlags |= 0x08;
            }

            // Read through The XMls to figure out the version IDs on this device.
            node2 = pic.walk(pic.getDoc(), "/PIC/ProgramSpace/DeviceIDSector/");
            if (node2 != null) {
                NodeList nodes = node2.getChildNodes();
                if (nodes != null) {
                    String NodeStr;
                    XMLHelpers xmh = new XMLHelpers();
                    for (int i = 0; i < nodes.getLength(); i++) {
                        // At most 8 version IDs fit. Entries after that are ignored.
                        if (x >= 8) {
                            break;
                        }
                        node2 = nodes.item(i);
                        if (node2.getNodeName().equals("edc:DEVIDToRev")) {
                            NodeStr = xmh.GetNodeAttributeText(node2, "edc:value");
                            if (NodeStr != null) {
                                try {
                                    // x is incremented before Integer.parseInt runs, so a value
                                    // that fails to parse still uses up one of the 8 slots and
                                    // leaves a 0 there. Values above 0x7FFFFFFF fail to parse, and
                                    // the substring(2) assumes a two-character prefix.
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
                // Voltages are sent in units of 125 mV, and the fraction is truncated. For example
                // 3.3 V gives 3300 / 125 = 26.4, which becomes 26, and 5.0 V gives 40. The byte
                // cast wraps anything above 127 units (15.875 V).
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
            if (Val != null) {
                TempFloat = Float.parseFloat(Val);
                DDSInfo.SetVPPVoltageDef((byte) ((Float.parseFloat(Val) * 1000) / 125));
                // The 5.00 V threshold decides HighVoltagePart. Without the attribute, the field
                // keeps its previous value.
                if (TempFloat < 5.00) {
                    HighVoltagePart = false;
                } else {
                    HighVoltagePart = true;
                }
            }

            Val = GetNodeAttributeText("/PIC/Breakpoints/", "edc:hwbpcount", pic);
            if (Val != null) {
                if (Val.contains("0x")) {
                    NumHWBps = (int) Long.parseLong(Val.substring(2), 16);
                } else {
                    NumHWBps = (int) Long.parseLong(Val);
                }
            }
            // Get Processor Id
            Val = GetNodeAttributeText("/PIC", "edc:procid", pic);
            if (Val != null) {
                // Processor ID hex follows a two-character prefix, and the value is cut to 16
                // bits.
                DDSInfo.ProcId = (short) Integer.parseInt(Val.substring(2), 16);
            }

            // See if we are page erase:
            Val = GetNodeAttributeText("/PIC/Programming", "edc:panelsize", pic);
            int TempPanel;

            if (Val != null) {
                // Panel sizes of one or two characters are decimal, and longer ones are hex after
                // a two-character prefix. For example "16" gives 16 and "0x400" gives 1024.
                if (Val.length() <= 2) {
                    TempPanel = Short.parseShort(Val);
                } else {
                    TempPanel = Integer.parseInt(Val.substring(2), 16);
                }

                DDSInfo.memGeneric.PanelSize = (short) TempPanel;
                if (DDSInfo.memGeneric.PanelSize != 0) {
                    // The panel count is the inclusive program end divided by the panel size, so
                    // the program range must already be filled. For example 0x7FFF / 0x400 gives
                    // 31.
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
            DDSInfo.voltages.LvThresh = 0;
            if (Val != null) {
                DDSInfo.voltages.LvThresh = (byte) ((Float.parseFloat(Val) * 1000) / 125);
            }

            // Get Erase algo
            Val = GetNodeAttributeText("/PIC/Programming", "edc:erasealgo", pic);
            DDSInfo.memGeneric.EraseAlg = 0;
            if (Val != null) {
                DDSInfo.memGeneric.EraseAlg = Short.parseShort(Val, 16);
            }

            Programming pgming = pic.getProgramming();

            if (pgming != null) {
                DDSInfo.waitTimes.PGMWAIT = (short) pgming.getPgmWait();
                DDSInfo.waitTimes.LVPGMWAIT = (short) pgming.getLvPgmWait();
                // HasFlashMem selects flash-data wait times and latches over EE data ones.
                // HasDataFlashMem has no effect on this choice.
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
                // The erase latch count is split across two bytes. For example 0x140 gives
                // RowErase 0x40 through the byte cast and a high byte of 0x01.
                DDSInfo.memGeneric.LatchesHighByte.RowEraseHighByte = (byte) ((pgming.getEraseLatches() >>> 8) & 0xFF);
            }

            // Set the tool power supply voltage attribute (defaults to default VDD voltage in the
            // XML file.
            ToolPowerLevel = DefaultVDDVoltage;

            // See if the high VDD is a max suggestion, rather than
            // max capability.  If so, set that flag.
            Val = GetNodeAttributeText("/PIC/Power/VDD/", "edc:maxvoltageissuggestion", pic);
            if (Val != null) {
                // This match is case-sensitive, unlike the other true/false attributes here.
                if (Val.equals("true")) {
                    DDSInfo.memGeneric.DevSpecificFlags |= 0x0001;
                }
            }

            // See if we want to do a VPP First for this part:
            Val = GetNodeAttributeText("/PIC/Programming", "edc:hasvppfirst", pic);
            // Only the attribute's presence counts, so "false" still sets HasVPPFirst.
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

            ConfigBitsCheckerInterface CfgChkr = assembly.getLookup().lookup(ConfigBitsCheckerInterface.class);
            if (CfgChkr != null) {
                ArrayList<ConfigFieldInfo> CFIs;
                CFIs = CfgChkr.GetSlaveDebugBitInfo();
                if (CFIs != null) {
                    // AlwaysPgmCfgs is set whenever the list is non-null, even if the list is
                    // empty and no slot is written.
                    AlwaysPgmCfgs = true;
                    // Only the first entry is used.
                    for (ConfigFieldInfo CFI : CFIs) {
                        int M = (int) CFI.Mask;
                        int V = (int) CFI.Val;
                        // V becomes the inverted config value limited to the field mask. For
                        // example Mask 0x3 and Val 0x1 give V = 0x2. Slot 12 carries the address
                        // and the mask, and slot 13's address field carries V.
                        V ^= 0xFFFFFFFF;
                        V &= M;
                        DDSInfo.SetMemDescAddr(12, (int) CFI.Addr);
                        DDSInfo.SetMemDescSize(12, (int) CFI.Mask);
                        DDSInfo.SetMemDescAddr(13, V);
                        break;
                    }
                }
            }

            // Program and config are always marked for programming. The other regions only get
            // their selection range copied, and only when their end is nonzero, so a region ending
            // at 0 is treated as absent.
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

            // Erase-all and high-voltage MCLR are reset on every load, so earlier settings do not
            // carry over.
            EraseAllB4Pgming = true;
            UseHighVoltageOnMclr = false;

            // Pin scanning and single-partition info run last, after all memory, power and config
            // data are filled.
            GetPinInfo(pic);

            GetSinglePartitionInfo(pic);
        } catch (Anomaly anomaly) {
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
                xPICFactory.getInstance().release(pic);
            }
        }
    }
    
    /**
     * Returns the region's begin and end address, hex when the text contains 0x and decimal
     * otherwise. It returns null when the region is missing or any step throws. The end is
     * returned as written, and the caller subtracts 1.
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
    
    /**
     * Sets HasPGMPin when any virtual pin is named PGM in any letter case. It only ever sets the
     * flag, never clears it.
     */
    protected void GetPinInfo(xPIC pic) {
    	edcDendron edcUtil = new edcDendron();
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
}
