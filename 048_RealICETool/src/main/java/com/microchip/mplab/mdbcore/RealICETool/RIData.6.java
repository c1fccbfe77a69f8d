package com.microchip.mplab.mdbcore.RealICETool;

import com.microchip.crownking.Pair;
import com.microchip.crownking.edc.AC;
import com.microchip.crownking.edc.MemoryPartition;
import com.microchip.crownking.mplabinfo.DeviceSupport;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.libs.MPLABDocumentLocator.MPLABDocumentLocator;
import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.RealICETool.utils.BitInfo;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIUsefulFunctions;
import com.microchip.mplab.mdbcore.RealICETool.utils.XMLHelpers;
import com.microchip.mplab.mdbcore.ToolExecMediator.ToolExecMediator;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ISymbol;
import com.microchip.mplab.mdbcore.translator.interfaces.ITranslator;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Collects the tool's per-device data from the tool XML, the header database or device support,
 * and firmware files, into DDSInfo and MemoryData.
 */
public class RIData  implements RIDataInterface {

    protected MemData MemoryData[];

    /**
     * Its first five characters are relied on when the debugger algorithm suffix is replaced.
     */
    protected String DebugExecPrefix = "RIDE_";
    protected String RIDirectory;
    protected String LatestFirmwareFile;
    protected RIVer LatestFirmwareVersion;
    protected RIVer DefaultFirmwareVersion;
    protected String LatestBootloaderFile;
    public String FW_PREFIX = "RIFW_";
    public String BOOT_PREFIX = AP_PREFIX + BOOT_TYPE_STR;
    protected int RequiredFirmwareType = 7;
    public String ToolXMLFile = "rice.rice";
    public String ToolJarFile = "REALICE.jar";
    public String ToolHdrFile = "MPHeader.xml";
    public String ToolHdrFilePath = "xml";
    public String ToolHdrJarFile = "mplabinfo.jar";
    protected String DeviceName;  //The actual name of the device given by the user
    protected String HeaderName = ""; //The name of the device whose header is being used
    protected String PluginBoard = "";
    public RIDevDataBaseInfo DDSInfo = new RIDevDataBaseInfo();
    protected RIFamilyBaseInterface RIFamily;
    protected ITranslator translator;
    protected ToolExecMediator toolMediator;

    protected RIMessagesInterface DataMessages = null;
    protected String HeaderDbgEng = null;

    int AlternatHdrId = 0;
    boolean HasRevisionId = false;

    protected xPIC ExPIC;
    protected boolean SendIndividualConfigs = false;
    protected boolean BlankCheckCfgsOnHost = false;
    protected boolean SendBrackets = false;
    boolean HdrDevSelInFlash = false;
    protected boolean AlwaysPgmCfgs = false;
    
    protected ArrayList<BitInfo> writeLockEntries = new ArrayList<BitInfo>();
    boolean targetIsWriteLocked = false;
    boolean supportsSecureJTAG = false;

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
        // Returns a copy, so callers cannot change the stored entries.
        ArrayList<BitInfo> out = new ArrayList<BitInfo>(writeLockEntries);
        return out;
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

    protected void GetPCInfo() throws RIExceptions {
        // Order matters: the header data read after the tool file may override DebugAlg and
        // RequiredFirmwareType, so swapping these calls would change which source wins.
        GetToolXMLData();
        GetHeaderXMLData();
        GetPluginBoardData();
        GetEmuData();
        GetMplabInfoData();
        FindICDType();
        MPLABDocumentLocator mdl = new MPLABDocumentLocator();
        mdl.setJar(ToolJarFile);
        // Without a tool directory, no firmware or bootloader is looked up and the version fields
        // stay unset.
        if (RIDirectory != null) {
            mdl.setFileRegularExpression(FW_PREFIX + ".*");
            ArrayList<String> tempArray = mdl.findDocs();
            String Files[] = new String[tempArray.size()];
            tempArray.toArray(Files);

            Files = RIUsefulFunctions.GetFilesFromPaths(Files);
            // A null list skips the update, leaving the previous firmware file and versions in
            // place.
            if (Files != null) {
                LatestFirmwareFile = GetLatestFile(Files, FW_PREFIX.length());
                GetFWDownloadFiles(LatestFirmwareFile, true);
                // The prefix length lets the version be read from the text that follows "RIFW_".
                LatestFirmwareVersion = GetFileVersion(LatestFirmwareFile, FW_PREFIX.length());
                DefaultFirmwareVersion = LatestFirmwareVersion;
            }


            mdl.setFileRegularExpression(BOOT_PREFIX + ".*");
            tempArray = mdl.findDocs();
            Files = new String[tempArray.size()];
            tempArray.toArray(Files);

            Files = RIUsefulFunctions.GetFilesFromPaths(Files);
            if (Files != null) {
                LatestBootloaderFile = GetLatestFile(Files, BOOT_PREFIX.length());
                // Only the bootloader name is stored with its directory. The firmware name stays
                // bare.
                LatestBootloaderFile = RIDirectory + "/" + LatestBootloaderFile;
            }
        }
    }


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
            // The address is 0 when there is no translator, no "_reset" symbol, or the lookup
            // fails. It is narrowed to int.
            DDSInfo.memGeneric.TestAppMemory.StartAddress = (int) Addr;
        }
    }

    protected void GetOverrideData() {
    }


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

            // An entry for the header name takes precedence, and the device's own entry is used
            // only when the header has none.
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
            if (Result == null) {
                // algorithmtype and minoralgorithm are mandatory. The remaining attributes are
                // optional and leave their defaults when absent.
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
                // DebugAlg is parsed as hex, then written back as two lowercase hex digits. For
                // example, "1A" gives 26 and the prefix "RIDE_1a".
                Temp = String.format("%02x", DDSInfo.memGeneric.DebugAlg);
                DebugExecPrefix = DebugExecPrefix + Temp;
            }


            Result = XMLH.GetChildAttributeValue(node, "rice:erasealg");
            if (Result != null) {
                DDSInfo.EraseAlg = Short.parseShort(Result);
            }

            Result = XMLH.GetChildAttributeValue(node, "rice:sendindividualcfgs");
            // Sending configs individually also turns on host blank check. These flags are only
            // ever set here, never cleared, so a later "false" attribute has no effect.
            if ((Result != null) && Result.equals("true")) {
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
                // The locator is asked for a fresh stream rather than reusing the one already
                // consumed by the first parse.
                temp = mdl.locateDoc();
                Expr = String.format("/rice:rice/rice:device[@rice:name='%s']", PluginBoard);
                node = XMLH.GetNode(Expr, XMLH.OpenXMLFileAndReturnDoc(temp, "http://crownking/rice"));
                if (node != null) {
                    Result = XMLH.GetChildAttributeValue(node, "rice:algorithmtype");
                    if (Result != null) {
                        // The plugin board value replaces the device or header entry's firmware
                        // type. An algorithmtype in the header database, read later, can still
                        // override it.
                        RequiredFirmwareType = Short.parseShort(Result);
                    }
                }
            }

        } catch (Exception Ex) {
            // Every failure, including the missing-attribute RIExceptions above and number parse
            // errors, is reported as the same MAJOR error.
            throw new RIExceptions(DataMessages.GetString("FAILED_GETTING_TOOL_INFO"), RIExceptions.Type.MAJOR);
        }

    }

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
                    // substring(2) drops a two-character prefix such as "0x" before the hex parse.
                    // A value without it loses digits or throws, and the catch below reports that
                    // as FAILED_GETTING_TOOL_INFO.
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
                    // Bit 0x08 of DevSpecificFlags marks that the device has a revision id.
                    DDSInfo.memGeneric.DevSpecificFlags |= 8;
                }
                // The header may override the debugger algorithm and the firmware type
                if (!HeaderName.isEmpty() && (TempStr = XMLH.GetNodeAttributeText(node, "debuggeralgorithm")) != null) {
                    DDSInfo.memGeneric.DebugAlg = Short.parseShort(TempStr, 16);
                    String ReallyTemp = String.format("%02x", DDSInfo.memGeneric.DebugAlg);
                    // Keeps only the five-character "RIDE_" stem, so a header algorithm replaces
                    // any suffix added from the tool file instead of appending a second one. For
                    // example, "RIDE_03" becomes "RIDE_1a" for a header value of 1A.
                    DebugExecPrefix = DebugExecPrefix.substring(0, 5) + ReallyTemp;
                }
                if (!HeaderName.isEmpty() && (TempStr = XMLH.GetNodeAttributeText(node, "algorithmtype")) != null) {
                    RequiredFirmwareType = Short.parseShort(TempStr);
                }

                HeaderDbgEng = XMLH.GetNodeAttributeText(node, "dbgeng");


                Node TempNode;
                TempStr = null;
                // A child element named after the device supplies the select value and may replace
                // the header-level devid.
                if ((TempNode = XMLH.GetChildWithAttributeValue(node, "name", DeviceName)) != null) {
                    TempStr = XMLH.GetNodeAttributeText(TempNode, "devselval");
                }
                if (TempStr != null) {
                    int Num = Integer.parseInt(TempStr.substring(2), 16);
                    DDSInfo.SetDevHdrDevSelVal(Num);
                    // Without a devseladdr the select value is kept only as AlternatHdrId, and the
                    // header's select value goes back to 0.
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
                // Without an entry in the header database, the header details come from device
                // support instead.
                GetHeaderInfoTheNewWay();
            }

            // Runs for both the database and the device-support paths.
            CheckHeaderCondsiderations();
        } catch (Exception Ex) {
            throw new RIExceptions(DataMessages.GetString("FAILED_GETTING_TOOL_INFO"), RIExceptions.Type.MAJOR);
        }

    }

    protected void GetHeaderInfoTheNewWay() throws Exception {
        DeviceSupport devS = DeviceSupport.getInstance();
        List<DeviceSupport.HeaderInfoPerDevice> HdrList = devS.getHeaderInfoListForDevice(DeviceName);
        DeviceSupport.Header Hdr = null;
        DeviceSupport.HeaderInfoPerDevice HdrInfo = null;
        AC ac = ExPIC.getAC();

        // Hdr ends up as the last header visited even when no name matches. Only HdrInfo shows a
        // real match, which is why both are tested below. With an empty list nothing is set.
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
            // The header device id is taken from the device's own id.
            DDSInfo.SetDevHdrHeaderDevId(DDSInfo.GetDevIdValue());
            long L = Hdr.getDevSelAddr();
            DDSInfo.SetDevHdrDevSelAddr((int) L);
            DDSInfo.SetDevHdrDeAddr((int) toolMediator.getStartAddress("de"));
            DDSInfo.SetDevHdrCfgAddr((int) MemoryData[MemTypes.RI_CFG.ordinal()].StartAddress);
            if (ac != null) {
                MemoryPartition MP = ac.getMainPartition();
                // The calibration address is written only when the main partition has calibration
                // memory. Otherwise the earlier value stays.
                if ((MP != null) && MP.hasCalibrationMemory()) {
                    Pair<Long, Long> range = ac.getMainPartition().getCalibrationRange();
                    DDSInfo.SetDevHdrCalAddr((int) range.first.longValue());
                }
            }
            L = HdrInfo.getDevSelVal();
            DDSInfo.SetDevHdrDevSelVal((int) L);
            if (ac != null) {
                try {
                    // Only the low 8 bits of the latch count are kept. Any failure reading it
                    // leaves the latch settings unchanged.
                    byte Latches1 = (byte) (int) ac.getProgramming().getPgmLatches();
                    if (Latches1 != DDSInfo.latches.PgmMem) {
                        DDSInfo.SetLatchesHighBytePgmMem(Latches1);
                    }
                } catch (Exception e) {
                    // Latch information is optional
                }
                // Device select register located in flash
                Long TRA2 = ac.getTargetRegisterAddr2();
                if (TRA2 != null) {
                    // The device select register occupies a single program-memory address, so
                    // start equals end and the size is one address's bytes. It is published as
                    // memory descriptor 6.
                    MemoryData[MemTypes.RI_DEVSEL.ordinal()].StartAddress = TRA2;
                    MemoryData[MemTypes.RI_DEVSEL.ordinal()].EndAddress = TRA2;
                    MemoryData[MemTypes.RI_DEVSEL.ordinal()].byteSize = MemoryData[MemTypes.RI_PGM.ordinal()].bytesPerAddr;
                    MemoryData[MemTypes.RI_DEVSEL.ordinal()].bytesPerAddr = MemoryData[MemTypes.RI_PGM.ordinal()].bytesPerAddr;
                    DDSInfo.SetMemDescAddr(6, (int) MemoryData[MemTypes.RI_DEVSEL.ordinal()].StartAddress);
                    DDSInfo.SetMemDescSize(6, (int) MemoryData[MemTypes.RI_DEVSEL.ordinal()].byteSize);
                    HdrDevSelInFlash = true;
                    long TRA = ac.getTargetRegisterAddr();
                    // Replaces the select address set from the header above.
                    DDSInfo.SetDevHdrDevSelAddr((int) TRA);
                }
            }
        }
    }

}
