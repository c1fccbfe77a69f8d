package com.microchip.mplab.ipecmd.commandline;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.microchip.crownking.Pair;
import com.microchip.crownking.edc.Region;
import com.microchip.crownking.mplabinfo.DeviceSupport;
import com.microchip.crownking.mplabinfo.DeviceSupportException;
import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.crownkingx.xMemTraits;
import com.microchip.mplab.crownkingx.xMemoryPartition;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.crownkingx.xRegion;
import com.microchip.mplab.ipecmd.common.SharedData;
import com.microchip.mplab.ipecmd.common.TableGenerator;
import com.microchip.mplab.ipecmd.displays.MemoryView;
import com.microchip.mplab.ipelib.IPELibrary;
import com.microchip.mplab.ipelib.PackUtils;
import com.microchip.mplab.ipelib.device.CDevice;
import com.microchip.mplab.ipelib.toolsupport.ToolType;
import com.microchip.mplab.lib.scripting.MapWithDefaults;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.PtgImageInfo;
import com.microchip.mplab.libs.packmanagerservice.interfaces.MPLABPackContext;
import com.microchip.mplab.libs.packmanagerservice.interfaces.PackRelease;
import com.microchip.mplab.libs.toolpacksupport.interfaces.ToolPackRelease;
import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.checksum.common.BufferChecksumHelper;
import com.microchip.mplab.mdbcore.memory.MemoryModel;
import com.microchip.mplab.mdbcore.memory.MultiPartition;
import com.microchip.mplab.mdbcore.memory.memorytypes.ProgramMemory;
import com.microchip.mplab.mdbcore.pm5.service.commands.responses.Pm5Versions;
import com.microchip.mplab.mdbcore.pm5.service.utils.ServiceQueryException;
import com.microchip.mplab.mdbcore.sqtpenv.SQTPEnvironment;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.Scanner;
import java.util.Set;
import java.util.logging.Level;

import org.openide.util.Exceptions;

/** This class is used for the command line arguments.
 *
 * This class will process the user requests passed on the command line
 */
public class CmdApp {

    private MemoryView memoryView;
    private CDevice deviceInfo;
    private ToolPackFinder finder;
    private xPIC picdevicedb;
    private Socket serverSocket;
    private IPELibrary ipeLibrary;

    /**
     * Bit set of requested operations, tested through isOperationFlagSet with CommandCodes values.
     */
    private long m_OperationFlags;
    private int m_EnvironmentSelectionFlags;
    private int m_MemorySelectionFlags;
    /**
     * Regions chosen for reading. They are kept apart from m_MemorySelectionFlags, and
     * isToolRequiredSwitchPresent checks them on their own.
     */
    private int m_ReadMemorySelectionFlags;

    private int m_VerifyMemorySelectionFlags;

    // PIC Device related variables
    /* Variable to hold the PICDevice */
    private String m_DeviceString = "";
    private boolean isMCP;
    /* Variable to hold the PICDevice  after getting the MCP devicename*/
    private String m_FormatedDeviceString = "";

    private ArrayList connectedToolList;
    private boolean displayToolList;
    private String activeToolSelection = "";
    private String activeToolSerialNo = "";
    private boolean activeToolSelected;

    private String m_HexFilePath = "";    // Hex file can be passed as a command line argument


    private String m_ReadHexFilePath = "";	// Read hex file can be passed as a command line argument

    // Log File related variables
    /* Variable to hold the logger level */
    private char m_LogLevel = '0';
    private String m_LogFilePath = "";  // Log file can be passed as a command line argument
    private String m_SQTPNumFilePath = "";
    private String m_EnvironmentString = ""; // Environment file can be passed as a command line argument
    /* Variable to check serial number is selected from command line */
    private boolean m_SnoSelected;

    private SharedData sharedData;
    private boolean m_isToolMustFlag;


    /* Variables to hold the MinVdd Value */
    private String m_vddMinVoltage = "0.0";
    private String m_vddMaxVoltage = "0.0";
    private String m_vddNominalVoltage = "0.0";

    /* Variables to hold the AppVdd Value */
    private String m_vddAppVoltage = "0.0";	// Applied VDD voltage

    /* Variables to hold the Vpp Value */
    private String m_vppVoltage = "0.0";
    private String m_voltageValue = "0.0";

    /**
     * Start and end addresses are paired per region. Each pair is meant to be read together, start
     * first.
     */
    private long m_PgmMemRangeStartAddress;
    private long m_PgmMemRangeEndAddress;
    private long m_EEMemRangeStartAddress;
    private long m_EEMemRangeEndAddress;
    private long m_bootMemRangeStartAddress;
    private long m_bootMemRangeEndAddress;
    private long m_CfgMemRangeStartAddress;
    private long m_CfgMemRangeEndAddress;
    private long m_AuxMemRangeStartAddress;
    private long m_AuxMemRangeEndAddress;

    private String parseErrorMsg = "";
    private boolean setDefaultValue;
    private String manualFirmwarePath = "";
    private String pm3Path4mCard = "";
    private boolean m_SafeMode;
    private String m_ReprogramFilePath = "";

    private static final String PROG_DFP_PROPERTY = "progcli.dfp";

    private boolean bRedoFlag;
    private long lPassCount;
    private String saveEnv_Desc = "None";
    private String saveEnv_MiscFile = "";
    private boolean exe_flag;
    private boolean jar_flag;

    private String m_PreservePgmStartAddress = "";
    private String m_PreservePgmEndAddress = "";
    private String m_PreservePgmAddrRange = "";
    private String m_PgmMemSpecificRangeStartAddress = "";
    private String m_PgmMemSpecificRangeEndAddress = "";
    private String m_PreserveEEPROMAddrRange = "";
    private File envFile;

    private String ptgImage = "";
    private String packInfo = "";
    private String toolPackVersion = "";

    private int m_MemorySelection;
    private boolean m_SerialNoExist;
    private String serialport = "";
    private boolean isSerialcom;

    private long calibration_data;
    private long m_BigpgmMemRangeStartAddress;
    private long m_BigpgmMemRangeEndAddress;
    private boolean BigA;
    private boolean displayProgMemRange;

    private List<PackRelease> packReleases;
    private String sCustomDFPDirPath = "";
    private String m_PTGImageName = "";

    /*
        Default Values for ICD4 or PK4 in Options are :
        LED Brightness = 5 ,
        Program Speed = Max
        PGC, PGD = Pull Down, 4.7
    */
    private int m_ICD4_or_PK4_Setting;
    private String m_ICD4_or_PK4_LEDBrightnessValue = "5";
    private String m_ICD4_or_PK4_PGC = "Pull Down";
    private String m_ICD4_or_PK4_PGD = "Pull Down";
    private String m_ICD4_or_PK4_PGCValue = "4.7";
    private String m_ICD4_or_PK4_PGDValue = "4.7";
    private String m_ICD4_or_PK4_Speed = "Max";

    private int m_AVRSAMSupport;
    private int m_SPLSettingSupport;

    /*
        Default Values for AICE in Options are :
        Communication Speed = 0.100 MHz
        Communication Interface = JTAG
    */
    private String m_AICE_SpeedValue = "0.100";
    private String m_AICE_interface = "JTAG";

    private int m_JTAGComnSupport;
    private String m_JTAG_interface = "JTAGComn"; /*JTAG Communication*/

    private int m_AVR_HighVoltageActivation;
    private String m_AVRHighVoltageActivationValue = "";
    private String m_Commn_interface = "JTAG";
    private String m_CommSpeedValue = "0.100";

    private int m_ChipEraseSupport;
    private String m_ChipEraseDefaultKey = "0xffffffff,0xffffffff,0xffffffff,0xffffffff";
    private String m_ChipEraseType = "ChipEraseAll";
    private String m_DeviceActions = "";
    private String m_DevActionFuncName = "";

    private int m_DFPSettingSupport;
    private int m_ChecksumSupport;
    private int m_OTPPgmmingSupport;
    private int m_PTGImage;

    /**
     * Each switch is listed with both '-' and '/' prefixes, so a new switch needs both entries.
     */
    private final List<String> pCommands = Arrays.asList("-ula", "-ulp", "-ule", "-ugae", "-usae", "-ude", "-ugfi", "-ute", "-ups", "-ugl",
                "/ula", "/ulp", "/ule", "/ugae", "/usae", "/ude", "/ugfi", "/ute",   "/ups", "/ugl"); //PM5 pCommands
    private final String fakeDeviceForPM5Assembly = "PIC10F200";
    private boolean isFakeAssemblyRequired;
    private boolean isPM5orPACommand;
    private List<String> paramsAdaptersList = new ArrayList<>();
    private List<String> adaptersList = new ArrayList<>();
    private String pm5orPaEnvironment = "";


    private List<String> paramsPm5MainSerialList = new ArrayList<>();
    private String pm5MainSerial = "";
    private boolean isLaCmdActive,isLeCmdActive,isSaeCmdActive,isGaeCmdActive,isTeCmdActive,isDeCmdActive,isGfiCmdActive;
    private boolean isLpm5CmdActive;
    private boolean isPrgStatsCmdActive;
    private boolean isGetLogCmdActive;

    public CmdApp()
    {
        sharedData = SharedData.getSingletonObject();
        m_OperationFlags =0;
    }

    /**
     * The socket is only stored; the shared singleton still serves output as in the no-argument
     * constructor.
     */
    public CmdApp(Socket socket)
    {
        sharedData = SharedData.getSingletonObject();
        this.serverSocket = socket;

    }

    /**
     * Pack chosen on the progcli command line (--dfp). CreateAssembly reads it back from the
     * PROG_DFP_PROPERTY system property as "name,version,vendor".
     */
    public static void setDfpOverride(String name, String version, String vendor) {
        System.setProperty(PROG_DFP_PROPERTY, name + "," + version + "," + (vendor == null ? "" : vendor));
    }


    private boolean initApplication(String aDeviceName) {
            boolean rc = true;

            // PM5 commands can run without a device. In that case the assembly is built for
            // fakeDeviceForPM5Assembly so that a library session can exist. A null aDeviceName
            // throws here.
            if (isFakeAssemblyRequired && aDeviceName.isEmpty()) {
                aDeviceName = fakeDeviceForPM5Assembly;
            }
            rc = CreateAssembly(aDeviceName);
            return rc;
    }

        /**
         * Expects "name,version,vendor". Fewer than three fields gives an empty map, and fields
         * after the third are ignored. split drops trailing empty fields, so "a,b," also gives an
         * empty map. Example: "P,1.2.3,V" gives PackName P, PackVersion 1.2.3, PackVendor V.
         */
        private Map<String,String> FetchPackInfo(String packInfoData)
    {
    Map<String, String> packInfo = new HashMap<>();

            String[] spackInfo = packInfoData.split(",");

            if (spackInfo != null && spackInfo.length > 2) {
                packInfo.put("PackName", spackInfo[0]);
                packInfo.put("PackVersion", spackInfo[1]);
                packInfo.put("PackVendor", spackInfo[2]);
            }
        return packInfo;
    }

    private boolean getDeviceNameFromPM3File()
{
        boolean isOpSuccessful = true;
        char c;
    String m_fileExtension;
    int lastIndex;
    String m_Destination;

        //Getting Device Name from the Environment file
        if (isEnvironmentFlagSet(CommandCodes.M_ENV_LOAD)) {
            // charAt(0) needs a non-empty environment string. The first character picks the source
            // ('C' or 'c' for a local path, 'P' or 'p' for the PM3 card), and substring(1) is the
            // path itself.
            c = m_EnvironmentString.charAt(0); //'P' selects an environment on the PM3 card
            if (c == 'C' || c == 'c') {
                m_fileExtension = sharedData.getExtention(m_EnvironmentString.substring(1));
                if (m_fileExtension != null && (m_fileExtension.compareToIgnoreCase("pm3") == 0 || m_fileExtension.compareToIgnoreCase("pen") == 0)) {
                    m_FormatedDeviceString = ipeLibrary.getDeviceNameInEnv(m_EnvironmentString.substring(1));
                    try {
                        m_SQTPNumFilePath = ipeLibrary.getSqtpFileNameInEnv(m_EnvironmentString.substring(1));
                    } catch (UnsupportedEncodingException ex) {
                        Exceptions.printStackTrace(ex);
                    }
                } else {
                    // the path is an environment folder holding <folder name>.pm3 or <folder name>.pen
                    lastIndex = m_EnvironmentString.substring(1).replace("\\", "/").lastIndexOf('/');
                    // The last path component names the environment file inside the folder.
                    // Backslashes are turned into '/' only to find the split point; replace keeps
                    // the length, so the index still fits the unreplaced string. Example:
                    // "Cenvs\Board1" gives "Board1" and opens "envs\Board1/Board1.pm3". With no
                    // separator, lastIndex is -1 and the whole name is used.
                    m_Destination = m_EnvironmentString.substring(1).substring((lastIndex) + 1);
                    envFile
                            = new File(m_EnvironmentString.substring(1) + "/" + m_Destination + ".pm3");
                    if (envFile.exists()) {
                        m_FormatedDeviceString = ipeLibrary.getDeviceNameInEnv(m_EnvironmentString.substring(1) + "/" + m_Destination + ".pm3");
                        try {
                            m_SQTPNumFilePath = ipeLibrary.getSqtpFileNameInEnv(m_EnvironmentString.substring(1) + "/" + m_Destination + ".pm3");
                        } catch (UnsupportedEncodingException ex) {
                            Exceptions.printStackTrace(ex);
                        }
                    } else {
                        // With exe_flag set, only the .pm3 file is looked for. If it is absent, no
                        // error is raised here, m_FormatedDeviceString keeps its earlier value and
                        // the method returns true.
                        if (!exe_flag) {
                            envFile
                                    = new File(m_EnvironmentString.substring(1) + "/" + m_Destination + ".pen");
                            if (envFile.exists()) {
                                m_FormatedDeviceString = ipeLibrary.getDeviceNameInEnv(m_EnvironmentString.substring(1) + "/" + m_Destination + ".pen");
                                try {
                                    m_SQTPNumFilePath = ipeLibrary.getSqtpFileNameInEnv(m_EnvironmentString.substring(1) + "/" + m_Destination + ".pen");
                                } catch (UnsupportedEncodingException ex) {
                                    Exceptions.printStackTrace(ex);
                                }
                            } else {
                                sharedData.quitAndSendErrorCode("Environment file does not exists", CommandCodes.OPFAILURE);
                                return false;
                            }
                        }
                    }
                }
            } else if (c == 'P' || c == 'p') {
                // On the card only .pm3 is accepted. A .pen name is reported as missing, and any
                // other name is treated as an environment folder.
                m_fileExtension = sharedData.getExtention(m_EnvironmentString.substring(1));
                if (m_fileExtension != null && m_fileExtension.compareToIgnoreCase("pm3") == 0) {
                    pm3Path4mCard = ipeLibrary.GetPM3EnvironmentFromPM3SDCard("MPLAB PM3 Card/" + m_EnvironmentString.substring(1), true);
                    try {
                        m_SQTPNumFilePath = ipeLibrary.getSqtpFileNameInEnv("MPLAB PM3 Card/" + m_EnvironmentString.substring(1));
                    } catch (UnsupportedEncodingException ex) {
                        Exceptions.printStackTrace(ex);
                    }
                } else {
                    if (m_fileExtension != null && m_fileExtension.compareToIgnoreCase("pen") == 0) {
                        sharedData.quitAndSendErrorCode("Environment file does not exists", CommandCodes.OPFAILURE);
                        return false;
                    }
                    // the path is an environment folder on the card holding <folder name>.pm3
                    envFile = new File(m_EnvironmentString.substring(1));
                    // envFile is used here only for getName(), not for an existence check.
                    // Example: "PEnvs/Board1" reads "MPLAB PM3 Card/Envs/Board1/Board1.pm3".
                    pm3Path4mCard = ipeLibrary.GetPM3EnvironmentFromPM3SDCard("MPLAB PM3 Card/" + m_EnvironmentString.substring(1) + "/" + envFile.getName() + ".pm3", true);
                    try {
                        m_SQTPNumFilePath = ipeLibrary.getSqtpFileNameInEnv("MPLAB PM3 Card/" + m_EnvironmentString.substring(1) + "/" + envFile.getName() + ".pm3");
                    } catch (UnsupportedEncodingException ex) {
                        Exceptions.printStackTrace(ex);
                    }
                }
                // The device name is read from the path returned by the card, not from the name
                // typed on the command line. An empty name stops the run with OPFAILURE.
                m_FormatedDeviceString = ipeLibrary.getDeviceNameInEnv(pm3Path4mCard);
                if (m_FormatedDeviceString.contentEquals("")) {
                    sharedData.quitAndSendErrorCode("", CommandCodes.OPFAILURE);
                    return false;
                }

                // create assembly unit
                isOpSuccessful = CreateAssembly(m_FormatedDeviceString);

                // The session is attempted even when CreateAssembly failed. A session failure
                // returns false; otherwise the assembly result is returned.
                if (!processToolAndCreateDebuggerSession()) {
                    return false;
                }
            }
        }
        return isOpSuccessful;
}

    /**
     * Refreshes connectedToolList from the library as a side effect; the name and index lookups
     * below read that cached list. The serial number is matched case-insensitively, the first
     * match wins, and "" means none.
     */
    private String getFullToolIdentifierBySno(String SerialNo)
{
    String port = "";

        connectedToolList = ipeLibrary.getCurrentAvailableToolList();
        if (connectedToolList != null) {
            if (connectedToolList.isEmpty() == true) {
                return port;
            }
            for (int i = 0; i < connectedToolList.size(); i++) {

                if (getSerialNoOrName(connectedToolList.get(i).toString(), true).compareToIgnoreCase(SerialNo) == 0) {
                    port = connectedToolList.get(i).toString();
                    return port;
                }
            }
            return port;
        } else {
            return port;
        }
}

    /**
     * Reads the cached connectedToolList without refreshing it, so a refresh (getNoOfToolConnected
     * or the serial-number lookup) must come first. Returns "" when nothing matches.
     */
    private String getFullToolIdentifierName(String tooName)
{
    String port = "";
        if (connectedToolList != null) {
            if (connectedToolList.isEmpty() == true) {
                return port;
            }
            for (int i = 0; i < connectedToolList.size(); i++) {

                if (getSerialNoOrName(connectedToolList.get(i).toString(), false).compareToIgnoreCase(tooName) == 0) {
                    port = connectedToolList.get(i).toString();
                    if (tooName.compareToIgnoreCase("PM3") == 0) {
                        port = connectedToolList.get(i).toString();
                    }
                    return port;
                }
            }
            return port;
        } else {
            return port;
        }
}

    /**
     * The index is zero-based, while displayToolList numbers entries from 1. A negative or
     * too-large index gives "".
     */
    private String getFullToolIdentifierByID(int m_FDebuggerPort)
{
    String port = "";
        if (connectedToolList != null) {
            if (connectedToolList.isEmpty() == true) {
                return port;
            } else {
                if ((connectedToolList.size()) > m_FDebuggerPort && m_FDebuggerPort >= 0) {
                    port = connectedToolList.get(m_FDebuggerPort).toString();
                    return port;
                }
            }
        }
        return port;
}

    /**
     * Prints the cached list with one-based numbers and does not query the tools again.
     */
    private void displayToolList()
    {
        if (connectedToolList != null) {
            if (connectedToolList.isEmpty() == true) {
                sharedData.printScreen("IPECMD.NOTOOLS_CONNECTED");
            } else {
                sharedData.IPEPrint("Available Tool List");
                sharedData.IPEPrint("-------------------");
                for (int i = 0; i < connectedToolList.size(); i++) {
                    sharedData.IPEPrint(Integer.toString(i + 1) + "  " + connectedToolList.get(i).toString());
                }
            }
        } else {
            sharedData.printScreen("IPECMD.NOTOOLS_CONNECTED");
        }
    }


    private boolean isVerifyDeviceIDB4Program()
    {
        boolean status = false;

        if (isOperationFlagSet(CommandCodes.VERIFY_DEVICEID_B4_PROGRAM)) {
            status = true;
        } else {
            status = false;
        }
        return status;
    }


    /**
     * Lists the operations that cannot run without a connected tool. A hex transfer counts only
     * when PM3 is the selected tool. Any requested memory-region read also counts.
     */
    private boolean isToolRequiredSwitchPresent()
    {
        boolean status = false;

        if (isOperationFlagSet(CommandCodes.DEVICE_IDREVISION_READ)) {
            status = true;
        } else if (isOperationFlagSet(CommandCodes.TRANSFER_HEX_FILE) && activeToolSelection.equalsIgnoreCase("PM3")) {
            status = true;
        } else if (isOperationFlagSet(CommandCodes.PTG_SUPPORT)) {
            status = true;
        } else if (isOperationFlagSet(CommandCodes.PROGRAM_MEMORY_RANGE)) {
            status = true;
        } else if (isOperationFlagSet(CommandCodes.REPORGRAM_MEMORY)) {
            status = true;
        } else if (isOperationFlagSet(CommandCodes.BATCH_PROCESSING)) {
            status = true;
        } else if (isOperationFlagSet(CommandCodes.READ_TARGET)) {
            status = true;
        } else if (isOperationFlagSet(CommandCodes.BLANK_CHECK_DEVICE)) {
            status = true;
        } else if (isOperationFlagSet(CommandCodes.DEVICE_ID_READ)) {
            status = true;
        } else if (isOperationFlagSet(CommandCodes.DOWNLOAD_FIRMWARE)) {
            status = true;
        } else if (isOperationFlagSet(CommandCodes.DISPLAY_PM3_CHECKSUM)) {
            status = true;
        } else if (isOperationFlagSet(CommandCodes.PROGRAM_DEVICE)) {
            status = true;
        } else if (isOperationFlagSet(CommandCodes.READ_INTO_HEX)) {
            status = true;
        } else if (isOperationFlagSet(CommandCodes.PROGRAM_DEVICE)) {
            status = true;
        } else if (isOperationFlagSet(CommandCodes.ERASE_FLASH)) {
            status = true;
        } else if (isOperationFlagSet(CommandCodes.VERIFY_DEVICE)) {
            status = true;
        } else if ( isReadMemoryRegionFlagSet(CommandCodes.M_PROGRAM_REGION) ||
                    isReadMemoryRegionFlagSet(CommandCodes.M_EEDATA_REGION) ||
                    isReadMemoryRegionFlagSet(CommandCodes.M_CFG_REGION)    ||
                    isReadMemoryRegionFlagSet(CommandCodes.M_BOOTFLASH_REGION)  ||
                    isReadMemoryRegionFlagSet(CommandCodes.M_ID_REGION)    ){
            status = true;
        } else {
            status = false;
        }
        return status;
    }


    /**
     * The comparison is case-insensitive. A tool name missing from this list is rejected here even
     * if the tool is connected.
     */
    private boolean validateToolName(String toolName)
    {
        boolean status = false;
        if (       toolName.compareToIgnoreCase("RICE") == 0
                || toolName.compareToIgnoreCase("ICD3") == 0
                || toolName.compareToIgnoreCase("PK3") == 0
                || toolName.compareToIgnoreCase("PM3") == 0
                || toolName.compareToIgnoreCase("PKOB") == 0
                || toolName.compareToIgnoreCase("ICD4") == 0
                || toolName.compareToIgnoreCase("ICD5") == 0
                || toolName.compareToIgnoreCase("PK4") == 0
                || toolName.compareToIgnoreCase("PK5") == 0
                || toolName.compareToIgnoreCase("AICE") == 0
                || toolName.compareToIgnoreCase("SNAP") == 0
                || toolName.compareToIgnoreCase("PKOB4") == 0
                || toolName.compareToIgnoreCase("Edbg") == 0
                || toolName.compareToIgnoreCase("MEdbg") == 0
                || toolName.compareToIgnoreCase("NEdbg") == 0
                || toolName.compareToIgnoreCase("ICE4") == 0
                || toolName.compareToIgnoreCase("J32") == 0
                || toolName.compareToIgnoreCase("PKBASIC") == 0
                || toolName.compareToIgnoreCase("PM5PA") == 0
                || toolName.compareToIgnoreCase("PM5") == 0) {
            status = true;
        } else {
            status = false;
        }
        return status;
    }

    /**
     * Replaces connectedToolList, which the later lookups by name and index read. For PM3 over a
     * serial link on a port other than "5", the serial tool list is refreshed and queried instead
     * of the usual list.
     */
    private int getNoOfToolConnected(String toolName)
    {
        int noOfToolConnected = 0;

        if(activeToolSelection.equalsIgnoreCase("PM3")) {
            if( isSerialcom && !serialport.equals("5")) {
                ipeLibrary.UpdateSerialTools();
                connectedToolList = ipeLibrary.querySerialToolList();
            } else {
                connectedToolList = ipeLibrary.getCurrentAvailableToolList();   //normal one
            }
        } else {
            connectedToolList = ipeLibrary.getCurrentAvailableToolList();   //normal one
        }

        if (connectedToolList != null) {
            for (int i = 0; i < connectedToolList.size(); i++) {
                // Counts every entry whose tool name matches case-insensitively, so two tools of
                // the same kind give 2.
                if (getSerialNoOrName(connectedToolList.get(i).toString(), false).compareToIgnoreCase(toolName) == 0) {
                    noOfToolConnected = noOfToolConnected + 1;
                }
            }
        }
        return noOfToolConnected;
    }

    /**
     * Returns the device name as spelled in the device database, or null if it is not known.
     */
    public static String formatATDeviceName(String deviceName) {

        String resultName = null;
        try {
            DeviceSupport instance = DeviceSupport.getInstance();
            if (instance != null) {
                String[] devicesSorted = instance.getDeviceNames();
                if (devicesSorted != null) {
                    ArrayList<String> devices = new ArrayList<String>(Arrays.asList(devicesSorted));
                    for (String device : devices) {
                        // retrieve the correctly spelled device name, from the database, rather than what was written
                        if (deviceName.compareToIgnoreCase(device) == 0) {
                            // The database spelling is returned, so "pic16f877a" comes back in the
                            // case stored in the database.
                            return device;
                        }

                    }
                }
            }
        } catch (DeviceSupportException e) {
            // no device database: the name is unknown
        }
        return resultName;
    }

	/**
	 * Returns false only for an empty name; every other name sets m_FormatedDeviceString to a
	 * family prefix plus the typed name, e.g. "16F877A" becomes "PIC16F877A" and "33FJ128GP706"
	 * becomes "dsPIC33FJ128GP706". The branch order matters, because each prefix test runs only if
	 * no earlier one matched.
	 */
	private boolean formatDeviceName()
	{
		boolean nextConversionStep = true;
		String DeviceString;
		DeviceString = "";

		if (m_DeviceString.length() == 0)
		{
			return false;
		}

		//Parse for DsPIC
		if ((((m_DeviceString.charAt(0) == '3') && (m_DeviceString.charAt(1) == '3')) || ((m_DeviceString.charAt(0) == '3') && (m_DeviceString.charAt(1) == '0'))))
		{
			DeviceString = "dsPIC";
		} //Serial EEPROM part numbers keep their name without a prefix
		else if ((m_DeviceString.substring(0, 4).compareToIgnoreCase("25LC") == 0) ||
			(m_DeviceString.substring(0, 3).compareToIgnoreCase("25C") == 0) ||
			(m_DeviceString.substring(0, 3).compareToIgnoreCase("25A") == 0) ||
			(m_DeviceString.substring(0, 3).compareToIgnoreCase("93A") == 0) ||
			(m_DeviceString.substring(0, 4).compareToIgnoreCase("93LC") == 0) ||
			(m_DeviceString.substring(0, 3).compareToIgnoreCase("93C") == 0) ||
			(m_DeviceString.substring(0, 4).compareToIgnoreCase("24FC") == 0) ||
			(m_DeviceString.substring(0, 3).compareToIgnoreCase("24A") == 0) ||
			(m_DeviceString.substring(0, 4).compareToIgnoreCase("24LC") == 0) ||
			(m_DeviceString.substring(0, 3).compareToIgnoreCase("24C") == 0) ||
			(m_DeviceString.substring(0, 4).compareToIgnoreCase("11AA") == 0) ||
			(m_DeviceString.substring(0, 4).compareToIgnoreCase("11LC") == 0))
		{
			//Do nothing
		} //Other 25xx and 19xx parts get the MCP prefix
		else if ((m_DeviceString.substring(0, 2).compareToIgnoreCase("25") == 0) ||
			(m_DeviceString.substring(0, 2).compareToIgnoreCase("19") == 0))
		{
			if (m_DeviceString.substring(0, 4).compareToIgnoreCase("25LC") == 0 && m_DeviceString.substring(0, 3).compareToIgnoreCase("25A") == 0)
			{
				//Do nothing
			}
			else
			{
				DeviceString = "MCP";
				// isMCP is only ever set here, never cleared.
				isMCP = true;
			}
		} //PS parts keep their name
		else if (m_DeviceString.substring(0, 2).compareToIgnoreCase("PS") == 0)
		{
			//Do nothing
		} //Take care of rfPIC12xxx
		else if ((m_DeviceString.substring(0, 5).compareToIgnoreCase("RFPIC") == 0))
		{
			DeviceString = "rfPIC";
			// The typed "RFPIC" letters are stripped so the prefix comes out in the "rfPIC" casing
			// whatever case the user typed.
			m_DeviceString = m_DeviceString.substring(5);
		} //Rename MCV and SST and others to avoid adding a PIC prefix.
		else if ((m_DeviceString.substring(0, 3).compareToIgnoreCase("MCV") == 0) ||
			(m_DeviceString.substring(0, 3).compareToIgnoreCase("SST") == 0) ||
			(m_DeviceString.substring(0, 3).compareToIgnoreCase("HCS") == 0) ||
			(m_DeviceString.substring(0, 3).compareToIgnoreCase("MCS") == 0) ||
			(m_DeviceString.substring(0, 3).compareToIgnoreCase("WBZ") == 0) ||
			(m_DeviceString.substring(0, 3).compareToIgnoreCase("WLR") == 0) ||
			(m_DeviceString.substring(0, 3).compareToIgnoreCase("CEC") == 0) ||
			(m_DeviceString.substring(0, 3).compareToIgnoreCase("MEC") == 0) ||
			(m_DeviceString.substring(0, 3).compareToIgnoreCase("EEC") == 0) ||
			(m_DeviceString.substring(0, 3).compareToIgnoreCase("DEC") == 0) ||
			(m_DeviceString.substring(0, 3).compareToIgnoreCase("LAN") == 0) ||
			(m_DeviceString.substring(0, 2).compareToIgnoreCase("34") == 0))
		{
			;//Do nothing
		} //Take care of the AT/AV prefixed Atmel devices
		else if (m_DeviceString.substring(0, 2).compareToIgnoreCase("AT") == 0 ||
			(m_DeviceString.substring(0, 2).compareToIgnoreCase("AV") == 0))
		{
			// AT/AV names get no prefix. They are replaced by the formatted form only when
			// formatATDeviceName returns non-null; otherwise they pass through unchanged.
			String s = formatATDeviceName(m_DeviceString);
			if (s != null)
			{
				m_DeviceString = new String(s);
			}
		}
		else if (m_DeviceString.substring(0, 3).compareToIgnoreCase("USB") == 0)
		{
			//Do Nothing
		} //Generic PIC prefix if name is generic
		else
		{
			DeviceString = "PIC";
		}

		if (nextConversionStep)
		{
			m_FormatedDeviceString = DeviceString + m_DeviceString;
		}

		return nextConversionStep;
	}

	/**
	 * The tool entry is split on ':'. The serial is the second field minus its first character.
	 * The name comes from the first field, trimmed, with its last five characters removed, then
	 * mapped to a short tool code. An unknown name gives "INVD", and null or empty input gives "".
	 */
	private String getSerialNoOrName(String indata, boolean getSerialNum)
	{
		String outname = "";
		String splitArr[] = null;

		// retrieve tool serial.
		// convert the indata into a string array using ":" as divider
		if (indata == null || indata.equals(""))
		{
			return outname;
		}

		splitArr = indata.split(":");
		if (splitArr != null)
		{
			if (getSerialNum)
			{
				outname = splitArr[1].substring(1);
			}
			else
			{
				String tool = splitArr[0].trim().substring(0, splitArr[0].trim().length() - 5);
				if (tool.contains("Real ICE"))
				{
					outname = "RICE";
				}
				else if (tool.contains("PICkit3"))
				{
					outname = "PK3";
				}
				else if (tool.contains("ICD 3"))
				{
					outname = "ICD3";
				}
				else if (tool.equalsIgnoreCase("PKOB nano"))
				{
					outname = "NEDBG";
				}
				else if (tool.contains("PM3"))
				{
					outname = "PM3";
				}
				else if (tool.contains("PKOB") && !tool.contains("PKOB4"))
				{
					outname = "PKOB";
				}
				else if (tool.contains("PKOB SKDE"))
				{
					outname = "PKOS";
				}
				else if (tool.contains("PICkit2"))
				{
					outname = "PK2";
				}
				else if (tool.contains("ICD 4"))
				{
					outname = "ICD4";
				}
				else if (tool.contains("ICD 5"))
				{
					outname = "ICD5";
				}
				else if (tool.contains("ICE 4"))
				{
					outname = "ICE4";
				}
				else if (tool.contains("PICkit 4"))
				{
					outname = "PK4";
				}
				else if (tool.contains("PICkit 5"))
				{
					outname = "PK5";
				}
				else if (tool.contains("Atmel-ICE"))
				{
					outname = "AICE";
				}
				else if (tool.contains("Snap"))
				{
					outname = "SNAP";
				}
				else if (tool.contains("PKOB4") || tool.contains("PKoB4"))
				{
					outname = "PKOB4";
				}
				else if (tool.equalsIgnoreCase("EDBG"))
				{
					outname = "EDBG";
				}
				else if (tool.equalsIgnoreCase("mEDBG"))
				{
					outname = "MEDBG";
				}
				else if (tool.equalsIgnoreCase("J-32"))
				{
					outname = "J32";
				}
				else if (tool.equalsIgnoreCase("PICkit Basic"))
				{
					outname = "PKBASIC";
				}
				else if (tool.equalsIgnoreCase("PM5 Program Adapter"))
				{
					outname = "PM5PA";
				}
				else if (tool.equalsIgnoreCase("PM5"))
				{
					outname = "PM5";
				}
				else
				{
					outname = "INVD";
				}
			}
		}
		return outname;
	}

	/**
	 * True when any bit of nMask is set in the flag word. The test is "> 0", so a match on the
	 * sign bit alone reads as not set. The same holds for the helpers below.
	 */
	private boolean isICD4_or_PK4_FlagSet(int nMask)
	{
		boolean bFlagSet = false;
		if ((m_ICD4_or_PK4_Setting & nMask) > 0)
		{
			bFlagSet = true;
		}
		return bFlagSet;
	}

	private boolean isChipErase_FlagSet(int nMask)
	{
		boolean bFlagSet = false;
		if ((m_ChipEraseSupport & nMask) > 0)
		{
			bFlagSet = true;
		}
		return bFlagSet;
	}

	private boolean isAVRSettingFlagSet(int nMask)
	{
		boolean bFlagSet = false;
		if ((m_AVRSAMSupport & nMask) > 0)
		{
			bFlagSet = true;
		}
		return bFlagSet;
	}

	private boolean isJTAGComnFlagSet(int nMask)
	{
		boolean bFlagSet = false;
		if ((m_JTAGComnSupport & nMask) > 0)
		{
			bFlagSet = true;
		}
		return bFlagSet;
	}

	private boolean isHighVoltageActivationSet(int nMask)
	{
		boolean bFlagSet = false;
		if ((m_AVR_HighVoltageActivation & nMask) > 0)
		{
			bFlagSet = true;
		}
		return bFlagSet;
	}

	private boolean isSPLMemorySettingFlagSet(int nMask)
	{
		boolean bFlagSet = false;
		if ((m_SPLSettingSupport & nMask) > 0)
		{
			bFlagSet = true;
		}
		return bFlagSet;
	}

	private boolean isCustomDFPPathSet(int nMask)
	{
		boolean bFlagSet = false;
		if ((m_DFPSettingSupport & nMask) > 0)
		{
			bFlagSet = true;
		}
		return bFlagSet;
	}

	private boolean isChecksumSet(int nMask)
	{
		boolean bFlagSet = false;
		if ((m_ChecksumSupport & nMask) > 0)
		{
			bFlagSet = true;
		}
		return bFlagSet;
	}

	private boolean IsPTGImageFlagSet(int nMask)
	{
		boolean bFlagSet = false;
		if ((m_PTGImage & nMask) > 0)
		{
			bFlagSet = true;
		}
		return bFlagSet;
	}

	private boolean isOTPPgmmingSupport(int nMask)
	{
		boolean bFlagSet = false;
		if ((m_OTPPgmmingSupport & nMask) > 0)
		{
			bFlagSet = true;
		}
		return bFlagSet;
	}

	private boolean isEnvironmentFlagSet(int nMask)
	{
		boolean bFlagSet = false;
		if ((m_EnvironmentSelectionFlags & nMask) > 0)
		{
			bFlagSet = true;
		}
		return bFlagSet;
	}

	/**
	 * Help and version switches count as a miscellaneous command only when the last error code is
	 * OP_MISC.
	 */
	public boolean isMiscelleneousCommand()
	{
		boolean bMisc = false;
		if ((isOperationFlagSet(CommandCodes.DISPLAY_PM3_HELP)
			|| isOperationFlagSet(CommandCodes.DISPLAY_TOOLS_HELP)
			|| isOperationFlagSet(CommandCodes.DISPLAY_IPECMD_HELP)
			|| isOperationFlagSet(CommandCodes.DFP_VERSION_SWITCH)
			|| isOperationFlagSet(CommandCodes.TOOL_PACK_VERSION_SWITCH))
			&& sharedData.getLastErrorCode() == CommandCodes.OP_MISC)
		{
			bMisc = true;
		}
		return bMisc;
	}

	private boolean isOperationFlagSet(long nMask)
	{
		boolean bFlagSet = false;
		if ((m_OperationFlags & nMask) > 0)
		{
			bFlagSet = true;
		}
		return bFlagSet;
	}

	private boolean isMemoryRegionFlagSet(int nMask)
	{
		boolean bFlagSet = false;
		if ((m_MemorySelectionFlags & nMask) > 0)
		{
			bFlagSet = true;
		}
		return bFlagSet;
	}

	private boolean isReadMemoryRegionFlagSet(int nMask)
	{
		boolean bFlagSet = false;
		if ((m_ReadMemorySelectionFlags & nMask) > 0)
		{
			bFlagSet = true;
		}
		return bFlagSet;
	}

	private boolean isVerifyMemoryRegionFlagSet(int nMask)
	{
		boolean bFlagSet = false;
		if ((m_VerifyMemorySelectionFlags & nMask) > 0)
		{
			bFlagSet = true;
		}
		return bFlagSet;
	}

	private boolean isUserSelectedMemoryRegionFlagSet(int nMask)
	{
		boolean bFlagSet = false;
		if ((m_MemorySelection & nMask) > 0)
		{
			bFlagSet = true;
		}
		return bFlagSet;
	}

	/**
	 * With the environment switch, the device comes from the environment file after a conflict
	 * check. Otherwise it comes from the command line. In both cases initApplication then starts
	 * the application for m_FormatedDeviceString.
	 */
	private boolean initializeTargetSystem()
	{
		boolean bContinue = true;

		if (isOperationFlagSet(CommandCodes.ENVIRONMENT_SET))
		{
			if (!checkEnvironmentConflict())
			{
				//some conflict error while using -l switch
				sharedData.quitAndSendErrorCode(parseErrorMsg, CommandCodes.INVALID_CMDLINE_ARG);
				return false;
			}

			if (setDeviceNameFromEnvironmentFile())
			{
				bContinue = true;
			}
		}
		else
		{
			//If command line does not contain a device name
			if (formatDeviceName() == false)
			{
				//If the -QT switch is selected, the device name is not needed.
				if (displayToolList)
				{
					// Listing tools needs no device, so the run quits with OP_MISC once the list
					// is shown.
					connectedToolList = ipeLibrary.queryToolList();

					displayToolList();

					sharedData.quitAndSendErrorCode("", CommandCodes.OP_MISC);

					return false;
				}
				else if (checkFakeAssemblyRequirement())
				{
					;//do nothing
				}
				else
				{
					sharedData.quitAndSendErrorCode("Device is not selected", CommandCodes.OPFAILURE);
					return false;
				}


			}
			else if ((activeToolSelection.equalsIgnoreCase("PM5PA") || activeToolSelection.equalsIgnoreCase("PM5")))
                {
                	// PM5 and PM5PA use a PTG folder under the user's home directory, which is
                	// created if missing. If it cannot be created, this method returns false
                	// without sending an error code.
                	String ptg_image_path = System.getProperty("user.home") + "/PTG";
                	File f =new File(ptg_image_path);
                	if(!f.exists())
                    {
                    	if(!f.mkdir())
                    	{
                    		return false;
                    	}
                    }
                	// The environment name is the formatted device name, so formatDeviceName must
                	// already have run.
                	sharedData.setCoreParameters("environment.location",ptg_image_path);
                    sharedData.setCoreParameters("environmentname",m_FormatedDeviceString);
                }
		} //end else

		/*
		 * This initializes the application again.
		 * need target device string
		 * Result is a running application and initialized device
		 */
		if (!initApplication(m_FormatedDeviceString))
		{
			sharedData.quitAndSendErrorCode(sharedData.getStringFromBundle("IPECMD.DEVICENOTFOUND") + m_FormatedDeviceString + "\n" + sharedData.getStringFromBundle("IPECMD.DFPWARNING"), CommandCodes.INVALID_CMDLINE_ARG);
			return false;
		}

		// ARM scripts are initialized only when a chip-erase key or type, or device actions, were
		// requested.
		if (ipeLibrary.isARMDeviceInAssembly())
		{
			if (isChipErase_FlagSet(CommandCodes.CHIPERASE_KEY) || isChipErase_FlagSet(CommandCodes.CHIPERASE_TYPE) || isOperationFlagSet(CommandCodes.DEVICE_ACTIONS))
			{
				ipeLibrary.initScript();
			}
		}

		return bContinue;
	}

	/*
     * This function will process commands from the command line
     * for SQTP
     *
     * @param - None
     * @return - status (Boolean - returns boolean indicating if SQTP processing was successful or not)
     */
	public boolean ProcessSQTP()
	{
		boolean loadSqtp = true;

		if (isOperationFlagSet(CommandCodes.SQTP_SELECTED) &&
			!isEnvironmentFlagSet(CommandCodes.M_ENV_SAVE) &&
			!m_SQTPNumFilePath.equals(""))
		{
			SQTPEnvironment.SQTPError sError = ipeLibrary.loadSQTPFile(m_SQTPNumFilePath);
			if (sError == SQTPEnvironment.SQTPError.FILE_EXHAUSTED)
			{
				sharedData.quitAndSendErrorCode("No more SQTP numbers are available in the selected file", CommandCodes.OPFAILURE);
				return false;
			}
			else if (sError == SQTPEnvironment.SQTPError.INVALID_FILE)
			{
				sharedData.quitAndSendErrorCode("Invalid SQTP File", CommandCodes.OPFAILURE);
				return false;
			}
			else if (sError == SQTPEnvironment.SQTPError.INVALID_USER_PARAMETER)
			{
				sharedData.quitAndSendErrorCode("Failed to load SQTP file", CommandCodes.OPFAILURE);
				return false;
			}
			else if (sError == SQTPEnvironment.SQTPError.OTHER_ERROR)
			{
				sharedData.quitAndSendErrorCode("Failed to load SQTP file", CommandCodes.OPFAILURE);
				return false;
			}
			else if (sError == SQTPEnvironment.SQTPError.SUCCESS)
			{
				sharedData.IPEPrint("SQTP file loaded successfully");
				return true;
			}
			else if (sError == SQTPEnvironment.SQTPError.NO_FILE_FOUND)
			{
				sharedData.quitAndSendErrorCode("No file found", CommandCodes.OPFAILURE);
				return false;
			}
		}
		return loadSqtp;
	}

	/*
     * This function loads the next SQTP sequence from the SQTP file
     *
     * @param - None
     * @return - status (Boolean - returns boolean indicating if SQTP file was  loaded successfully or not)
     */
	public boolean UpdateSQTPFileIfProgramSuccess()
	{
		boolean loadSqtp = true;

		if ((isOperationFlagSet(CommandCodes.SQTP_SELECTED) ||
			isEnvironmentFlagSet(CommandCodes.M_ENV_LOAD)) &&
			!m_SQTPNumFilePath.equals(""))
		{
			SQTPEnvironment.SQTPError sError = ipeLibrary.loadNextSQTPSequence(m_SQTPNumFilePath);
			if (sError == SQTPEnvironment.SQTPError.FILE_EXHAUSTED)
			{
				sharedData.quitAndSendErrorCode("No more SQTP numbers are available in the selected file", CommandCodes.OPFAILURE);
				return false;
			}
			else if (sError == SQTPEnvironment.SQTPError.INVALID_FILE)
			{
				sharedData.quitAndSendErrorCode("Invalid SQTP File", CommandCodes.OPFAILURE);
				return false;
			}
			else if (sError == SQTPEnvironment.SQTPError.INVALID_USER_PARAMETER)
			{
				sharedData.quitAndSendErrorCode("Failed to load SQTP file", CommandCodes.OPFAILURE);
				return false;
			}
			else if (sError == SQTPEnvironment.SQTPError.OTHER_ERROR)
			{
				sharedData.quitAndSendErrorCode("Failed to load SQTP file", CommandCodes.OPFAILURE);
				return false;
			}
			else if (sError == SQTPEnvironment.SQTPError.SUCCESS)
			{
				sharedData.IPEPrint("SQTP file loaded successfully");
				return true;
			}
			else if (sError == SQTPEnvironment.SQTPError.NO_FILE_FOUND)
			{
				sharedData.quitAndSendErrorCode("No file found", CommandCodes.OPFAILURE);
				return false;
			}
		}
		return loadSqtp;
	}

	/**
	 * Returns true when export and hex transfer are not both requested. Otherwise it loads the hex
	 * files, prints any requested checksums, loads SQTP, exports the golden file and quits the
	 * run.
	 */
	private boolean generateGoldenFiles()
	{
		
		boolean bLoadSuccess = true;
		if (isOperationFlagSet(CommandCodes.EXPORT_INTO_HEX) && isOperationFlagSet(CommandCodes.TRANSFER_HEX_FILE))
		{
			ArrayList<String> arrFileList = new ArrayList<>();
			// Several hex files may be joined with ';'. split returns an empty array only when the
			// path holds nothing but separators, e.g. ";;", and then the raw path is loaded as a
			// single entry.
			String[] s = m_HexFilePath.split(";");
			if (s.length > 0)
			{
				for (String s1 : s)
				{
					arrFileList.add(s1);
				}
			}
			else
			{
				arrFileList.add(m_HexFilePath);
			}

			int nLoadFileType = ipeLibrary.loadHexFile(arrFileList, false);
			// loadHexFile returns -1 for an invalid file and 1 when the debug bit is set in the
			// hex file.
			if (nLoadFileType == -1)
			{
				//invalid hex file
				sharedData.quitAndSendErrorCode(sharedData.getStringFromBundle("IPECMD.INV_HEXFILE"), CommandCodes.FILE_OPEN_ERROR);
				return false;
			}
			else if (nLoadFileType == 1)
			{
				//dbg bit set in hex file
				if (!isOperationFlagSet(CommandCodes.NOCLEAR_DEBUG_BIT))
				{
					//abort operation
					sharedData.quitAndSendErrorCode(sharedData.getStringFromBundle("IPECMD.DBG_WARNING"), CommandCodes.OPFAILURE);
					return false;
				}
				else
				{
					//dbg warning
					sharedData.printScreen("IPECMD.DBG_WARNING_CONT");
				}
			}

			//checksum display
			if (isOperationFlagSet(CommandCodes.DISPLAY_CHECKSUM))
			{
				String checksum = ipeLibrary.getChecksum();

				if (checksum.compareToIgnoreCase("N/A") == 0)
				{
					sharedData.printScreen("IPECMD.NOSUPPORT_CSM_DISP");
				}
				else
				{
					sharedData.IPEPrint("Checksum = " + checksum);
				}
			}


			//CRC32 FlASH
			if (isOperationFlagSet(CommandCodes.CRC32_CHECKSUM))
			{
				// The whole path string is used here, so with several ';'-joined files it names no
				// file and no CRC32 is printed.
				File flashFile = new File(m_HexFilePath);

				if (flashFile.exists())
				{
					String crcCheckSum = ipeLibrary.getcrc32FileChecksum(flashFile);
					if (crcCheckSum.compareToIgnoreCase("N/A") == 0)
					{
						sharedData.printScreen("IPECMD.NOSUPPORT_CSM");
					}
					else
					{
						sharedData.IPEPrint("CRC32 = " + crcCheckSum);
					}
				}

			}
			//Load SQTP File if SQTP option is selected
			if(!ProcessSQTP())
			{
				return false;
			}

			// Drops the last four characters (the ".hex" extension) and appends "testIO.hex", so
			// "app.hex" is exported as "apptestIO.hex".
			String generateGoldenfile_path = m_HexFilePath.substring(0,m_HexFilePath.length() - 4) + "testIO.hex";
			ipeLibrary.exportHexFile(generateGoldenfile_path);
			sharedData.IPEPrint("Exported to : " + generateGoldenfile_path);

			// The run ends here with OPSUCCESS. The false return tells the caller not to go on to
			// device operations.
			sharedData.quitAndSendErrorCode("", CommandCodes.OPSUCCESS);
			return false;
		}

		return bLoadSuccess;
	}


    private boolean loadHexFileToMemory(boolean enableProgressBar) {
        boolean returnValue = true;

        if (isOperationFlagSet(CommandCodes.TRANSFER_HEX_FILE)) {
            int nStatus;

            if (isOperationFlagSet(CommandCodes.NOCLEAR_DEBUG_BIT)) {
                ArrayList<String> list = new ArrayList<>();
                // Each ';'-separated entry becomes one hex file, and trailing empty entries are
                // dropped, so "a.hex;b.hex;" gives two files. The else branch only runs when the
                // path holds nothing but semicolons, because that is the only case where split
                // returns an empty array.
                String[] hexFiles = m_HexFilePath.split(";");
                if (hexFiles.length > 0) {
                    for (String hexFile : hexFiles) {
                        list.add(hexFile);
                    }
                } else {
                    list.add(m_HexFilePath);
                }
                // Under NOCLEAR_DEBUG_BIT the file loads with false, and a status of 1 only prints
                // a warning before going on.
                nStatus = ipeLibrary.loadHexFile(list, false);
                if (nStatus == 1) {
                    sharedData.printScreen("IPECMD.DBG_WARNING_CONT");
                }
            } else {
                ArrayList<String> list = new ArrayList<>();
                String[] hexFiles = m_HexFilePath.split(";");
                if (hexFiles.length > 0) {
                    for (String hexFile : hexFiles) {
                        list.add(hexFile);
                    }
                } else {
                    list.add(m_HexFilePath);
                }
                nStatus = ipeLibrary.loadHexFile(list, true);
            }


            // -1 is the only load status treated as a failure here. Status 1 from the true branch
            // falls through as success.
            if (nStatus == -1) {
                sharedData.quitAndSendErrorCode(
                        sharedData.getStringFromBundle("IPECMD.INV_HEXFILE"),
                        CommandCodes.FILE_OPEN_ERROR);
                returnValue = false;
            } else {
                if (activeToolSelection.equalsIgnoreCase("PM3")) {
                    // The image is pushed to PM3 only for a plain load. It is skipped when an
                    // environment is set, when BigA is set, when programming is requested, or when
                    // no progress bar is wanted.
                    if (!isOperationFlagSet(CommandCodes.ENVIRONMENT_SET) && !BigA && !isOperationFlagSet(CommandCodes.PROGRAM_DEVICE) && enableProgressBar) {
                        sharedData.IPEPrint("Transfering image to PM3...");
                        if (!ipeLibrary.transferImageToPM3()) {
                            sharedData.quitAndSendErrorCode("Unable to Transfer the Image",
                                    CommandCodes.OPFAILURE);
                            returnValue = false;
                        }
                    }
                }
            }


        }

        return returnValue;
    }

    private boolean showToolList() {
        boolean returnValue = true;

        if (displayToolList) {
            connectedToolList = ipeLibrary.queryToolList();
            displayToolList();
            // Listing tools ends the run with OP_MISC. The false return tells the caller to stop.
            sharedData.quitAndSendErrorCode("", CommandCodes.OP_MISC);
            returnValue = false;
        }

        return returnValue;
    }



    private boolean processToolAndCreateDebuggerSession() {
        String fullDeviceName = "";
        boolean returnValue = true;

        // If no tool is selected, fullDeviceName stays empty and the session step below always
        // fails with DBG_SESSION_FAILED.
        if (activeToolSelected) {
            if (m_SnoSelected) {
                // get the full tool name: e. g. "PM3 S.No xyz"
                fullDeviceName = getFullToolIdentifierBySno(activeToolSerialNo);

                if (fullDeviceName.equals("")) {
                    sharedData.quitAndSendErrorCode(
                            sharedData.getStringFromBundle("IPECMD.NO_SNO_EXIST"),
                            CommandCodes.INVALID_CMDLINE_ARG);
                    return false;
                } else {
                    sharedData.IPEPrint(sharedData.getStringFromBundle("IPECMD.SEL_TOOL_SNO") + activeToolSerialNo);
                }
            } else {
                int toolNum = getNoOfToolConnected(activeToolSelection);

                // more than one tool is connected
                if (((toolNum > 1)) && (jar_flag == true) && (!activeToolSelection.equalsIgnoreCase("pm5pa"))) {
                    displayToolList();

                    sharedData.IPEPrint("More than one " + activeToolSelection + " is connected");
                    sharedData.IPEPrint("Please enter your choice:");

                    String toolID = "";
                    int id;

                    try {
                        BufferedReader is = new BufferedReader(new InputStreamReader(System.in));
                        toolID = is.readLine();

                        if (!sharedData.isNumeric(toolID)) {
                            sharedData.quitAndSendErrorCode(sharedData.getStringFromBundle("IPECMD.INV_INPUT"),
                                    CommandCodes.INVALID_CMDLINE_ARG);
                            return false;
                        } else {
                            id = Integer.parseInt(toolID);
                            // get full name
                            fullDeviceName = getFullToolIdentifierByID(id - 1);

                            if (fullDeviceName.equals("")) {
                                sharedData.IPEPrint(sharedData.getStringFromBundle("IPECMD.INV_INPUT"));
                                // An unknown choice does not return here. The empty name then
                                // reaches the session check below, which quits with
                                // DBG_SESSION_FAILED.
                                returnValue = false;
                            }
                        }
                    } catch (IOException ex) {
                        sharedData.quitAndSendErrorCode(sharedData.getStringFromBundle("IPECMD.INV_INPUT"),
                                CommandCodes.INVALID_CMDLINE_ARG);
                        return false;
                    }
                } else {
                    // Several connected tools without an explicit selection are an error for the exe
                    if (!isSerialcom && toolNum > 1 && exe_flag == true) {
                        sharedData.quitAndSendErrorCode(
                                sharedData.getStringFromBundle("IPECMD.MUTIPLETOOL"),
                                CommandCodes.INVALID_CMDLINE_ARG);
                        return false;
                    } else if (!isSerialcom && exe_flag && activeToolSelection.compareToIgnoreCase("PM3") == 0) {
                        // For the exe, PM3 gets this fixed identifier without looking it up among
                        // the connected tools.
                        fullDeviceName = "PM3 S." + "No" + " : " + "None (VID 04D8, PID A001)";

                    } else {

                        fullDeviceName = getFullToolIdentifierName(activeToolSelection);

                        if (fullDeviceName.equals("")) {
                            sharedData.quitAndSendErrorCode(sharedData.getStringFromBundle("IPECMD.NO_PRM_EXIST"),
                                    CommandCodes.INVALID_PROGRAMMER);
                            return false;
                        }
                    }
                }
            }
        }

        // create the session only when a tool identifier was resolved

        if (fullDeviceName.compareToIgnoreCase("") != 0) {
            if (isSerialcom) {
                // A serial connection replaces whatever identifier was resolved, e.g. serialport
                // "5" gives "PM3 COM5". This happens only once some identifier was found.
                fullDeviceName = "PM3" + " COM" + serialport;
                if (!ipeLibrary.createDebuggerSession(fullDeviceName)) {
                    sharedData.quitAndSendErrorCode(sharedData.getStringFromBundle("IPECMD.COM_OPEN_ERROR") + " " + serialport,
                            CommandCodes.COM_OPEN_ERROR);
                    returnValue = false;
                }
            } else {
                if (!ipeLibrary.createDebuggerSession(fullDeviceName)) {
                    sharedData.quitAndSendErrorCode(sharedData.getStringFromBundle("IPECMD.DBG_SESSION_FAILED"),
                            CommandCodes.OPFAILURE);
                    returnValue = false;
                }
            }
        } else {
            sharedData.quitAndSendErrorCode(sharedData.getStringFromBundle("IPECMD.DBG_SESSION_FAILED"),
                    CommandCodes.OPFAILURE);
            returnValue = false;
        }

        return returnValue;

    }

    private void batchModeOperation() {
        try {
            // Reset on every call, so a pass repeats only when the user explicitly asks for it.
            bRedoFlag = false;

            if (isOperationFlagSet(CommandCodes.BATCH_PROCESSING)) {
                // The count goes up before the prompt, so the first prompt shows 1.
                lPassCount++;

                sharedData.IPEPrint("\nBatch Mode Count : " + lPassCount);

                sharedData.IPEPrint("\n\nBatch Mode:  Press Enter to repeat the same operation ! Enter (quit) or (q) to abort the operation");

                Scanner sc1 = new Scanner(System.in);
                String s1 = sc1.nextLine();
                // Only an empty line repeats the pass. Both quit and any other input leave last
                // error code 1.
                if (s1.equals("")) {
                    bRedoFlag = true;
                } else if (s1.equalsIgnoreCase("q") || s1.equalsIgnoreCase("quit")) {
                    sharedData.IPEPrint("\n\nBatch Mode: Exiting Batch Mode...");
                    sharedData.setLastErrorCode(1);
                    bRedoFlag = false;
                } else {
                    sharedData.setLastErrorCode(1);
                    sharedData.IPEPrint("\n\nBatch Mode:  Invalid entry !!! Exiting Batch Mode.");
                    bRedoFlag = false;
                }
            }
        } catch (Exception ex) {
        }
    }

    private void reprogramTarget() {
        // Reprogram is expanded into erase plus program over all memory regions. It has to run
        // before eraseTarget and programTarget, which act only on these flags.
        if (isOperationFlagSet(CommandCodes.REPORGRAM_MEMORY)) {
            m_ReadMemorySelectionFlags |= CommandCodes.M_AllMEM_REGION_SELECTED;
            m_OperationFlags |= CommandCodes.PROGRAM_DEVICE;
            m_OperationFlags |= CommandCodes.ERASE_FLASH;
        }
    }

    /**
     * Method used to get PTG Image List.
     *
     */
    private void getPK5PTGImageList() {
        try {
            List<PtgImageInfo> getImageInfo = ipeLibrary.getPK5PTGImageList();
            // An empty image list is reported as not found, and no table is printed.
            if ((getImageInfo != null) && (getImageInfo.isEmpty())) {
                sharedData.quitAndSendErrorCode(
                        sharedData.getStringFromBundle("IPECMD.PTGIMAGE_NOTFOUND"),
                        CommandCodes.OPFAILURE);
            } else {
                List<String> table_hdr = new ArrayList<String>();
                table_hdr.add("Image Name");
                table_hdr.add("Total Count");
                table_hdr.add("Pass Count");

                List<List<String>> data = new ArrayList<List<String>>();

                TableGenerator tg = new TableGenerator();

                for (PtgImageInfo info : getImageInfo) {
                    String imageName = info.getImageName();
                    int totalCount = info.getTotalProgramCount();
                    int totalCountPassCount = info.getTotalProgramPassCount();

                    List<String> localList = new ArrayList<String>();
                    localList.add(imageName);
                    localList.add(String.valueOf(totalCount));
                    localList.add(String.valueOf(totalCountPassCount));
                    data.add(localList);
                }

                String output = tg.generateTable(table_hdr, data);
                sharedData.IPEPrint(output);


            }
        } catch (RIExceptions e) {
            // Tool exceptions are only logged at INFO level. No error code is set.
            MPLABLogger.mplog.log(Level.INFO, "Exception ", e);
        }
    }

    private boolean eraseTarget() {
        boolean returnValue = true;

        if (isOperationFlagSet(CommandCodes.ERASE_FLASH)) {

            // PM3 refuses erase outright when isSEESST() is true, without calling the library.
            if (activeToolSelection.equalsIgnoreCase("PM3") && (isSEESST() == true)) {

                sharedData.quitAndSendErrorCode(
                        sharedData.getStringFromBundle("IPECMD.NO_ERASE_FLASH_FOR_DEV"),
                        CommandCodes.OPFAILURE);
                returnValue = false;
            } else if (!ipeLibrary.eraseTarget()) {
                // A PM3 failure reports the tool's own error code instead of OPFAILURE, here and
                // in the program and read steps.
                if (isActiveToolPM3()) { //PM3
                    sharedData.quitAndSendErrorCode(
                            sharedData.getStringFromBundle("IPECMD.ERASE_FAILED"),
                            ipeLibrary.getPM3ErrorCode());
                    returnValue = false;
                } else {
                    sharedData.quitAndSendErrorCode(
                            sharedData.getStringFromBundle("IPECMD.ERASE_FAILED"),
                            CommandCodes.OPFAILURE);
                    returnValue = false;
                }
            }
        }
        return returnValue;
    }

    /*
     * Loads the hex file(s) for the reprogram operation
     */
    private boolean loadReprogramHexFile() {
        boolean returnValue = true;

        if (isOperationFlagSet(CommandCodes.REPORGRAM_MEMORY)) {
            ArrayList<String> list = new ArrayList<>();
            String[] hexFiles = m_HexFilePath.split(";");
            if (hexFiles.length > 0) {
                for (String hexFile : hexFiles) {
                    list.add(hexFile);
                }
            } else {
                list.add(m_HexFilePath);
            }
            // Reprogram always loads with false. A status of 1 is fatal unless NOCLEAR_DEBUG_BIT
            // is set, in which case only a warning is printed.
            int nStatus = ipeLibrary.loadHexFile(list, false);

            if (nStatus == -1) {
                sharedData.quitAndSendErrorCode(
                        sharedData.getStringFromBundle("IPECMD.INV_HEXFILE"),
                        CommandCodes.FILE_OPEN_ERROR);
                returnValue = false;
            } else if (nStatus == 1) {
                if (!isOperationFlagSet(CommandCodes.NOCLEAR_DEBUG_BIT)) {
                    sharedData.quitAndSendErrorCode(
                            sharedData.getStringFromBundle("IPECMD.DBG_WARNING"),
                            CommandCodes.OPFAILURE);
                    returnValue = false;
                } else {
                    sharedData.printScreen("IPECMD.DBG_WARNING_CONT");
                }
            }
        }

        return returnValue;
    }

    public boolean checkBasicOperationForConnect() {
        boolean toConnect = false;

        // PM3 always connects
        if (activeToolSelection.equalsIgnoreCase("PM3")) {
            toConnect = true;
        } // Check if any of the basic operations are present

        else if (isOperationFlagSet(CommandCodes.PROGRAM_DEVICE)
                || isOperationFlagSet(CommandCodes.READ_TARGET)
                || isOperationFlagSet(CommandCodes.ERASE_FLASH)
                || isOperationFlagSet(CommandCodes.VERIFY_DEVICE)
                || isOperationFlagSet(CommandCodes.BLANK_CHECK_DEVICE)) {
            // PK3, PK4 and PK5 in PTG mode do not connect for the basic operations.
            if (((activeToolSelection.equalsIgnoreCase("PK3"))
                    || (activeToolSelection.equalsIgnoreCase("PK4"))
                    || (activeToolSelection.equalsIgnoreCase("PK5"))) && isOperationFlagSet(CommandCodes.PTG_SUPPORT)) {

                toConnect = false;
            } else {
                toConnect = true;
            }
        } // Check that only a JustConnect is being used
        else if (isOperationFlagSet(CommandCodes.JUST_CONNECT)) {
            toConnect = true;
        }

        // Check for read deviceID
        else if (
                isDeviceIDInfo()) {
            toConnect = true;
        }
        return toConnect;
    }

    private boolean programTarget() {
        boolean returnValue = true;

        if (isOperationFlagSet(CommandCodes.PROGRAM_DEVICE)) {
            if (isOperationFlagSet(CommandCodes.PROGRAM_MEMORY_RANGE)) {
                // With no start address given, the start of the device's program memory range is
                // used. The end address has no such default.
                if (m_PgmMemSpecificRangeStartAddress.length() == 0) {
                    m_PgmMemSpecificRangeStartAddress = ipeLibrary.getMemoryRange("program").first.toString();
                }

                // set program start,end address
                sharedData.setCoreParameters("AutoSelectMemRanges", "manual");
                sharedData.setCoreParameters("memories.programmemory.start",
                        m_PgmMemSpecificRangeStartAddress);

                Pair returnObject = ipeLibrary.isValidpgmStartAddress(m_PgmMemSpecificRangeStartAddress);
                Pair endReturnObject = ipeLibrary.isValidpgmEndAddress(m_PgmMemSpecificRangeEndAddress);

                if (!(Boolean) returnObject.first) {
                    sharedData.quitAndSendErrorCode(
                            (String) returnObject.second,
                            CommandCodes.OPFAILURE);
                    return false;
                }

                if (!(Boolean) endReturnObject.first) {
                    sharedData.quitAndSendErrorCode(
                            (String) endReturnObject.second,
                            CommandCodes.OPFAILURE);
                    return false;
                }
                sharedData.setCoreParameters("memories.programmemory.end",
                        m_PgmMemSpecificRangeEndAddress);
            }




            if (!ipeLibrary.programTarget()) {

                if (isActiveToolPM3()) { //PM3
                    sharedData.quitAndSendErrorCode(
                            sharedData.getStringFromBundle("IPECMD.PGRM_FAILED"),
                            ipeLibrary.getPM3ErrorCode());

                    returnValue = false;
                } else {
                    sharedData.quitAndSendErrorCode(
                            sharedData.getStringFromBundle("IPECMD.PGRM_FAILED"),
                            CommandCodes.OPFAILURE);
                    returnValue = false;
                }
            } else {


                // Once the programming is successful we update the SKU info in the sqtp file

                programSuccessUpdate();

                if (!UpdateSQTPFileIfProgramSuccess()) {
                    returnValue = false;
                }

            }
        } else {
            // When programming is not requested, this flag alone turns the step into a failure
            // with OPFAILURE.
            if (sharedData.getJtagArgNotUsedFlag()) {
                returnValue = false;
                sharedData.setLastErrorCode(CommandCodes.OPFAILURE);
            }
        }

        return returnValue;
    }

    private void programSuccessUpdate() {
        // Selections not mapped below print the report with an empty tool name. For example, "PK3"
        // prints "PICKIT3 Program Report".
        String activeToolname = "";

        if (activeToolSelection.equalsIgnoreCase("PM3")) {
            activeToolname = "PM3";
        }

        if (activeToolSelection.equalsIgnoreCase("RICE")) {
            activeToolname = "REALICE";
        }

        if (activeToolSelection.equalsIgnoreCase("PK3")) {
            activeToolname = "PICKIT3";
        }

        if (activeToolSelection.equalsIgnoreCase("ICD3")) {
            activeToolname = "ICD3";
        }

        if (activeToolSelection.equalsIgnoreCase("ICD4")) {
            activeToolname = "ICD4";
        }

        if (activeToolSelection.equalsIgnoreCase("ICD5")) {
            activeToolname = "ICD5";
        }

        if (activeToolSelection.equalsIgnoreCase("ICE4")) {
            activeToolname = "ICE4";
        }

        if (activeToolSelection.equalsIgnoreCase("SNAP")) {
            activeToolname = "SNAP";
        }
        if (activeToolSelection.equalsIgnoreCase("AICE")) {
            activeToolname = "AICE";
        }
        if (activeToolSelection.equalsIgnoreCase("PKBASIC")) {
            activeToolname = "PICKITBASIC";
        }

        sharedData.IPEPrint(activeToolname + " Program Report");
        // Prints the local time in the pattern yyyy-MM-dd, HH:mm:ss.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd, HH:mm:ss");

        Date date = new Date();


        sharedData.IPEPrint(dateFormat.format(date));
        sharedData.IPEPrint("Device Type:" + ipeLibrary.getXPICDeviceInfo().getName());
        sharedData.IPEPrint("Program Succeeded.");
    }

    private boolean readTarget() {
        boolean returnValue = true;

        if (isOperationFlagSet(CommandCodes.READ_TARGET)) {
            returnValue = readEntireTarget();
        }

        // The returned value comes from the last read step that ran. A hex or region read replaces
        // the result of readEntireTarget.
        if (isOperationFlagSet(CommandCodes.READ_INTO_HEX)) {
            if (isOperationFlagSet(CommandCodes.PROGRAM_MEMORY_RANGE)) {
                // The range must be set up before the read into hex. If setup fails, the read into
                // hex is skipped.
                if (readProgramMemoryRange()) {
                    returnValue = readTargetIntoHex(true);
                } else {
                    returnValue = false;
                }
            } else {
                returnValue = readTargetIntoHex(false);
            }
        } else if (m_ReadMemorySelectionFlags != 0) {
            setReadMemoryRegionToRead();
            returnValue = readSpecificRegionFromTarget();
        }

        return returnValue;
    }

    private boolean readEntireTarget() {
        boolean returnValue = true;

        // When all executable regions are used, the full program memory ranges are passed with
        // manual range selection so that the whole memory is read.
        if (ipeLibrary.useAllExecutableRegions()) {
            // set the program memory range as a core parameter
            String programMemory = ipeLibrary.getProgramMemoryRange();
            sharedData.setCoreParameters("memories.programmemory.ranges",
                    programMemory);
            // set memory start-end address
            sharedData.setCoreParameters("AutoSelectMemRanges", "manual");
        }

        if (!ipeLibrary.readTarget()) {
            if (ipeLibrary.isPartitionMisMatch()) {
                String msg = ipeLibrary.getPartitionMisMatchErrorMsg();
                sharedData.IPEPrint(msg);
                // The suggestion depends on the message wording. The eighth space-separated word
                // (index 7) must exist, and it decides whether -OT is added or removed.
                String[] strArr = msg.split(" ");
                if (strArr[7].contains("Dual")) {
                    sharedData.IPEPrint("Please use -OT to switch to dual-partition mode.");
                } else {
                    sharedData.IPEPrint("Please remove -OT from the arguments.");
                }
                sharedData.quitAndSendErrorCode(
                        sharedData.getStringFromBundle("IPECMD.READ_FAILED"),
                        CommandCodes.OPFAILURE);
                returnValue = false;
            } else {
                if (isActiveToolPM3()) { //PM3
                    sharedData.quitAndSendErrorCode(
                            sharedData.getStringFromBundle("IPECMD.READ_FAILED"),
                            ipeLibrary.getPM3ErrorCode());
                    returnValue = false;
                } else {
                    sharedData.quitAndSendErrorCode(
                            sharedData.getStringFromBundle("IPECMD.READ_FAILED"),
                            CommandCodes.OPFAILURE);
                    returnValue = false;
                }
            }
        } else {
            sharedData.IPEPrint("Read successfully.");
        }

        return returnValue;
    }
    
    /**
     * Reads the target, or with exportOnly skips the read and exports what the library already
     * holds, then writes the hex file to m_ReadHexFilePath. Returns false after any failure has
     * been reported through quitAndSendErrorCode, otherwise true.
     */
    private boolean readTargetIntoHex(boolean exportOnly) {
    boolean returnValue = true;
    
    // When all executable regions are used, the full program range is handed to the core and range
    // selection is set to manual together with it, so the read covers that range.
    if( ipeLibrary.useAllExecutableRegions() )
    {
        String programMemRange = ipeLibrary.getProgramMemoryRange();
        
        // set program range in core
        sharedData.setCoreParameters("memories.programmemory.ranges",programMemRange);
        
        // set AutoSelectMemRanges
        sharedData.setCoreParameters("AutoSelectMemRanges","manual");
    }
    
    // No readTarget call on this path, so the exported data is whatever the library currently has
    // in memory.
    if(exportOnly) {
          // now export to hex file
          if (!ipeLibrary.exportHexFile(m_ReadHexFilePath)) {
                sharedData.quitAndSendErrorCode(
                   sharedData.getStringFromBundle("IPECMD.EXPORT_FAILED"),
                   CommandCodes.OPFAILURE);
                return false;
          } else {
                sharedData.IPEPrint("Hex file exported to : "+m_ReadHexFilePath);
          }
    } else {
          // read target memory
          if (!ipeLibrary.readTarget()) {
                // The partition mismatch is checked before the PM3 case, so it always reports
                // OPFAILURE with the -OT hint, even on a PM3.
                if (ipeLibrary.isPartitionMisMatch()) {
                       sharedData.IPEPrint("Operation aborted. Target device memory configuration = DUAL PARTITION. Current memory configuration = SINGLE PARTITION. Please use -OT for multi-partition devices.");
                      sharedData.quitAndSendErrorCode(
                               sharedData.getStringFromBundle("IPECMD.READ_FAILED"),
                               CommandCodes.OPFAILURE);
                      return false;
                   }
                // On a PM3 the tool's own error code is passed on instead of the generic
                // OPFAILURE.
                if (isActiveToolPM3()) {
                      sharedData.quitAndSendErrorCode(
                               sharedData.getStringFromBundle("IPECMD.READ_FAILED"),
                               ipeLibrary.getPM3ErrorCode());
                } else {
                      sharedData.quitAndSendErrorCode(
                               sharedData.getStringFromBundle("IPECMD.READ_FAILED"),
                               CommandCodes.OPFAILURE);
                }
                return false;
          }
          
          // Code protection is only a warning; the data is still reported as read and exported.
          if (ipeLibrary.isDeviceCodeProtected()) {
                // memory may be invalid
                sharedData.IPEPrint("Device is code protected! Program memory may be invalid.");
          }
          sharedData.IPEPrint("Read successfully.");
          
          // now export to hex file
          if (!ipeLibrary.exportHexFile(m_ReadHexFilePath)) {
                sharedData.quitAndSendErrorCode(
                       sharedData.getStringFromBundle("IPECMD.EXPORT_FAILED"),
                       CommandCodes.OPFAILURE);
                return false;
          } else {
                sharedData.IPEPrint("Hex file exported to : "+m_ReadHexFilePath);
          }
    }
    return returnValue;
       
    }
    /**
     * Reads and prints each region whose read flag is set, in the order program, auxiliary, boot,
     * EE/flash data, ID, configuration, DIA. Each selected region triggers its own readTarget, so
     * selecting several regions reads the target several times. Returns false on the first
     * failure, after it has been reported through quitAndSendErrorCode.
     */
    private boolean readSpecificRegionFromTarget()
    {
        
      boolean returnValue = true;
     
      // When the read-into-hex operation is selected, no region is displayed here and the call
      // succeeds at once.
      if(isOperationFlagSet(CommandCodes.READ_INTO_HEX))
      {
          return true;
      }
      
      if(isReadMemoryRegionFlagSet(CommandCodes.M_PROGRAM_REGION))
      {
          // With setDefaultValue the entered range is replaced by the library's full range for the
          // region. A null Pair means the device has no such region, which is reported as an
          // invalid range.
          if(setDefaultValue == true)
          {
              // retrieve the default program mem range
              Pair item = ipeLibrary.getMemoryRange("program");
              if (item != null) {
                    // Pair is raw, so both ends are cast to Long; the library must supply Long
                    // values here.
                    m_PgmMemRangeStartAddress = (Long) item . first;
                    m_PgmMemRangeEndAddress = (Long) item . second;
              } else {
                    sharedData.quitAndSendErrorCode(
                          sharedData.getStringFromBundle("IPECMD.INV_MEMRANGE_ENTER"),
                          CommandCodes.OPFAILURE);
                    return false;
              }
          }else
          {
              // Only user-entered ranges are pushed to the core, as hex without a prefix (4096
              // becomes "1000"). With defaults, the library's own program range is used as is.
              sharedData.setCoreParameters("memories.programmemory.start",Long.toHexString(m_PgmMemRangeStartAddress));
              sharedData.setCoreParameters("memories.programmemory.end",Long.toHexString(m_PgmMemRangeEndAddress));
          }
            
          // verify values in m_pgmMemRangeStartAddress and m_pgmMemRangeEndAddress
          if (!ipeLibrary.isValidRange(m_PgmMemRangeStartAddress, m_PgmMemRangeEndAddress,"program")) {
                sharedData.quitAndSendErrorCode(
                       sharedData.getStringFromBundle("IPECMD.INV_MEMRANGE_ENTER"),
                       CommandCodes.OPFAILURE);
                return false;
          }
          
          if (!ipeLibrary.readTarget()) {
                if (ipeLibrary.isPartitionMisMatch()) {
                       sharedData.IPEPrint("Operation aborted. Target device memory configuration = DUAL PARTITION. Current memory configuration = SINGLE PARTITION. Please use -OT for multi-partition devices.");
                      sharedData.quitAndSendErrorCode(
                               sharedData.getStringFromBundle("IPECMD.READ_FAILED"),
                               CommandCodes.OPFAILURE);
                      return false;
                   }
                if (isActiveToolPM3()) {
                      sharedData.quitAndSendErrorCode(
                               sharedData.getStringFromBundle("IPECMD.READ_FAILED"),
                               ipeLibrary.getPM3ErrorCode());
                } else {
                      sharedData.quitAndSendErrorCode(
                               sharedData.getStringFromBundle("IPECMD.READ_FAILED"),
                               CommandCodes.OPFAILURE);
                }
                return false;
          }
          
          sharedData.IPEPrint("Read successfully.");
          
            sharedData.IPEPrint("Program Memory");
            if (!memoryView.showProgramMemory(m_PgmMemRangeStartAddress,
                              m_PgmMemRangeEndAddress)) {
                sharedData.quitAndSendErrorCode(
                       sharedData.getStringFromBundle("IPECMD.INV_MEMRANGE_ENTER"),
                       CommandCodes.OPFAILURE);
                return false;
          }
      }
        
      // Same sequence as the program region: optional default range, range check, read, then
      // display.
      if(isReadMemoryRegionFlagSet(CommandCodes.M_AUXILIARY_REGION))
      {
            if(setDefaultValue == true)
          {
            // retrieve the aux mem range
            Pair item = ipeLibrary.getMemoryRange("auxiliary");
            
            if(item != null){                
                m_AuxMemRangeStartAddress = (Long) item . first;
                m_AuxMemRangeEndAddress = (Long) item . second;
            }else
            {
                sharedData.quitAndSendErrorCode(
                      sharedData.getStringFromBundle("IPECMD.INV_MEMRANGE_ENTER"),
                      CommandCodes.OPFAILURE);
                return false;
            }
          }
            // verify values in m_AuxMemRangeStartAddress and m_AuxMemRangeEndAddress
            if (!ipeLibrary.isValidRange(m_AuxMemRangeStartAddress, m_AuxMemRangeEndAddress,"auxiliary")) {
                sharedData.quitAndSendErrorCode(
                       sharedData.getStringFromBundle("IPECMD.INV_MEMRANGE_ENTER"),
                       CommandCodes.OPFAILURE);
                return false;
            }
            
           if (!ipeLibrary.readTarget()) {
                if (ipeLibrary.isPartitionMisMatch()) {
                       sharedData.IPEPrint("Operation aborted. Target device memory configuration = DUAL PARTITION. Current memory configuration = SINGLE PARTITION. Please use -OT for multi-partition devices.");
                      sharedData.quitAndSendErrorCode(
                               sharedData.getStringFromBundle("IPECMD.READ_FAILED"),
                               CommandCodes.OPFAILURE);
                      return false;
                   }
                if (isActiveToolPM3()) {
                      sharedData.quitAndSendErrorCode(
                               sharedData.getStringFromBundle("IPECMD.READ_FAILED"),
                               ipeLibrary.getPM3ErrorCode());
                } else {
                      sharedData.quitAndSendErrorCode(
                               sharedData.getStringFromBundle("IPECMD.READ_FAILED"),
                               CommandCodes.OPFAILURE);
                }
                return false;
           }
           
            sharedData.IPEPrint("Read successfully.");
            sharedData.IPEPrint("Auxiliary Memory");
            if (!memoryView.showAuxiliaryData(m_AuxMemRangeStartAddress,
                              m_AuxMemRangeEndAddress)) {
                sharedData.quitAndSendErrorCode(
                       sharedData.getStringFromBundle("IPECMD.INV_MEMRANGE_ENTER"),
                       CommandCodes.OPFAILURE);
                return false;
            }
      }
        
      // Same default-range and read sequence as the other regions, using the boot flash range.
      if(isReadMemoryRegionFlagSet(CommandCodes.M_BOOTFLASH_REGION))
      {
          if(setDefaultValue == true)
          {
            // retrieve the default boot flash mem range
            Pair item = ipeLibrary.getMemoryRange("boot");            
            if (item != null) {
                    m_bootMemRangeStartAddress = (Long) item . first;
                    m_bootMemRangeEndAddress = (Long) item . second;
              } else {
                    sharedData.quitAndSendErrorCode(
                          sharedData.getStringFromBundle("IPECMD.INV_MEMRANGE_ENTER"),
                          CommandCodes.OPFAILURE);
                    return false;
              }
          }
            
          if (!ipeLibrary.readTarget()) {
                if (ipeLibrary.isPartitionMisMatch()) {
                       sharedData.IPEPrint("Operation aborted. Target device memory configuration = DUAL PARTITION. Current memory configuration = SINGLE PARTITION. Please use -OT for multi-partition devices.");
                      sharedData.quitAndSendErrorCode(
                               sharedData.getStringFromBundle("IPECMD.READ_FAILED"),
                               CommandCodes.OPFAILURE);
                      return false;
                   }
                if (isActiveToolPM3()) {
                      sharedData.quitAndSendErrorCode(
                               sharedData.getStringFromBundle("IPECMD.READ_FAILED"),
                               ipeLibrary.getPM3ErrorCode());
                } else {
                      sharedData.quitAndSendErrorCode(
                               sharedData.getStringFromBundle("IPECMD.READ_FAILED"),
                               CommandCodes.OPFAILURE);
                }
                return false;
          }
          sharedData.IPEPrint("Read successfully.");
          sharedData.IPEPrint("Boot Memory");
          
          if (!memoryView.showBootFlashData(m_bootMemRangeStartAddress,m_bootMemRangeEndAddress)) {
                sharedData.quitAndSendErrorCode(
                       sharedData.getStringFromBundle("IPECMD.INV_MEMRANGE_ENTER"),
                       CommandCodes.OPFAILURE);
                return false;
          }
      }
        
      if(isReadMemoryRegionFlagSet(CommandCodes.M_EEDATA_REGION))
      {
          // Defaults to "eeprom", and EE memory takes priority over flash data when both are
          // reported. A device with neither is treated as an invalid range request.
          String selectedMemory = "eeprom";
          if(ipeLibrary.isEEMemory())
          {
              selectedMemory="eeprom";
          }else if(ipeLibrary.isFlashData())
          {
                selectedMemory="flash";
          }else
          {
              sharedData.quitAndSendErrorCode(
                       sharedData.getStringFromBundle("IPECMD.INV_MEMRANGE_ENTER"),
                       CommandCodes.OPFAILURE);
                return false;
          }
          // Default ranges come from the library already in absolute addresses, so only
          // user-entered values get the family offset below.
          if(setDefaultValue== true)
          {
                
                // retrieve the default ee mem range
                Pair item = ipeLibrary.getMemoryRange(selectedMemory);
                if (item != null)
                {
                    m_EEMemRangeStartAddress = (Long)item . first;
                    m_EEMemRangeEndAddress = (Long)item . second;
                } else {
                    sharedData.quitAndSendErrorCode(
                           sharedData.getStringFromBundle("IPECMD.INV_MEMRANGE_ENTER"),
                           CommandCodes.OPFAILURE);
                    return false;
                }
          }else 
          {
              // Only dsPIC30, dsPIC33 and PIC24 use offset addressing for this region; the range
              // of any other family is used unchanged.
              FamilyDefinitions.Family family = ipeLibrary.getXPICDeviceInfo().getFamily();
              
              if(family == FamilyDefinitions.Family.DSPIC30 
                      || family == FamilyDefinitions.Family.DSPIC33 
                      || family == FamilyDefinitions.Family.PIC24)
              {
                
                // The entered start and end are offsets into the EE data area for these families,
                // so the area's base is added to both. For example, a base of 0x7FF000 and an
                // entered start of 0x10 give 0x7FF010. Because this is +=, the fields must hold
                // the raw entered values when this runs; running the block twice on the same
                // values would add the base twice.
                m_EEMemRangeStartAddress += ipeLibrary.getXPICDeviceInfo().getEEDataRange().first;
                m_EEMemRangeEndAddress += ipeLibrary.getXPICDeviceInfo().getEEDataRange().first;
              }
          }
          

          // verify values in m_EEMemRangeStartAddress and m_EEMemRangeEndAddress
          if (!ipeLibrary.isValidRange(m_EEMemRangeStartAddress, m_EEMemRangeEndAddress,selectedMemory) && (selectedMemory.compareToIgnoreCase("eeprom") == 0)) {
                sharedData.quitAndSendErrorCode(
                       sharedData.getStringFromBundle("IPECMD.INV_MEMRANGE_ENTER"),
                       CommandCodes.OPFAILURE);
                return false;
          }
          
          if (!ipeLibrary.readTarget()) {
                if (ipeLibrary.isPartitionMisMatch()) {
                       sharedData.IPEPrint("Operation aborted. Target device memory configuration = DUAL PARTITION. Current memory configuration = SINGLE PARTITION. Please use -OT for multi-partition devices.");
                      sharedData.quitAndSendErrorCode(
                               sharedData.getStringFromBundle("IPECMD.READ_FAILED"),
                               CommandCodes.OPFAILURE);
                      return false;
                   }
                if (isActiveToolPM3()) {
                      sharedData.quitAndSendErrorCode(
                               sharedData.getStringFromBundle("IPECMD.READ_FAILED"),
                               ipeLibrary.getPM3ErrorCode());
                } else {
                      sharedData.quitAndSendErrorCode(
                               sharedData.getStringFromBundle("IPECMD.READ_FAILED"),
                               CommandCodes.OPFAILURE);
                }
                return false;
          }
          sharedData.IPEPrint("Read successfully.");
          // The selected memory kind decides which view prints the data, so it must stay in step
          // with the choice made above.
          if (selectedMemory.compareToIgnoreCase("eeprom") == 0) {
                sharedData.IPEPrint("EEPROM Memory");
                if (!memoryView.showEEMemory(m_EEMemRangeStartAddress,
                              m_EEMemRangeEndAddress)) {
                    sharedData.quitAndSendErrorCode(
                           sharedData.getStringFromBundle("IPECMD.INV_MEMRANGE_ENTER"),
                           CommandCodes.OPFAILURE);
                    return false;
                }
          } else if(selectedMemory.compareToIgnoreCase("flash") == 0)
          {
              sharedData.IPEPrint("Flash Memory");
              if (!memoryView.showFlashData(m_EEMemRangeStartAddress,
                              m_EEMemRangeEndAddress)) {
                    sharedData.quitAndSendErrorCode(
                           sharedData.getStringFromBundle("IPECMD.INV_MEMRANGE_ENTER"),
                           CommandCodes.OPFAILURE);
                    return false;
              }
          }
      }
      
      // The ID region's default range is stored in the program-range fields. The display call
      // below takes no range.
      if(isReadMemoryRegionFlagSet(CommandCodes.M_ID_REGION))
      {
          if(setDefaultValue == true)
          {
                // retrieve the default id mem range
                
                Pair item = ipeLibrary.getMemoryRange("user");
                if (item != null) {
                    m_PgmMemRangeStartAddress = (Long)item . first;
                    m_PgmMemRangeEndAddress = (Long)item . second;
                } else {
                    sharedData.quitAndSendErrorCode(
                           sharedData.getStringFromBundle("IPECMD.INV_MEMRANGE_ENTER"),
                           CommandCodes.OPFAILURE);
                    return false;
                }
            }
            
            if (!ipeLibrary.readTarget()) {
                if (ipeLibrary.isPartitionMisMatch()) {
                       sharedData.IPEPrint("Operation aborted. Target device memory configuration = DUAL PARTITION. Current memory configuration = SINGLE PARTITION. Please use -OT for multi-partition devices.");
                      sharedData.quitAndSendErrorCode(
                               sharedData.getStringFromBundle("IPECMD.READ_FAILED"),
                               CommandCodes.OPFAILURE);
                      return false;
                   }
                if (isActiveToolPM3()) {
                      sharedData.quitAndSendErrorCode(
                               sharedData.getStringFromBundle("IPECMD.READ_FAILED"),
                               ipeLibrary.getPM3ErrorCode());
                } else {
                      sharedData.quitAndSendErrorCode(
                               sharedData.getStringFromBundle("IPECMD.READ_FAILED"),
                               CommandCodes.OPFAILURE);
                }
                return false;
          }
          
          sharedData.IPEPrint("Read successfully.");
          sharedData.IPEPrint("ID Memory");
          
          if (!memoryView.showUserIDinUI()) {
                sharedData.quitAndSendErrorCode(
                       sharedData.getStringFromBundle("IPECMD.INV_MEMRANGE_ENTER"),
                       CommandCodes.OPFAILURE);
                return false;
          }
      }
      
      // Configuration memory has no range selection of its own and is read on every request.
      if(isReadMemoryRegionFlagSet(CommandCodes.M_CFG_REGION))
      {
          if (!ipeLibrary.readTarget()) {
                if (ipeLibrary.isPartitionMisMatch()) {
                       sharedData.IPEPrint("Operation aborted. Target device memory configuration = DUAL PARTITION. Current memory configuration = SINGLE PARTITION. Please use -OT for multi-partition devices.");
                      sharedData.quitAndSendErrorCode(
                               sharedData.getStringFromBundle("IPECMD.READ_FAILED"),
                               CommandCodes.OPFAILURE);
                      return false;
                   }
                if (isActiveToolPM3()) {
                      sharedData.quitAndSendErrorCode(
                               sharedData.getStringFromBundle("IPECMD.READ_FAILED"),
                               ipeLibrary.getPM3ErrorCode());
                } else {
                      sharedData.quitAndSendErrorCode(
                               sharedData.getStringFromBundle("IPECMD.READ_FAILED"),
                               CommandCodes.OPFAILURE);
                }
                return false;
          }
          
          sharedData.IPEPrint("Read successfully.");
          sharedData.IPEPrint("Configuration Memory");
          if (!memoryView.showConfigMemory(m_EEMemRangeStartAddress,m_EEMemRangeEndAddress)) {
            sharedData.quitAndSendErrorCode(
                    sharedData.getStringFromBundle("IPECMD.READ_FAILED"),
                    CommandCodes.OPFAILURE);
            return false;
          }
      }
      
    if(isReadMemoryRegionFlagSet(CommandCodes.M_DIA)){

        // A DIA read failure reports OPFAILURE directly, without the partition-mismatch or PM3
        // handling used for the other regions.
        if(ipeLibrary.hasDIAMemory())
        {
          if (ipeLibrary.readTarget()) {
            sharedData.IPEPrint("Read successfully.");
            sharedData.IPEPrint("Device Information Area");
            if (!memoryView.showDIAMemory()) {
                sharedData.quitAndSendErrorCode(
                       sharedData.getStringFromBundle("IPECMD.INV_MEMRANGE_ENTER"),
                       CommandCodes.OPFAILURE);
                return false;
            }
          }else {
              sharedData.quitAndSendErrorCode(
                      sharedData.getStringFromBundle("IPECMD.READ_FAILED"),
                      CommandCodes.OPFAILURE);
              return false;
          }
        }else
        {
          sharedData.quitAndSendErrorCode("The selected device does not contains DIA memory region.",
                  CommandCodes.OPFAILURE);
        }

    }
      
      // Stays true unless a branch above has already returned false.
      return returnValue;
    }


    /**
     * reads the programmemory range
     *
     * @return if read was successful
     */
    private boolean readProgramMemoryRange() {
        // if the read was successful
        boolean read_successful = true;
        // The end address keeps only its hex digits, e.g. "0x7FFF" becomes "7FFF", which parses
        // below to 32767.
        String end_address = "";
        if (m_PgmMemSpecificRangeEndAddress != null) {
            // The prefix is taken to sit at the front: when "0x" or "0X" appears anywhere, the
            // first two characters are dropped.
            if (m_PgmMemSpecificRangeEndAddress.contains("0x") || m_PgmMemSpecificRangeEndAddress.contains("0X")) {
                end_address = m_PgmMemSpecificRangeEndAddress.substring(2);
            } else {
                end_address = m_PgmMemSpecificRangeEndAddress;
            }

        }
        // This block and the read block below can both run in one call; whichever runs first fills
        // in the default start, and the second keeps it.
        if (isOperationFlagSet(CommandCodes.PROGRAM_MEMORY_RANGE) && isOperationFlagSet(CommandCodes.PROGRAM_DEVICE)) {
            // if there is no user pgm address
            if (m_PgmMemSpecificRangeStartAddress.length() == 0) {
                // get min pgm memory address
                m_PgmMemSpecificRangeStartAddress = ipeLibrary.getMemoryRange("program").first.toString();
            }

            // With no start given, the lowest program address is used. The start is pushed into
            // the session before either address is validated.
            sharedData.setCoreParameters("memories.programmemory.start", m_PgmMemSpecificRangeStartAddress);
            ipeLibrary.setCorePropertiesInSession(sharedData.getCoreParameters());
            // Both results are fetched before either is checked, and a bad start is reported ahead
            // of a bad end.
            Pair<Boolean, String> validpgmStartAddress = ipeLibrary.isValidpgmStartAddress(m_PgmMemSpecificRangeStartAddress);
            Pair<Boolean, String> validpgmEndAddress = ipeLibrary.isValidpgmEndAddress(m_PgmMemSpecificRangeEndAddress);
            // Start address validity check
            if (!validpgmStartAddress.first) {
                String errorMessage = validpgmStartAddress.second;
                sharedData.quitAndSendErrorCode(errorMessage, CommandCodes.OPFAILURE);
                return false;
            }

            // end address validity check
            if (!validpgmEndAddress.first) {
                String errorMessage = validpgmEndAddress.second;
                sharedData.quitAndSendErrorCode(errorMessage, CommandCodes.OPFAILURE);
                return false;
            }

            // set the start and end address to session
            sharedData.setCoreParameters("AutoSelectMemRanges", "manual");
            // Manual mode and both addresses are written only after both checks pass.
            sharedData.setCoreParameters("memories.programmemory.start", m_PgmMemSpecificRangeStartAddress);
            sharedData.setCoreParameters("memories.programmemory.end", m_PgmMemSpecificRangeEndAddress);

        }

        if (isOperationFlagSet(CommandCodes.PROGRAM_MEMORY_RANGE) && isReadMemoryRegionFlagSet(CommandCodes.M_PROGRAM_REGION)) {
            // if there is no user pgm address
            if (m_PgmMemSpecificRangeStartAddress.length() == 0) {
                // get min pgm memory address
                m_PgmMemSpecificRangeStartAddress = ipeLibrary.getMemoryRange("program").first.toString();

            }
            // set the start and end address to session
            sharedData.setCoreParameters("AutoSelectMemRanges", "manual");
            // Here manual mode and the start are written before validation, so a failed check
            // leaves them set.
            sharedData.setCoreParameters("memories.programmemory.start", m_PgmMemSpecificRangeStartAddress);
            // start address validty check
            Pair<Boolean, String> validpgmStartAddress = ipeLibrary.isValidpgmStartAddress(m_PgmMemSpecificRangeStartAddress);
            Pair<Boolean, String> validpgmEndAddress = ipeLibrary.isValidpgmEndAddress(m_PgmMemSpecificRangeEndAddress);
            if (!validpgmStartAddress.first) {
                String errorMessage = validpgmStartAddress.second;
                sharedData.quitAndSendErrorCode(errorMessage, CommandCodes.OPFAILURE);
                return false;
            }
            // end address validity check
            if (!validpgmEndAddress.first) {
                String errorMessage = validpgmEndAddress.second;
                sharedData.quitAndSendErrorCode(errorMessage, CommandCodes.OPFAILURE);
                return false;
            }
            // The end reaches the session only after both checks pass, and before the read.
            sharedData.setCoreParameters("memories.programmemory.end", m_PgmMemSpecificRangeEndAddress);
            if (!ipeLibrary.readTarget()) {

                // The partition mismatch is tested first so its specific message is printed ahead
                // of the generic read failure.
                if (ipeLibrary.isPartitionMisMatch()) {
                    sharedData.IPEPrint("Operation aborted. Target device memory configuration = DUAL PARTITION. Current memory configuration = SINGLE PARTITION. Please use -OT for multi-partition devices.");
                    sharedData.quitAndSendErrorCode(sharedData.getStringFromBundle("IPECMD.READ_FAILED"), CommandCodes.OPFAILURE);
                    return false;
                }
                // PM3 reports its own error code; every other tool exits with OPFAILURE.
                if (isActiveToolPM3()) {
                    sharedData.quitAndSendErrorCode(sharedData.getStringFromBundle("IPECMD.READ_FAILED"), ipeLibrary.getPM3ErrorCode());
                } else {
                    sharedData.quitAndSendErrorCode(sharedData.getStringFromBundle("IPECMD.READ_FAILED"), CommandCodes.OPFAILURE);
                }
                return false;
            }
            sharedData.IPEPrint("Read successfully.");
            if (displayProgMemRange) {

                sharedData.IPEPrint("Program Memory");
                long start_address;
                long end_add;
                // Start is parsed as decimal, end as hex.
                start_address = Long.parseLong(m_PgmMemSpecificRangeStartAddress);
                end_add = Long.parseLong(end_address, 16);
                if (!memoryView.showProgramMemory(start_address, end_add)) {
                    sharedData.quitAndSendErrorCode(sharedData.getStringFromBundle("IPECMD.INV_MEMRANGE_ENTER"), CommandCodes.OPFAILURE);
                    return false;
                }
            }
        }
        // read_successful never changes; every failure returns false early, so reaching here means
        // true.
        return (read_successful);
    }

    /**
     * verifies target
     *
     * @return if verify was successful
     */
    private boolean verifyTarget() {
        boolean verifyApp_fun = true;

        if (isOperationFlagSet(CommandCodes.VERIFY_DEVICE)) {
            // Tool support is checked before any range is set, so an unsupported pair leaves the
            // session untouched.
            if (!toolSupportForVerifyBlankcheck()) {
                sharedData.quitAndSendErrorCode("Verify does not support for selected Device : " + m_DeviceString + " and Tool :  " + activeToolSelection, CommandCodes.OPFAILURE);
                return false;
            }
            if (isOperationFlagSet(CommandCodes.PROGRAM_MEMORY_RANGE)) {

                // if there is no user pgm address
                if (m_PgmMemSpecificRangeStartAddress.length() == 0) {

                    // get min pgm memory address
                    m_PgmMemSpecificRangeStartAddress = ipeLibrary.getMemoryRange("program").first.toString();
                }
                // As in the read path, manual mode and the start are set before validation, and
                // the end only after.
                sharedData.setCoreParameters("AutoSelectMemRanges", "manual");
                sharedData.setCoreParameters("memories.programmemory.start", m_PgmMemSpecificRangeStartAddress);
                // start address validty check
                Pair<Boolean, String> validpgmStartAddress = ipeLibrary.isValidpgmStartAddress(m_PgmMemSpecificRangeStartAddress);
                Pair<Boolean, String> validpgmEndAddress = ipeLibrary.isValidpgmEndAddress(m_PgmMemSpecificRangeEndAddress);
                if (!validpgmStartAddress.first) {
                    String errorMessage = validpgmStartAddress.second;
                    sharedData.quitAndSendErrorCode(errorMessage, CommandCodes.OPFAILURE);
                    return false;
                }
                // end address validity check
                if (!validpgmEndAddress.first) {
                    String errorMessage = validpgmEndAddress.second;
                    sharedData.quitAndSendErrorCode(errorMessage, CommandCodes.OPFAILURE);
                    return false;
                }
                sharedData.setCoreParameters("memories.programmemory.end", m_PgmMemSpecificRangeEndAddress);

            }
            sharedData.IPEPrint(activeToolSelection + " Verify Report");
            // Report timestamp: four-digit year, month, day, then 24-hour time.
            final DateFormat df1 = new SimpleDateFormat("yyyy-MM-dd, HH:mm:ss");
            final Date dateobj = new Date();
            sharedData.IPEPrint(df1.format(dateobj));
            sharedData.IPEPrint("Device Type:" + ipeLibrary.getXPICDeviceInfo().getName());
            if (!ipeLibrary.verifyTarget()) {
                if (isActiveToolPM3()) {
                    // The message is empty, so only the exit code tells PM3 apart from other
                    // tools.
                    sharedData.quitAndSendErrorCode("", ipeLibrary.getPM3ErrorCode());
                } else {
                    sharedData.quitAndSendErrorCode("", CommandCodes.OPFAILURE);
                }
                return false;
            }
            sharedData.IPEPrint("Verify Succeeded.");
        }
        return verifyApp_fun;
    }

    /**
     * blanks checks target
     *
     * @return if blank check was successful
     */
    private boolean blankCheck() {
        boolean blankCheck = true;
        // Rejections run in a fixed order: AVR/SAM family, then PM3 with an SEE or SST device,
        // then the general tool check.
        if (isOperationFlagSet(CommandCodes.BLANK_CHECK_DEVICE)) {
            if (isAVRSAM()) {
                sharedData.quitAndSendErrorCode(
                        "Blankcheck does not support for AVR/SAM Devices",
                        CommandCodes.OPFAILURE);
                return false;
            }
            // Tool names compare case-insensitively throughout, so "pm3" matches too.
            if (activeToolSelection.equalsIgnoreCase("PM3") && isSEESST()) {
                sharedData.quitAndSendErrorCode(sharedData.getStringFromBundle("IPECMD.NO_BC_FOR_DEV"), CommandCodes.OPFAILURE);
                return false;
            }
            if (!toolSupportForVerifyBlankcheck()) {
                sharedData.quitAndSendErrorCode("Blankcheck does not support for selected Device : " + m_DeviceString + " and Tool : " + activeToolSelection, CommandCodes.OPFAILURE);
                return false;
            }
            if (!ipeLibrary.blankCheck()) {
                if (isActiveToolPM3()) {
                    sharedData.quitAndSendErrorCode("", ipeLibrary.getPM3ErrorCode());
                } else {
                    sharedData.quitAndSendErrorCode("", CommandCodes.OPFAILURE);
                }
                return false;
            }

        }
        return blankCheck;
    }


    /**
     * check for selected device is of AVR or SAM family
     *
     * @return true if AVR or SAM
     */
    private boolean isAVRSAM() {
        boolean exit = false;
        // Also refreshes picdevicedb. With no device info the result is false; ARM32BIT is the
        // family counted alongside AVR.
        picdevicedb = ipeLibrary.getXPICDeviceInfo();
        if (picdevicedb != null) {
            exit = (picdevicedb.getFamily() == FamilyDefinitions.Family.ARM32BIT || picdevicedb.getFamily() == FamilyDefinitions.Family.AVR);
        }
        return exit;
    }

    /**
     * check for selected device is of SST or SEE family
     *
     * @return true if SST or SEE
     */
    private boolean isSEESST() {
        boolean exit = false;
        // Also refreshes picdevicedb, and yields false when no device info is available.
        picdevicedb = ipeLibrary.getXPICDeviceInfo();
        if (picdevicedb != null) {
            exit = (picdevicedb.getFamily() == FamilyDefinitions.Family.SST || picdevicedb.getFamily() == FamilyDefinitions.Family.SEE);
        }
        return exit;
    }

    /**
     * sets powerup parameter to the session and option menu
     */
    private void setTargetPower() {
        // With exe_flag set, PM3 enables power only when POWERUP_TARGET is absent, the listed
        // tools only when it is present, and any other tool gets false.
        if (exe_flag) {
            if (activeToolSelection.equalsIgnoreCase("PM3") && !isOperationFlagSet(CommandCodes.POWERUP_TARGET)) {
                sharedData.setCoreParameters("poweroptions.powerenable", "true");
            } else if ((activeToolSelection.equalsIgnoreCase("PK3") || activeToolSelection.equalsIgnoreCase("ICD3")
                    || activeToolSelection.equalsIgnoreCase("ICD4") || activeToolSelection.equalsIgnoreCase("ICD5")
                    || activeToolSelection.equalsIgnoreCase("ICE4") || activeToolSelection.equalsIgnoreCase("PK4")
                    || activeToolSelection.equalsIgnoreCase("PK5") || activeToolSelection.equalsIgnoreCase("SNAP"))
                    && isOperationFlagSet(CommandCodes.POWERUP_TARGET)) {
                sharedData.setCoreParameters("poweroptions.powerenable", "true");
            } else {
                sharedData.setCoreParameters("poweroptions.powerenable", "false");
            }
        } else {
            // Without exe_flag, any listed tool or any non-empty serial number enables power when
            // POWERUP_TARGET is present; otherwise power is off.
            if ((activeToolSelection.equalsIgnoreCase("PM3") || activeToolSelection.equalsIgnoreCase("PK3")
                    || activeToolSelection.equalsIgnoreCase("ICD3") || activeToolSelection.equalsIgnoreCase("ICD4")
                    || activeToolSelection.equalsIgnoreCase("ICD5") || activeToolSelection.equalsIgnoreCase("ICE4")
                    || activeToolSelection.equalsIgnoreCase("PK4") || activeToolSelection.equalsIgnoreCase("PK5")
                    || activeToolSelection.equalsIgnoreCase("SNAP") || !activeToolSerialNo.isEmpty())
                    && isOperationFlagSet(CommandCodes.POWERUP_TARGET)) {
                sharedData.setCoreParameters("poweroptions.powerenable", "true");
            } else {
                sharedData.setCoreParameters("poweroptions.powerenable", "false");
            }
        }
    }

    /**
     * erase before programming
     */
    private void setEraseAllb4Pgm() {

        // The mapping is inverted: the ERASE_BEFORE_PROGRAM flag turns erase-before-program off,
        // and its absence turns it on.
        if (isOperationFlagSet(CommandCodes.ERASE_BEFORE_PROGRAM)) {
            sharedData.setCoreParameters("programoptions.eraseb4program", "false");
        } else {
            sharedData.setCoreParameters("programoptions.eraseb4program", "true");
        }
    }

    /**
     * Enable / Disable Bluetooth feature for PK5
     */
    private void disableBluetoothforPk5() {
        if (isOperationFlagSet(CommandCodes.SPECIAL_SETTING)) {
            if (isSPLMemorySettingFlagSet(CommandCodes.PK5_DISBLE_BT)) {
                sharedData.setCoreParameters("bluetoothsetting", "off");
            } else {
                // Writes back the current value, or "do.not.change" when unset, so the key always
                // exists once SPECIAL_SETTING is given.
                sharedData.setCoreParameters("bluetoothsetting", sharedData.getCoreParameters().getProperty("bluetoothsetting", "do.not.change"));
            }
        }
    }

    /**
     * sets the PTG image name to the session and option menu
     */
    private void setPTGImage() {
        String ptgFolderPath = "";

        if (isOperationFlagSet(CommandCodes.PTG_SUPPORT)) {
            String homeDir = System.getProperty("user.home");
            File imagefile = new File(homeDir + "/PTG");
            // If the folder is missing and mkdir fails, the path stays empty and the stored path
            // becomes "/" plus the image name.
            if (imagefile.exists() == false) {
                boolean creatPTGFolder = imagefile.mkdir();
                if (creatPTGFolder) {
                    ptgFolderPath = imagefile.getAbsolutePath();
                }
            } else {
                ptgFolderPath = imagefile.getAbsolutePath();
            }
            // Backslashes become forward slashes, e.g. "a\b\PTG" with image "img" gives
            // "a/b/PTG/img".
            sharedData.setCoreParameters("programmerToGoFilePath", ptgFolderPath.replace("\\", "/") + "/" + ptgImage);

            // PK3 gets only the image name on top of the path.
            if (activeToolSelection.equalsIgnoreCase("PK3")) {
                sharedData.setCoreParameters("programmertogo.imagename", ptgImage);

            } else if (activeToolSelection.equalsIgnoreCase("PK4") || activeToolSelection.equalsIgnoreCase("PK5")) {
                // SENDIMAGEPTG wins when both flags are set; with neither, the two keys keep their
                // previous values.
                if (isOperationFlagSet(CommandCodes.SENDIMAGEPTG)) {
                    // NOTE: to know whether send image or program device.
                    sharedData.setCoreParameters("ptgSendImage", "true");
                    sharedData.setCoreParameters("ptgProgramImage", "false");
                } else if (isOperationFlagSet(CommandCodes.PROGRAMDEVICEPTG)) {
                    sharedData.setCoreParameters("ptgSendImage", "true");
                    sharedData.setCoreParameters("ptgProgramImage", "true");
                }
            }
        }
    }

    /**
     * set the calibration data to the memory
     */
    private void setCalibrationData() {
        if (isOperationFlagSet(CommandCodes.CALIBRATION_MEMORY)) {
            sharedData.setCoreParameters("programoptions.programcalmem", "true");
            // The session is refreshed with programcalmem before the range and word size are read.
            ipeLibrary.setCorePropertiesInSession(sharedData.getCoreParameters());
            // Calibration goes one below the range's second value, e.g. 0x400 gives 0x3FF.
            Long calibration_address = ipeLibrary.getMemoryRange("program").second - 1;
            int calibrationbuffersize = (int) ipeLibrary.getXPICDeviceInfo().getMemTraits().getCodeWordTraits().getWordSize();
            byte[] calbuf = new byte[calibrationbuffersize];

            //Copy calibration data from user to a local buffer
            for (int calibration_index = 0; calibration_index < calibrationbuffersize; calibration_index++) {
                // Bytes are taken least significant first: a word size of 2 and 0x3412 give {0x12,
                // 0x34}. The shift consumes calibration_data, so afterwards the field holds only
                // the leftover high bits.
                calbuf[calibration_index] = (byte) (calibration_data & 0x00ff);
                calibration_data >>= 8;
            }

            ipeLibrary.setCalibrationdatatoMemory(calibration_address, calibrationbuffersize, calbuf);
        }
    }

    /**
     * sets the serialport value to the session and option menu
     *
     * @param port selected port
     */
    private void setSerialPort(String port) {
        // Port "5" counts as no serial port; otherwise "3" becomes "COM3". While isSerialcom is
        // true, port must not be null.
        if (isSerialcom && !port.equals("5")) {

            sharedData.setCoreParameters("com.port", "true");
            sharedData.setCoreParameters("COM", "COM" + port);
        } else {

            sharedData.setCoreParameters("com.port", "false");
        }
    }

    /**
     * tells the user selected programming regions
     */
    private void setUserSelectedMemoryRegions() {

        // Runs only for PTG. Selection 0 starts from the auto set (program, EEPROM, ID, config);
        // any other value starts with every region off.
        if (isOperationFlagSet(CommandCodes.PTG_SUPPORT)) {
            // if selected memory option is auto
            if (m_MemorySelection == 0) {

                sharedData.setCoreParameters("AutoSelectMemRanges", "auto");
                sharedData.setCoreParameters("memories.programmemory", "true");
                sharedData.setCoreParameters("memories.eeprom", "true");
                sharedData.setCoreParameters("memories.id", "true");
                sharedData.setCoreParameters("memories.configurationmemory", "true");
                sharedData.setCoreParameters("memories.bootflash", "false");
                sharedData.setCoreParameters("memories.aux", "false");
            } else {

                sharedData.setCoreParameters("AutoSelectMemRanges", "manual");
                sharedData.setCoreParameters("memories.programmemory", "false");
                sharedData.setCoreParameters("memories.eeprom", "false");
                sharedData.setCoreParameters("memories.id", "false");
                sharedData.setCoreParameters("memories.configurationmemory", "false");
                sharedData.setCoreParameters("memories.bootflash", "false");
                sharedData.setCoreParameters("memories.aux", "false");
            }
            // user selected memory flags
            if (isUserSelectedMemoryRegionFlagSet(CommandCodes.M_PROGRAM_REGION)) {
                // User flags can only turn regions on; bootflash and aux stay off in both modes.
                sharedData.setCoreParameters("memories.programmemory", "true");
            }
            if (isUserSelectedMemoryRegionFlagSet(CommandCodes.M_EEDATA_REGION)) {
                sharedData.setCoreParameters("memories.eeprom", "true");
            }
            if (isUserSelectedMemoryRegionFlagSet(CommandCodes.M_ID_REGION)) {
                sharedData.setCoreParameters("memories.id", "true");
            }
            if (isUserSelectedMemoryRegionFlagSet(CommandCodes.M_CFG_REGION)) {
                sharedData.setCoreParameters("memories.configurationmemory", "true");
            }
            // Pushed to the session once, after every region is settled.
            ipeLibrary.setCorePropertiesInSession(sharedData.getCoreParameters());

        }
    }

    /**
     * set the voltage properties to the session and option menu
     *
     * @return returns true if voltage properties are applicable
     */
    private boolean setVoltageSpecificProperties() {
        // Rejected before any voltage key is written.
        if (isOperationFlagSet(CommandCodes.LOW_VOLTAGE_PROGRAM) && isOperationFlagSet(CommandCodes.HIGH_VOLTAGE_MCLR)) {
            sharedData.quitAndSendErrorCode("Invalid input, both switches are mutually exclusive, so use only one switch to set voltage property", CommandCodes.OPFAILURE);
            return false;
        }
        // Gen4/PM3 tools use the single pgmentry.voltage key; other tools use two booleans.
        // Defaults follow device capabilities, and user flags override them below.
        if (isGen4PM3ToolSelected()) {
            if (ipeLibrary.hasHighVoltageMCLR()) {
                sharedData.setCoreParameters("programoptions.pgmentry.voltage", "high");
            } else {
                sharedData.setCoreParameters("programoptions.pgmentry.voltage", "low");
            }
        } else {
            if (ipeLibrary.hasLVP()) {
                sharedData.setCoreParameters("programoptions.uselvpprogramming", "true");
            } else {
                sharedData.setCoreParameters("programoptions.uselvpprogramming", "false");
            }
            if (ipeLibrary.hasHighVoltageMCLR()) {
                sharedData.setCoreParameters("programoptions.usehighvoltageonmclr", "true");
            } else {
                sharedData.setCoreParameters("programoptions.usehighvoltageonmclr", "false");
            }
            // In case if the device supports both then set the hvmclr property and it is not 'overridden' by the user
            if (ipeLibrary.hasLVP() && ipeLibrary.hasHighVoltageMCLR() && !isOperationFlagSet(CommandCodes.LOW_VOLTAGE_PROGRAM) && !isOperationFlagSet(CommandCodes.HIGH_VOLTAGE_MCLR)) {
                // When the device supports both modes and the user chose neither, high voltage on
                // MCLR wins.
                sharedData.setCoreParameters("programoptions.usehighvoltageonmclr", "true");
                sharedData.setCoreParameters("programoptions.uselvpprogramming", "false");
            }
        }
        // A flag the device cannot honour is ignored, and the default above stays.
        if (isOperationFlagSet(CommandCodes.HIGH_VOLTAGE_MCLR)) {
            if (isGen4PM3ToolSelected()) {
                if (ipeLibrary.hasHighVoltageMCLR()) {
                    sharedData.setCoreParameters("programoptions.pgmentry.voltage", "high");
                }
            } else if (ipeLibrary.hasHighVoltageMCLR()) {
                sharedData.setCoreParameters("programoptions.usehighvoltageonmclr", "true");
                sharedData.setCoreParameters("programoptions.uselvpprogramming", "false");
            }
        }
        if (isOperationFlagSet(CommandCodes.LOW_VOLTAGE_PROGRAM)) {
            if (isGen4PM3ToolSelected()) {
                // On Gen4/PM3 tools "low" is written only when the device reports high-voltage
                // MCLR support.
                if (ipeLibrary.hasHighVoltageMCLR()) {
                    sharedData.setCoreParameters("programoptions.pgmentry.voltage", "low");
                }
            } else if (ipeLibrary.hasLVP()) {
                sharedData.setCoreParameters("programoptions.uselvpprogramming", "true");
                sharedData.setCoreParameters("programoptions.usehighvoltageonmclr", "false");
            }
        }
        return true;
    }
    
    /**
     * This reports true only for the listed tool names, compared case-insensitively. Anything
     * else, including an empty selection, gives false.
     */
    private boolean isGen4PM3ToolSelected() {
        boolean isActiveTool = false;
            if(activeToolSelection.equalsIgnoreCase("ICD4") || activeToolSelection.equalsIgnoreCase("ICD5") ||
                activeToolSelection.equalsIgnoreCase("ICE4") || activeToolSelection.equalsIgnoreCase("PK4") ||
                activeToolSelection.equalsIgnoreCase("PK5") || activeToolSelection.equalsIgnoreCase("SNAP") ||
                activeToolSelection.equalsIgnoreCase("PKOB4") || activeToolSelection.equalsIgnoreCase("AICE") || 
                activeToolSelection.equalsIgnoreCase("PM3"))
                isActiveTool = true;
        return isActiveTool;
    }
    
    private boolean toolSupportForVerifyBlankcheck() {
        String platformId = null;
        platformId = ipeLibrary.GetPlatformMeta().getID();
        // An empty platform ID returns false. Any other platform returns true unless it is NEdbg.
        if(!platformId.isEmpty()) {
            return (!(platformId.equalsIgnoreCase(ToolType.NEdbg.getToolId()))); 
	}
        return false;
    }

    private void setDebugBitFlag() {
        // The flag is written on every call, so the debug bit is cleared unless NOCLEAR_DEBUG_BIT
        // is set.
        if(isOperationFlagSet(CommandCodes.NOCLEAR_DEBUG_BIT))
            ipeLibrary.setDebugBitFlag(true);
        else
            ipeLibrary.setDebugBitFlag(false);
    }
    private boolean getMemoryChecksum() {
        boolean bStatus = true;
        if (isOperationFlagSet(CommandCodes.DISPLAY_CHECKSUM)) {
            String calculatedChecksum = ipeLibrary.getChecksum();
            // The library returns "N/A" when it cannot compute the checksum. For a display request
            // this ends the run with OPFAILURE.
            if (calculatedChecksum.compareToIgnoreCase("N/A") == 0) {
                sharedData.quitAndSendErrorCode(sharedData.getStringFromBundle("IPECMD.NOSUPPORT_CSM_DISP"), CommandCodes.OPFAILURE);
                return false;
            }
            sharedData.IPEPrint("Checksum = " + calculatedChecksum);
        }
        if (isOperationFlagSet(CommandCodes.CRC32_CHECKSUM)) {
            File pFileName = new File(m_HexFilePath);
            // A hex path that does not exist skips the CRC32 silently. An "N/A" result only prints
            // a notice. Neither case changes the returned status.
            if (pFileName.exists()) {
                String crc32 = ipeLibrary.getcrc32FileChecksum(pFileName);
                if (crc32.compareToIgnoreCase("N/A") == 0) {
                    sharedData.printScreen("IPECMD.NOSUPPORT_CSM");
                } else {
                    sharedData.IPEPrint("CRC32 = " + crc32);
                }
            }
        }
        return bStatus;
    }

    private boolean hasChecksum() {
        boolean bStatus = false;
        try {
            if (ipeLibrary.hasChecksum()) {
                sharedData.IPEPrint("Legacy Checksum Support = Yes");
                bStatus = true;
            } else {
                sharedData.IPEPrint("Legacy Checksum Support = No");
                bStatus = false;
            }
        } catch (Exception e) {
            MPLABLogger.mplog.log(Level.INFO, e.toString());
        }
        return bStatus;
    }
    
    // Prints the buffer checksum of each memory region
    private boolean getBufferChecksumOperation() {
        boolean bStatus = true;
        try {
            Map<BufferChecksumHelper.MemoryRegion, Long> bufferChecksum = ipeLibrary.getBufferChecksum();
            
            // A null map and an empty map are both reported as N/A and return false.
            if (bufferChecksum == null || bufferChecksum.isEmpty()) {
                sharedData.IPEPrint("Buffer Checksum: N/A");
                bStatus = false;
            } else {
                sharedData.IPEPrint("Buffer Checksum:");
                
                // Print all region checksums from the returned Map
                for (java.util.Map.Entry<BufferChecksumHelper.MemoryRegion, Long> entry : bufferChecksum.entrySet()) {
                    String regionName = entry.getKey().toString();
                    Long checksumValue = entry.getValue();
                    // Long.toHexString treats the value as unsigned, so 255 prints as 0xFF and -1
                    // prints as 0xFFFFFFFFFFFFFFFF.
                    sharedData.IPEPrint("  " + regionName + " = 0x" + Long.toHexString(checksumValue).toUpperCase());
                }
            }
        } catch (Exception e) {
            MPLABLogger.mplog.log(Level.INFO, "Error getting buffer checksum: " + e.toString());
            sharedData.IPEPrint("Buffer Checksum: Error - " + e.getMessage());
            bStatus = false;
        }
        return bStatus;
    }
    
    private void setVDDFirst() {
        // When VDD_FIRST is absent, the entry method is always written as VPPFirst.
        if (isOperationFlagSet(CommandCodes.VDD_FIRST))
            sharedData.setCoreParameters("programoptions.testmodeentrymethod", "VDDFirst"); 
        else
            sharedData.setCoreParameters("programoptions.testmodeentrymethod", "VPPFirst"); 
    }
    
    private void setOTPProgrammingForCECSupport() {
        if (isOTPPgmmingSupport(CommandCodes.OTP_CECDEVICE)) {
            ipeLibrary.setOTPForCECDevice(true);
        }
    }
    
    private boolean setOTPProgramMode() {
        boolean otpProgModeStatus = true;
        // The key is reset to false first, so user OTP programming is off unless this call turns
        // it on.
        sharedData.setCoreParameters("programoptions.programuserotp", "false");
        if (isOperationFlagSet(CommandCodes.SPECIAL_SETTING)) {
            if (isSPLMemorySettingFlagSet(CommandCodes.SPL_MEM_USER_OTP) && (ipeLibrary != null)) {
                // AVR/SAM devices are rejected before the device database is asked about user OTP.
                if (ipeLibrary.isATDeviceInAssembly()) {
                    sharedData.quitAndSendErrorCode("OTP not supported for AVR/SAM", CommandCodes.OPFAILURE);
                    otpProgModeStatus = false;
                } else if (ipeLibrary.getXPICDeviceInfo().getMainPartition().hasUserOTP()) {
                    sharedData.setCoreParameters("programoptions.programuserotp", "true");
                } else {
                    sharedData.quitAndSendErrorCode("OTP not supported for this device", CommandCodes.OPFAILURE);
                    otpProgModeStatus = false;
                }
            }
        }
        return otpProgModeStatus;
    }

    private boolean setOTPConfigFuseProgramMode() {
        // Unlike the other setters, this one starts at false. It therefore reports false both when
        // the option was not requested and when it was rejected.
        boolean otpConfigProgModeStatus = false;
        // The key defaults to false, so OTP config programming is enabled only by the branch
        // below.
        sharedData.setCoreParameters("programoptions.program.otpconfig", "false");
        if (isOperationFlagSet(CommandCodes.SPECIAL_SETTING)) {
            if (isSPLMemorySettingFlagSet(CommandCodes.SPL_OTP_FUSE_CONFIG) && (ipeLibrary != null)) {
                picdevicedb = ipeLibrary.getXPICDeviceInfo();
                // This is only a null check on the device info returned by the library.
                if (Optional.ofNullable(picdevicedb).isPresent()) {
                    // A device without DCR gets no error message here. The status simply stays
                    // false.
                    if (picdevicedb.getMainPartition().hasDCR()) {
                        // Each DCR region is wrapped as an xRegion so that Region::isOTP can be
                        // tested. One OTP region among them is enough to enable OTP config
                        // programming.
                        if (picdevicedb.getMainPartition().getDCRRegions().stream().map(xRegion::new).anyMatch(Region::isOTP)) {
                            sharedData.setCoreParameters("programoptions.program.otpconfig", "true");
                            otpConfigProgModeStatus = true;
                        } else {
                            sharedData.quitAndSendErrorCode("OTP fuse bit configuration not supported for the selected device", CommandCodes.OPFAILURE);
                            otpConfigProgModeStatus = false;
                        }
                    }
                }
            }
        }
        return otpConfigProgModeStatus;
    }
    
    private boolean getCPOffChecksum() {
        boolean cpOffChecksumStatus = true;
        if (isOperationFlagSet(CommandCodes.SPECIAL_SETTING)) {
            if (isSPLMemorySettingFlagSet(CommandCodes.SPL_CP_OFF_CSM) && (ipeLibrary != null)) {
                if (ipeLibrary.isATDeviceInAssembly()) {
                    sharedData.quitAndSendErrorCode("CP OFF Checksum is not supported for AVR/SAM", CommandCodes.OPFAILURE);
                    cpOffChecksumStatus = false;
                } else {
                    // A return of "N/A" means the unprotected checksum is unavailable, and the run
                    // ends with OPFAILURE.
                    String calculatedChecksum = ipeLibrary.getUnprotectedCsum();
                    if (calculatedChecksum.compareToIgnoreCase("N/A") == 0) {
                        sharedData.quitAndSendErrorCode(sharedData.getStringFromBundle("IPECMD.NOSUPPORT_CSM"), CommandCodes.OPFAILURE);
                        cpOffChecksumStatus = false;
                    } else
                        sharedData.IPEPrint("CP=OFF Checksum: " + calculatedChecksum);
                }
            }
        }
        return cpOffChecksumStatus;
    }

    private boolean isDeviceIDInfo() {
        boolean bStatus = false;
        // Device ID reading is never reported for PM3, even when the flag is set.
        if (isOperationFlagSet(CommandCodes.DEVICE_ID_READ) && !activeToolSelection.equalsIgnoreCase("PM3")) {
            bStatus = true;
        }
        return bStatus;
    }
    private void setLogFileInfo() {
        String[] logStrings = { 
            "OFF",
            "SEVERE",
            "WARNING",
            "INFO",
            "CONFIG",
            "FINE",
            "FINER",
            "FINEST"};
        
        if (isOperationFlagSet(CommandCodes.SPECIAL_SETTING)) {
            if (isSPLMemorySettingFlagSet(CommandCodes.SPL_LOGFILE)) {
                // m_LogLevel must be a digit from '0' to '7'. Its numeric value indexes logStrings
                // directly, so '3' selects INFO and '7' selects FINEST. A non-digit gives -1, and
                // a digit above '7' runs past the array; either one throws.
                String logLevelString = logStrings[Character.getNumericValue(m_LogLevel)];
                MPLABLogger.setLogFileName(m_LogFilePath);
                if ("OFF".equals(logLevelString))
                    MPLABLogger.setLogLevel(Level.OFF);
                if ("SEVERE".equals(logLevelString))
                    MPLABLogger.setLogLevel(Level.SEVERE);
                if ("WARNING".equals(logLevelString))
                    MPLABLogger.setLogLevel(Level.WARNING);
                if ("INFO".equals(logLevelString))
                    MPLABLogger.setLogLevel(Level.INFO);
                if ("CONFIG".equals(logLevelString))
                    MPLABLogger.mplog.setLevel(Level.CONFIG);
                if ("FINE".equals(logLevelString))
                    MPLABLogger.setLogLevel(Level.FINE);
                if ("FINER".equals(logLevelString))
                    MPLABLogger.setLogLevel(Level.FINER);
                if ("FINEST".equals(logLevelString))
                    MPLABLogger.setLogLevel(Level.FINEST);
            }
        }
    }
    private boolean setAVRSpecificSettings() {
        boolean atSettinsStatus = true;
        if (isOperationFlagSet(CommandCodes.COMMUNICATION_SUPPORT) && (ipeLibrary != null)) {
            // J32 with an AVR device is rejected before the supported-tool list is consulted.
            if (activeToolSelection.equalsIgnoreCase("J32") && (ipeLibrary.isAVRDeviceInAssembly())) {
                sharedData.quitAndSendErrorCode("The selected device and tool combination does not support, invalid input", CommandCodes.OPFAILURE);
                atSettinsStatus = false;
            }
            else if (ipeLibrary.isATDeviceInAssembly() || ipeLibrary.isPIC32DeviceInAssembly()) {
                // The settings below apply only to the listed tools. Any other tool ends with
                // "AVR/SAM supported tool not found".
                if (activeToolSelection.equalsIgnoreCase("ICD4") || activeToolSelection.equalsIgnoreCase("ICD5") || activeToolSelection.equalsIgnoreCase("ICE4") ||
                    activeToolSelection.equalsIgnoreCase("PK4") ||  activeToolSelection.equalsIgnoreCase("PK5")  || activeToolSelection.equalsIgnoreCase("SNAP") ||
                    activeToolSelection.equalsIgnoreCase("AICE")|| activeToolSelection.equalsIgnoreCase("Edbg")  || activeToolSelection.equalsIgnoreCase("MEdbg")||
                    activeToolSelection.equalsIgnoreCase("NEdbg") || activeToolSelection.equalsIgnoreCase("J32")  || activeToolSelection.equalsIgnoreCase("PKBASIC")) {
                    if (isAVRSettingFlagSet(CommandCodes.AT_INTERFACE)) {
                        if (ipeLibrary.isPIC32DeviceInAssembly() && activeToolSelection.equalsIgnoreCase("J32")) {
                            sharedData.quitAndSendErrorCode(sharedData.getStringFromBundle("IPECMD.INVALID_J32INTERFACE"), CommandCodes.OPFAILURE);
                            atSettinsStatus = false;
                        } else
                            sharedData.setCoreParameters("communication.interface",m_Commn_interface);
                    }
                    if (isAVRSettingFlagSet(CommandCodes.AT_SPEED)) {
                        if (activeToolSelection.equalsIgnoreCase("J32")) {
                            // On J32 the user's speed is replaced: ARM devices get "4" and all
                            // other devices get "12".
                            if (ipeLibrary.isARMDeviceInAssembly())
                                m_CommSpeedValue = "4";
                            else 
                                 m_CommSpeedValue = "12";
                        }
                        sharedData.setCoreParameters("communication.speed", m_CommSpeedValue);
                    }
                    if (isJTAGComnFlagSet(CommandCodes.JTAG_INTERFACE)) {
                        // J32 takes the JTAG choice under "communication.interface", while every
                        // other tool takes it under "communication.interface.jtag".
                        if (activeToolSelection.equalsIgnoreCase("J32")) {
                            if (ipeLibrary.isARMDeviceInAssembly()) {
                                // A J32 with an ARM device cannot use a 2wire JTAG interface, so
                                // that pairing is reported as an error.
                                if (m_JTAG_interface.contains("2wire")) {
                                    sharedData.quitAndSendErrorCode(sharedData.getStringFromBundle("IPECMD.INVALID_J32INTERFACE"), CommandCodes.OPFAILURE);
                                    atSettinsStatus = false;
                                }
                            }
                            sharedData.setCoreParameters("communication.interface", m_JTAG_interface);
                        } else {
                            sharedData.setCoreParameters("communication.interface.jtag", m_JTAG_interface);
                        }
                    }
                    // All three activation modes write the same value to the same key. They differ
                    // only in which flag allows the write.
                    if (isHighVoltageActivationSet(CommandCodes.AT_NOHV)) {
                        sharedData.setCoreParameters("communication.activationmode", m_AVRHighVoltageActivationValue);
                    }
                    if (isHighVoltageActivationSet(CommandCodes.AT_SimpleHV)) {
                        sharedData.setCoreParameters("communication.activationmode", m_AVRHighVoltageActivationValue);
                    }
                    if (isHighVoltageActivationSet(CommandCodes.AT_UserPowerToggle)) {
                        sharedData.setCoreParameters("communication.activationmode", m_AVRHighVoltageActivationValue);
                    }
                    if (isChipErase_FlagSet(CommandCodes.CHIPERASE_KEY)) {
                        // Chip erase key, erase type and device actions are all gated on Python
                        // file support for the device and tool.
                        if (ipeLibrary.getPythonFileStatus()) {  
                            sharedData.setCoreParameters("x.erase.key", m_ChipEraseDefaultKey);
                            atSettinsStatus = true;
                        } else 
                        {
                            sharedData.quitAndSendErrorCode("The selected device and tool combination does not support Chip Erase Key", CommandCodes.OPFAILURE);
                            atSettinsStatus = false;
                        }
                    }
                    if (isChipErase_FlagSet(CommandCodes.CHIPERASE_TYPE)) {
                        if (ipeLibrary.getPythonFileStatus()) {
                            sharedData.setCoreParameters("x.erase.type", m_ChipEraseType);
                            atSettinsStatus = true;
                        } else 
                        {
                            sharedData.quitAndSendErrorCode("The selected device and tool combination does not support Chip Erase Type", CommandCodes.OPFAILURE);
                            atSettinsStatus = false;
                        }
                    }
                    if(isOperationFlagSet(CommandCodes.DEVICE_ACTIONS)) {
                        if(ipeLibrary.getPythonFileStatus()) {
                            // An empty action list is a request to list the available actions.
                            // OP_MISC is set instead of OPFAILURE, and false tells the caller to
                            // stop.
                            if(m_DeviceActions.isEmpty()){
                                listDeviceActions();
                                sharedData.setLastErrorCode(CommandCodes.OP_MISC);
                                atSettinsStatus = false;
                            } else if(!validateDeviceActions(m_DeviceActions)){
                                sharedData.quitAndSendErrorCode("Invalid Device Action Input ", CommandCodes.OPFAILURE);
                                atSettinsStatus = false;
                            }
                        } else 
                        {
                            sharedData.quitAndSendErrorCode("The selected device and tool combination does not support Device Actions", CommandCodes.OPFAILURE);
                            atSettinsStatus = false;
                        }
                    }
                    // ARM and PIC32 devices with this flag turn reset-after-program off. Other
                    // devices with this flag leave the key unchanged. Without the flag the key is
                    // set to "true".
                    if(isOperationFlagSet(CommandCodes.RESET_BEFORE_AFTER_PROGRAM)) {
                        if (ipeLibrary.isARMDeviceInAssembly() || ipeLibrary.isPIC32DeviceInAssembly()) {
                            sharedData.setCoreParameters("programoptions.resetafterprogram", "false");
                            atSettinsStatus = true;
                        } 
                    }
                    else
                            sharedData.setCoreParameters("programoptions.resetafterprogram", "true");
                } else {
                    sharedData.quitAndSendErrorCode("AVR/SAM supported tool not found", CommandCodes.OPFAILURE);
                } 
                // The accumulated core parameters reach the session here, after every setting
                // above, including when a step has reported an error.
                ipeLibrary.setCorePropertiesInSession(sharedData.getCoreParameters()); 
                // The scripting runner receives the settings map only when the device's Python
                // support is present.
                if (ipeLibrary.getPythonFileStatus()) {
                 ipeLibrary.runner.put("settings", new MapWithDefaults(sharedData.getCoreParameters()));
                }
            } else {
                sharedData.quitAndSendErrorCode("The selected device and tool combination does not support communication interface, invalid input", CommandCodes.OPFAILURE);
                atSettinsStatus = false;
            }
        }
        return atSettinsStatus;
    }    
    private void setICD4_or_PK4_Setting() {
        if (isOperationFlagSet(CommandCodes.ICD4_PK4_SETTIING)) {
            // Programmer options are accepted only for the listed tools. Any other tool ends with
            // "Programmer not found".
            if (activeToolSelection.equalsIgnoreCase("ICD4") || activeToolSelection.equalsIgnoreCase("ICD5") || activeToolSelection.equalsIgnoreCase("ICE4") ||
                activeToolSelection.equalsIgnoreCase("PK4")  || activeToolSelection.equalsIgnoreCase("PK5")   || activeToolSelection.equalsIgnoreCase("SNAP") ||
                activeToolSelection.equalsIgnoreCase("PKBASIC") || activeToolSelection.equalsIgnoreCase("PKOB4")) {
                if (isICD4_or_PK4_FlagSet(CommandCodes.ICD4_PK4_SPEED)) {
                    sharedData.setCoreParameters("programoptions.pgmspeed", m_ICD4_or_PK4_Speed);
                }
                if (isICD4_or_PK4_FlagSet(CommandCodes.ICD4_PK4_LED)) {
                    sharedData.setCoreParameters("programoptions.ledbrightness", m_ICD4_or_PK4_LEDBrightnessValue);
                }
                if (isICD4_or_PK4_FlagSet(CommandCodes.ICD4_PK4_PGC)) {
                    sharedData.setCoreParameters("programoptions.pgcconfig", m_ICD4_or_PK4_PGC);
                }
                if (isICD4_or_PK4_FlagSet(CommandCodes.ICD4_PK4_PGD)) {
                    sharedData.setCoreParameters("programoptions.pgdconfig", m_ICD4_or_PK4_PGD);
                }
                if (isICD4_or_PK4_FlagSet(CommandCodes.ICD4_PK4_PGCV)) {
                    sharedData.setCoreParameters("programoptions.pgcresistor.value", m_ICD4_or_PK4_PGCValue);
                }  
                if (isICD4_or_PK4_FlagSet(CommandCodes.ICD4_PK4_PGDV)) {
                    sharedData.setCoreParameters("programoptions.pgdresistor.value", m_ICD4_or_PK4_PGDValue);
                } 
            } else {
                sharedData.quitAndSendErrorCode("Programmer not found", CommandCodes.OPFAILURE);
            } 
        }
    }
    private void setDefaultVerifyDeviceIDB4Program() {
        // The device ID check before programming is always enabled here, regardless of any flag.
        sharedData.setCoreParameters("programoptions.deviceidcheck", "true");
    }

    private void setVDDMin() {
        // This writes "poweroptions.vddnom.value", the same key as setVDDNominal. When both flags
        // are set, the stored value depends on which of the two runs last.
        if (isOperationFlagSet(CommandCodes.VDD_MIN))
            sharedData.setCoreParameters("poweroptions.vddnom.value", m_vddMinVoltage);
    }

    private void setVDDMax() {
        if (isOperationFlagSet(CommandCodes.VDD_MAX))
            sharedData.setCoreParameters("poweroptions.vddapp.value", m_vddMaxVoltage);
    }
    
    private void setVPPVoltage() {
       if (isOperationFlagSet(CommandCodes.VPP))
            sharedData.setCoreParameters("poweroptions.vpp.value", m_vppVoltage);
    }
    
    private void setVDDNominal() {
       if (isOperationFlagSet(CommandCodes.VDD_NOMINAL))
            sharedData.setCoreParameters("poweroptions.vddnom.value", m_vddNominalVoltage);
    }

    private void setVDDApp() {
        if (isOperationFlagSet(CommandCodes.VDD_APP)) {
            // vddapp is written only when VDD_APP is set, so otherwise the earlier value of the
            // key is kept.
            sharedData.setCoreParameters("poweroptions.vddapp.value", m_vddAppVoltage);
        }
    }

    private void setVoltageValue(){
        // PM3 never receives the power-up voltage, even when POWERUP_TARGET is set.
        if (isOperationFlagSet(CommandCodes.POWERUP_TARGET) && !activeToolSelection.equalsIgnoreCase("PM3")){
            sharedData.setCoreParameters("voltagevalue",m_voltageValue);
        }
    }

    private void setPowerCycleForTarget(){
        // Without RELEASE_FROM_RESET the target is held in reset.
        if(isOperationFlagSet(CommandCodes.RELEASE_FROM_RESET)){
            ipeLibrary.ReleaseFromReset();
        }
        else{
            // by default Hold in reset
            ipeLibrary.HoldInReset();
        }
    }


    private boolean preserveUserIDWhileProgramming() {
        boolean result = false;

        if (isOperationFlagSet(CommandCodes.PRESERVE_USER_ID_PROG)) {
            // Only a "true" value is ever written here, and the method always returns false.
            sharedData.setCoreParameters("programoptions.preserveuserid", "true");
        }
        return result;
    }


    private boolean preserveEPROMWhileProgramming() {

        boolean result = false;

        if (isOperationFlagSet(CommandCodes.PRESERVE_EPROM_PROG)) {
            sharedData.setCoreParameters("programoptions.preserveeeprom","true");
            // An empty range prints a message and returns false. The preserve flag set just above
            // stays "true".
            if (m_PreserveEEPROMAddrRange.isEmpty()) {
                sharedData.IPEPrint("Preserve EEPROM range not provided");
                return false;
            }

            if(ValidateEERangeAddresses(m_PreserveEEPROMAddrRange)) {
                // The ranges key is written only when validation succeeds.
                sharedData.getCoreParameters().setProperty("programoptions.preserveeeprom.ranges", m_PreserveEEPROMAddrRange);
                result = true;
            } else {
                result = false;
            }
        }
        return result;
    }

    private boolean preserveProgrammemory() {
        boolean result = true;

        if (isOperationFlagSet(CommandCodes.PRESERVE_PROG_MEMORY)) {

            // If either bound is missing, both bounds are replaced by the device's whole program
            // memory range, so a single given bound is discarded.
            if(m_PgmMemSpecificRangeStartAddress.length() == 0 || m_PgmMemSpecificRangeEndAddress.length() == 0){
                Pair prgmRange = ipeLibrary.getMemoryRange("program");
                long pgmrangestart = (long) prgmRange.first;
                m_PgmMemSpecificRangeStartAddress = "0x"+ Long.toHexString(pgmrangestart);
                // Subtracting 1 makes the pair's second value an inclusive end address. For
                // example, a pair (0, 0x8000) gives start "0x0" and end "0x7fff".
                long pgmrangeend = (long)prgmRange.second -1;
                m_PgmMemSpecificRangeEndAddress = "0x"+ Long.toHexString(pgmrangeend);
            }

            sharedData.setCoreParameters("memories.programmemory.start",m_PgmMemSpecificRangeStartAddress);
            sharedData.setCoreParameters("memories.programmemory.end",m_PgmMemSpecificRangeEndAddress);
            sharedData.setCoreParameters("memories.programmemory.ranges",m_PgmMemSpecificRangeStartAddress + "-"+ m_PgmMemSpecificRangeEndAddress);
            sharedData.setCoreParameters("programoptions.preserveprogramrange","true");
            // These two keys are cleared. The preserved ranges travel only in
            // "programoptions.preserveprogram.ranges", which is set after validation.
            sharedData.setCoreParameters("programoptions.preserveprogramrange.start","");
            sharedData.setCoreParameters("programoptions.preserveprogramrange.end","");

            // Validation runs after the keys above are already written. The pair's first value is
            // the validity flag and its second is the message. On failure the process quits with
            // OPFAILURE before the session is updated.
            Pair validPreservepgmRangeAddresses = ipeLibrary.isValidPreservepgmRangeAddresses(m_PreservePgmAddrRange);
            if(!(boolean)validPreservepgmRangeAddresses.first){
                sharedData.quitAndSendErrorCode((String) validPreservepgmRangeAddresses.second, CommandCodes.OPFAILURE);
                return false;
            }
            sharedData.setCoreParameters("programoptions.preserveprogram.ranges",m_PreservePgmAddrRange);
            // The session receives these keys only here, after the preserve range has passed
            // validation.
            ipeLibrary.setCorePropertiesInSession(sharedData.getCoreParameters());
        }
        return result;
    }

    private void manualFirmwareUpdate() {
        // Always use the latest firmware until changed by DOWNLOAD_FIRMWARE option
        sharedData.setCoreParameters("ToolFirmwareOption.UseLatestFirmware", "true");
        if (isOperationFlagSet(CommandCodes.DOWNLOAD_FIRMWARE)) {
            if (!manualFirmwarePath.equals("")) {
                // Use the manually specified firmware path
                sharedData.setCoreParameters("ToolFirmwareOption.UseLatestFirmware", "false");
            }
            // Backslashes become forward slashes before storing. The path is stored even when
            // empty, and in that case UseLatestFirmware stays "true".
            manualFirmwarePath = manualFirmwarePath.replace("\\", "/");
            sharedData.setCoreParameters("ToolFirmwareFilePath", manualFirmwarePath);
        }
    }

    private boolean getDeviceID() {

        boolean result = true;

        if (isOperationFlagSet(CommandCodes.DEVICE_ID_READ)) {
            if (isActiveToolPM3()) {
                String deviceID = ipeLibrary.getDeviceID();
                // For PM3, "N/A" signals failure, and the tool's own error code becomes the exit
                // code. For other tools the returned ID is not printed here.
                if (deviceID.compareToIgnoreCase("N/A") == 0) {
                    sharedData.quitAndSendErrorCode("", ipeLibrary.getPM3ErrorCode());
                    return false;
                } else {
                    sharedData.IPEPrint(deviceID);
                    result = true;
                }
            } else {
                ipeLibrary.getDeviceID();
            }

        }
        return result;
    }

    private boolean getPM3DeviceIDRevision() {
        boolean result;

        result = true;
        if (isOperationFlagSet(CommandCodes.DEVICE_IDREVISION_READ)) {
            // The revision is read only for PM3. Any other tool quits with OPFAILURE.
            if (!isActiveToolPM3()) {
                sharedData.quitAndSendErrorCode("Device ID Revision not found", CommandCodes.OPFAILURE);
                return false;
            }
            String deviceIDRevision = ipeLibrary.getPM3DeviceIDRevision();
            if (deviceIDRevision.compareToIgnoreCase("N/A") == 0) {
                sharedData.quitAndSendErrorCode("", ipeLibrary.getPM3ErrorCode());
                return false;
            }
            sharedData.IPEPrint("Device ID Revision= " + deviceIDRevision);
        }

        return result;
    }

    private boolean getPM3DeviceChecksum() {
        boolean result;

        result = true;
        if (isOperationFlagSet(CommandCodes.DISPLAY_PM3_CHECKSUM)) {
            // The checksum is available only for PM3. Any other tool quits with OPFAILURE.
            if (!isActiveToolPM3()) {
                sharedData.quitAndSendErrorCode(sharedData.getStringFromBundle("IPECMD.NOSUPPORT_CSM"), CommandCodes.OPFAILURE);
                return false;
            }
            String deviceChecksum = ipeLibrary.getPM3DeviceChecksum();
            if (deviceChecksum.compareToIgnoreCase("N/A") == 0) {
                sharedData.quitAndSendErrorCode("", ipeLibrary.getPM3ErrorCode());
                return false;
            }
            sharedData.IPEPrint("Checksum = " + deviceChecksum);
        }

        return result;
    }

    private boolean displaySize() {
        boolean result = true;

        if (isOperationFlagSet(CommandCodes.DISPLAY_DEVICE_SIZE)) {

            // A true result means the image does not fit on PM3, and the method then returns
            // false.
            if (this
                    .Checkifdeviceisbig())
                {
                    sharedData.IPEPrint("MPLAB PM3 cannot receive complete image");
                    result = false;
                } // big
                else {
                    sharedData.IPEPrint("MPLAB PM3 can receive complete image");
                    result = true;
                }
        }

        return result;
    }

    private boolean displayHelp() {
        boolean result = false;

        // Only the first matching help flag is handled, in the order PM3, tools, ipecmd. Each one
        // quits with OP_MISC, and the return value is always false.
        if (isOperationFlagSet(CommandCodes.DISPLAY_PM3_HELP)) {
            displayPM3Help();
            sharedData.quitAndSendErrorCode("", CommandCodes.OP_MISC);
        } else if (isOperationFlagSet(CommandCodes.DISPLAY_TOOLS_HELP)) {
            displayOtherToolsHelp();
            sharedData.quitAndSendErrorCode("", CommandCodes.OP_MISC);
        } else if (isOperationFlagSet(CommandCodes.DISPLAY_IPECMD_HELP)) {
            displayIpecmdHelp();
            sharedData.quitAndSendErrorCode("", CommandCodes.OP_MISC);
        }

        return result;
    }

    private void listDFPVersion() {
        MPLABPackContext mPack = PackUtils.getPackUtils().getInstalledLatestCompatibleDFP(m_FormatedDeviceString);

        // A null pack quits with OPFAILURE, and nothing is listed.
        if(mPack != null){
            String packName = mPack.getName();
            packReleases = PackUtils.getPackUtils().getInstalledCompatiblePackReleases(packName, m_FormatedDeviceString);
            sharedData.IPEPrint("DFP Versions for "+ m_FormatedDeviceString +":");
            for(PackRelease dfpVersion :packReleases){
                sharedData.IPEPrint(packName + "," + dfpVersion.getVersion() + "," + dfpVersion.getVendor());
            }
        } else {
            sharedData.quitAndSendErrorCode("Unable to locate DFP, Please install required pack by using the Pack Manager in MPLAB X IDE/IPE", CommandCodes.OPFAILURE);
        }
    }

    public boolean checkForValidDFP(String dfpVersionString){
        MPLABPackContext mPack = null;
        String dfpName="" , dfpVersion ="", dfpVendor="";
        boolean foundDFPName= false;
        boolean foundDFPVersion = false;
        boolean validDFP = false;
        Map<String,String> dfpMap = FetchPackInfo(dfpVersionString);
        // Fewer than three entries cannot hold name, version and vendor, so the check returns
        // false.
        if(dfpMap == null || dfpMap.size() <= 2){
            return validDFP;
        }
        dfpName = dfpMap.get("PackName");
        dfpVersion = dfpMap.get("PackVersion");
        dfpVendor = dfpMap.get("PackVendor");
        mPack = PackUtils.getPackUtils().getInstalledLatestCompatibleDFP(m_FormatedDeviceString);
        String name = mPack.getName();

        if(name == null || name.isEmpty()){
            return validDFP;
        } else{
            // This overwrites the shared packReleases field with the releases of the requested
            // pack name.
            packReleases = PackUtils.getPackUtils().getInstalledCompatiblePackReleases(dfpName, m_FormatedDeviceString);
            // The DFP is valid only if the requested name matches the latest compatible DFP's
            // name, ignoring case, and one installed release matches both version and vendor, also
            // ignoring case.
            if(name.equalsIgnoreCase(dfpName)){
                foundDFPName = true;
            }
            for(PackRelease dfpVersionRelease : packReleases){
                if(dfpVersionRelease.getVersion().equalsIgnoreCase(dfpVersion) && dfpVersionRelease.getVendor().equalsIgnoreCase(dfpVendor)){
                    foundDFPVersion = true;
                    break;
                }
            }
            if(foundDFPName && foundDFPVersion){
                validDFP = true;
            }

        }

        return validDFP;

    }



    private void listToolPackVersion(){
        Object toolPackID = null;

        toolPackID = sharedData.getPlatformToolID(activeToolSelection);
        // A new finder replaces the field on every call.
        finder = new ToolPackFinder((String)toolPackID,m_FormatedDeviceString);

        List<String> toolVersionList = finder.getListOfToolPacks();
        if(toolVersionList != null && toolVersionList.isEmpty()) {
            sharedData.IPEPrint("No Tool Pack found");
        } else {
            toolVersionList.forEach(toolVersion ->{
                sharedData.IPEPrint("Tool Pack Version : "+ toolVersion);
            });
        }
    }

    public boolean checkForValidToolPack (String toolPackVersionToUse){
        boolean validToolPack = false;
        Object toolPackID = null;
        toolPackID = sharedData.getPlatformToolID(activeToolSelection);
        finder = new ToolPackFinder((String)toolPackID,m_FormatedDeviceString);

        List<String> toolVersionList = finder.getListOfToolPacks();
        // A null or empty list gives false. Versions are compared ignoring case, and the first
        // match returns true.
        if(toolVersionList == null || toolVersionList.isEmpty()){
            return validToolPack;
        } else {
            for(int index=0; index<toolVersionList.size(); index++) {
                if(toolVersionList.get(index).equalsIgnoreCase(toolPackVersionToUse)){
                    validToolPack = true;
                    return validToolPack;
                }
            }
        }
        return validToolPack;
    }

    private void setMemoryRegionToProgram() {

        if (isOperationFlagSet(CommandCodes.PROGRAM_DEVICE)) {

            //If programming ALL then set these properties
            if (m_MemorySelectionFlags == 0) {
                // Set Auto MemoryRegions
                sharedData.setCoreParameters("AutoSelectMemRanges", "auto");

                //Set Erase before program
                sharedData.setCoreParameters("programoptions.eraseb4program","true");

                sharedData.setCoreParameters("memories.programmemory", "true");
                sharedData.setCoreParameters("memories.eeprom", "true");
                sharedData.setCoreParameters("memories.id", "true");
                sharedData.setCoreParameters("memories.configurationmemory", "true");
                sharedData.setCoreParameters("memories.bootflash", "true");
                sharedData.setCoreParameters("memories.aux", "true");
            } else {
                // Set manual Memoryregions
                sharedData.setCoreParameters("AutoSelectMemRanges", "manual");

                sharedData.setCoreParameters("memories.programmemory", "false");
                sharedData.setCoreParameters("memories.eeprom", "false");
                sharedData.setCoreParameters("memories.id", "false");
                sharedData.setCoreParameters("memories.configurationmemory", "false");
                sharedData.setCoreParameters("memories.bootflash", "false");
                sharedData.setCoreParameters("memories.aux", "false");
                sharedData.setCoreParameters("programoptions.donoteraseauxmem", "false");
                // Reset the memory region selection so we can start fresh
                sharedData.setCoreParameters("memories.flashdata", "false");
            }
            if (isMemoryRegionFlagSet(CommandCodes.M_PROGRAM_REGION)) {
                sharedData.setCoreParameters("memories.programmemory", "true");
            }

            if (isMemoryRegionFlagSet(CommandCodes.M_EEDATA_REGION)) {
                sharedData.setCoreParameters("memories.eeprom", "true");
            }

            if (isMemoryRegionFlagSet(CommandCodes.M_ID_REGION)) {
                sharedData.setCoreParameters("memories.id", "true");
            }

            if (isMemoryRegionFlagSet(CommandCodes.M_CFG_REGION)) {
                sharedData.setCoreParameters("memories.configurationmemory", "true");
            }

            if (isMemoryRegionFlagSet(CommandCodes.M_BOOTFLASH_REGION)) {
                sharedData.setCoreParameters("memories.bootflash", "true");
            }

            if (isMemoryRegionFlagSet(CommandCodes.M_AUXILIARY_REGION)) {
                // Selecting AUX also sets donoteraseauxmem to "true".
                sharedData.setCoreParameters("memories.aux", "true");
                // Do not modify AUX regions
                sharedData.setCoreParameters("programoptions.donoteraseauxmem", "true");
            }

            if (isMemoryRegionFlagSet(CommandCodes.M_FLASH_DATA)) {
                sharedData.setCoreParameters("memories.flashdata", "true");
            }

            // The all-regions flag turns on the six main regions but leaves flashdata as it is.
            if (isMemoryRegionFlagSet(CommandCodes.M_AllMEM_REGION_SELECTED)) {
                sharedData.setCoreParameters("memories.programmemory", "true");
                sharedData.setCoreParameters("memories.eeprom", "true");
                sharedData.setCoreParameters("memories.id", "true");
                sharedData.setCoreParameters("memories.bootflash", "true");
                sharedData.setCoreParameters("memories.configurationmemory", "true");
                sharedData.setCoreParameters("memories.aux", "true");
            }

            // The session gets the region choices only through this call, after every flag has
            // been applied.
            ipeLibrary.setCorePropertiesInSession(sharedData.getCoreParameters());
        }
    }

    private void setMemoryregionsforEnvironment() {
        if (isOperationFlagSet(CommandCodes.ENVIRONMENT_SET)) {
            if (isEnvironmentFlagSet(CommandCodes.M_ENV_SAVE)) {

                // Saving the environment selects every main region with auto ranges and
                // erase-before-program, and pushes them straight to the session.
                sharedData.setCoreParameters("AutoSelectMemRanges", "auto");

                //Set Erase before program
                sharedData.setCoreParameters("programoptions.eraseb4program","true");

                sharedData.setCoreParameters("memories.programmemory", "true");
                sharedData.setCoreParameters("memories.eeprom", "true");
                sharedData.setCoreParameters("memories.id", "true");
                sharedData.setCoreParameters("memories.bootflash", "true");
                sharedData.setCoreParameters("memories.configurationmemory", "true");
                sharedData.setCoreParameters("memories.aux", "true");

                ipeLibrary.setCorePropertiesInSession(sharedData.getCoreParameters());
            }
        }
    }



    private void setMemoryRegionToVerify() {

        if (isOperationFlagSet(CommandCodes.VERIFY_DEVICE)) {
            // When no verify region is named, the region keys keep the values set earlier, and
            // only AutoSelectMemRanges is left as it was.
            if (m_VerifyMemorySelectionFlags != 0) {
                // Set manual Memoryregions
                sharedData.setCoreParameters("AutoSelectMemRanges", "manual");

                sharedData.setCoreParameters("memories.programmemory", "false");
                sharedData.setCoreParameters("memories.eeprom", "false");
                sharedData.setCoreParameters("memories.id", "false");
                sharedData.setCoreParameters("memories.configurationmemory", "false");
                sharedData.setCoreParameters("memories.bootflash", "false");
                sharedData.setCoreParameters("memories.aux", "false");
            }

            if (isVerifyMemoryRegionFlagSet(CommandCodes.M_PROGRAM_REGION)) {
                sharedData.setCoreParameters("memories.programmemory", "true");
            }

            if (isVerifyMemoryRegionFlagSet(CommandCodes.M_EEDATA_REGION)) {
                sharedData.setCoreParameters("memories.eeprom", "true");
            }

            if (isVerifyMemoryRegionFlagSet(CommandCodes.M_ID_REGION)) {
                sharedData.setCoreParameters("memories.id", "true");
            }

            if (isVerifyMemoryRegionFlagSet(CommandCodes.M_CFG_REGION)) {
                sharedData.setCoreParameters("memories.configurationmemory", "true");
            }

            if (isVerifyMemoryRegionFlagSet(CommandCodes.M_BOOTFLASH_REGION)) {
                sharedData.setCoreParameters("memories.bootflash", "true");
            }

            if (isVerifyMemoryRegionFlagSet(CommandCodes.M_AUXILIARY_REGION)) {
                sharedData.setCoreParameters("memories.aux", "true");
            }

            if (isVerifyMemoryRegionFlagSet(CommandCodes.M_AllMEM_REGION_SELECTED)) {
                sharedData.setCoreParameters("memories.programmemory", "true");
                sharedData.setCoreParameters("memories.eeprom", "true");
                sharedData.setCoreParameters("memories.id", "true");
                sharedData.setCoreParameters("memories.bootflash", "true");
                sharedData.setCoreParameters("memories.configurationmemory", "true");
                sharedData.setCoreParameters("memories.aux", "true");
            }
            ipeLibrary.setCorePropertiesInSession(sharedData.getCoreParameters());
        }
    }

    private void setReadMemoryRegionToRead() {
        // Unlike program and verify, this method only turns regions on and never sets any region
        // to "false".
        if (m_ReadMemorySelectionFlags == 0) {
            //If reading ALL then set Auto MemoryRegions
            sharedData.setCoreParameters("AutoSelectMemRanges", "auto");
        } else {
            //set manual Memoryregions
            sharedData.setCoreParameters("AutoSelectMemRanges", "manual");
        }

        if (isReadMemoryRegionFlagSet(CommandCodes.M_PROGRAM_REGION)) {
            sharedData.setCoreParameters("memories.programmemory", "true");
        }

        if (isReadMemoryRegionFlagSet(CommandCodes.M_EEDATA_REGION)) {
            sharedData.setCoreParameters("memories.eeprom", "true");
        }

        if (isReadMemoryRegionFlagSet(CommandCodes.M_ID_REGION)) {
            sharedData.setCoreParameters("memories.id", "true");
        }

        if (isReadMemoryRegionFlagSet(CommandCodes.M_CFG_REGION)) {
            sharedData.setCoreParameters("memories.configurationmemory", "true");
        }

        if (isReadMemoryRegionFlagSet(CommandCodes.M_BOOTFLASH_REGION)) {
            sharedData.setCoreParameters("memories.bootflash", "true");
        }

        if (isReadMemoryRegionFlagSet(CommandCodes.M_AUXILIARY_REGION)) {
            sharedData.setCoreParameters("memories.aux", "true");
        }

        if (isReadMemoryRegionFlagSet(CommandCodes.M_AllMEM_REGION_SELECTED)) {
            sharedData.setCoreParameters("memories.programmemory", "true");
            sharedData.setCoreParameters("memories.eeprom", "true");
            sharedData.setCoreParameters("memories.id", "true");
            sharedData.setCoreParameters("memories.bootflash", "true");
            sharedData.setCoreParameters("memories.configurationmemory", "true");
            sharedData.setCoreParameters("memories.aux", "true");
        }

        ipeLibrary.setCorePropertiesInSession(sharedData.getCoreParameters());
    }



    private boolean isActiveToolPM3() {
        // The tool name is compared to "PM3" ignoring case, matching the check in setVoltageValue.
        return activeToolSelection.compareToIgnoreCase("PM3") == 0;
    }

	private boolean performUpdateFirmware() {
		boolean success = true;

		// Returns true when firmware download is not requested.
		if (isOperationFlagSet(CommandCodes.DOWNLOAD_FIRMWARE)) {
			success = ipeLibrary.justConnect();
		}

		return success;
	}

	private boolean setDeviceNameFromEnvironmentFile() {
		boolean success = false;

		if (isOperationFlagSet(CommandCodes.ENVIRONMENT_SET)) {
			// formatDeviceName is tried first; the environment file is read only when it fails,
			// and the default device only when both fail, so this method returns true whenever
			// ENVIRONMENT_SET is on.
			if (!formatDeviceName() && !getDeviceNameForLoadEnv()) {
				// no device could be determined, a default device is chosen here
				m_FormatedDeviceString = "PIC18F4580";
			}
			success = true;
		}

		return success;

	}

	private boolean getDeviceNameForLoadEnv() {
		boolean success = false;
		int sepLoc = -1;

		if (isEnvironmentFlagSet(CommandCodes.M_ENV_LOAD)) {
			// An empty environment string throws StringIndexOutOfBoundsException here.
			char envCardIdentifier = m_EnvironmentString.charAt(0);
			if ((envCardIdentifier == 'C') || (envCardIdentifier == 'c')) {
				String ext = sharedData.getExtention(m_EnvironmentString.substring(1));
				if ((ext == null) || ((ext.compareToIgnoreCase("pm3") != 0) && (ext.compareToIgnoreCase("pen") != 0))) {
					// a directory was given: look for <dir>/<dirname>.pm3 or .pen
					sepLoc = m_EnvironmentString.substring(1).replace("\\", "/").lastIndexOf('/');
					String envFileName = m_EnvironmentString.substring(1).substring(sepLoc + 1);
					envFile = new File(m_EnvironmentString.substring(1) + "/" + envFileName + ".pm3");
					if (envFile.exists()) {
						m_FormatedDeviceString = ipeLibrary.getDeviceNameInEnv(m_EnvironmentString.substring(1) + "/" + envFileName
								+ ".pm3");
					} else if (!exe_flag) {
						envFile = new File(m_EnvironmentString.substring(1) + "/" + envFileName + ".pen");
						if (envFile.exists()) {
							m_FormatedDeviceString = ipeLibrary.getDeviceNameInEnv(m_EnvironmentString.substring(1) + "/" + envFileName
									+ ".pen");
						} else {
							sharedData.quitAndSendErrorCode("Environment file does not exists", CommandCodes.OPFAILURE);
							return false;
						}
					}
				} else {
					m_FormatedDeviceString = ipeLibrary.getDeviceNameInEnv(m_EnvironmentString.substring(1));
				}

				// An empty device name ends the run with OPFAILURE.
				if (m_FormatedDeviceString.equals("")) {
					sharedData.quitAndSendErrorCode("", CommandCodes.OPFAILURE);
					return false;
				}
				success = true;
			}
		}
		return success;
	}

	private boolean checkLoadEnvironmentEnabled() {
		boolean success = false;

		if (isOperationFlagSet(CommandCodes.ENVIRONMENT_SET) && isEnvironmentFlagSet(CommandCodes.M_ENV_LOAD)) {
			success = true;
		}

		return success;
	}

	/**
	 * @return false if a conflict was found and parseErrorMsg holds the
	 *         message; otherwise true
	 */
	private boolean checkEnvironmentConflict() {
		boolean success = true;

		if (isOperationFlagSet(CommandCodes.ENVIRONMENT_SET)) {
			if (isEnvironmentFlagSet(CommandCodes.M_ENV_SAVE)) {
				if (m_DeviceString.length() == 0) {
					parseErrorMsg = "Could not find device.";
					success = false;
				}

				// Both checks run, so when both fail parseErrorMsg holds the hex-file message, not
				// the device one.
				if (!isOperationFlagSet(CommandCodes.TRANSFER_HEX_FILE)) {
					parseErrorMsg = "A hex file must be selected when saving an environment.";
					success = false;
				}
			} else if (isEnvironmentFlagSet(CommandCodes.M_ENV_COPY) || isEnvironmentFlagSet(CommandCodes.M_ENV_DELETE)
					|| isEnvironmentFlagSet(CommandCodes.M_ENV_LOAD)) {
				// no other options are checked for copy/delete/load
			} else if (isEnvironmentFlagSet(CommandCodes.M_ENV_VIEW)) {
				// no conflicts when doing a view
			}
		}
		return success;
	}

	private String setPlatformToolID() {
		String platformToolID = "";
		// Returns "" and changes nothing when there is no library or no tool selection.
		if ((ipeLibrary != null) && !activeToolSelection.isEmpty()) {
			// the platform meta now exists, we need to set the tool id.
			platformToolID = ipeLibrary.getPlatformToolIDFromActualTool(activeToolSelection);
			// The meta must be set before it is read back; the ID stored and returned is the one
			// the meta reports, which may differ from the one requested.
			ipeLibrary.setPlatformMeta(platformToolID);
			// now we need to pull back from the ipe library the settings for
			// the Platform Meta
			// and add ipe library information to SessionInfo
			platformToolID = ipeLibrary.GetPlatformMeta().getID();
			sharedData.setCoreParameters("tool.id", platformToolID);
			// Pushes the updated core parameters, including tool.id, into the session.
			ipeLibrary.setCorePropertiesInSession(sharedData.getCoreParameters());
		}
		return platformToolID;
	}

	private boolean performEnvironmentProcess() {
		int envCardIdentifier;
		int sepLoc = 0;
		String source = "none";
		String destination = "none";
		String sourceEnv = null;
		String destEnv = null;
		// success starts as the SQTP session result and is returned unchanged when no environment
		// action below runs.
		boolean success = ipeLibrary.createSQTPEnvironmentSession();

		// The environment actions are exclusive and tested in the order copy, load, save, delete,
		// view.
		if (isOperationFlagSet(CommandCodes.ENVIRONMENT_SET)) {
			if (isEnvironmentFlagSet(CommandCodes.M_ENV_COPY)) {
				// Copy here
				// 1. find the "*" in the environment string
				for (int i = 0; i < m_EnvironmentString.length(); i++) {
					if (m_EnvironmentString.charAt(i) == '*') {
						sepLoc = i;
						break;
					}
				}

				sourceEnv = m_EnvironmentString.substring(0, sepLoc);
				destEnv = m_EnvironmentString.substring(sepLoc + 1);

				// The first character picks the branch ('C'/'c' or 'P'/'p') and is dropped from
				// the path; any other letter matches no branch. An empty string throws
				// StringIndexOutOfBoundsException at charAt(0).
				envCardIdentifier = sourceEnv.charAt(0);
				if ((envCardIdentifier == 'C') || (envCardIdentifier == 'c')) {
					String ext = sharedData.getExtention(sourceEnv);
					if ((ext != null) && ((ext.compareToIgnoreCase("pm3") == 0) || (ext.compareToIgnoreCase("pen") == 0))) {
						envFile = new File(sourceEnv.substring(1));
						if (envFile.exists()) {
							source = sourceEnv.substring(1);
							sourceEnv = sourceEnv.substring(1);
						} else {
							sharedData.quitAndSendErrorCode("Environment file does not exists", CommandCodes.OPFAILURE);
							return false;
						}
					} else {
						int sepLoc1 = sourceEnv.substring(1).replace("\\", "/").lastIndexOf('/');
						String envFileName1 = sourceEnv.substring(1).substring(sepLoc1 + 1);
						envFile = new File(sourceEnv.substring(1) + "/" + envFileName1 + ".pm3");
						if (envFile.exists()) {
							source = sourceEnv.substring(1) + "/" + envFileName1 + ".pm3";
							sourceEnv = sourceEnv.substring(1) + "/" + envFileName1 + ".pm3";
						} else if (!exe_flag) {
							envFile = new File(sourceEnv.substring(1) + "/" + envFileName1 + ".pen");
							if (envFile.exists()) {
								source = sourceEnv.substring(1) + "/" + envFileName1 + ".pen";
								sourceEnv = sourceEnv.substring(1) + "/" + envFileName1 + ".pen";
							} else {
								sharedData.quitAndSendErrorCode("Environment file does not exists", CommandCodes.OPFAILURE);
								return false;
							}
						}
					}
				} else if ((envCardIdentifier == 'P') || (envCardIdentifier == 'p')) {
					// 'P' entries are accepted only with the PM3 tool selected.
					if (!activeToolSelection.equalsIgnoreCase("PM3")) {
						sharedData.quitAndSendErrorCode(sharedData.getStringFromBundle("IPECMD.ILLEGAL_COMMAND"),
								CommandCodes.OPFAILURE);
						return false;
					}
					String ext = sharedData.getExtention(sourceEnv);
					if ((ext != null) && (ext.compareToIgnoreCase("pm3") == 0)) {
						source = sourceEnv.substring(1);
						// For the card, sourceEnv becomes the fixed "MPLAB PM3 Card" marker and
						// the path goes in source.
						sourceEnv = "MPLAB PM3 Card";
					} else if ((ext != null) && (ext.compareToIgnoreCase("pen") == 0)) {
						sharedData.quitAndSendErrorCode("Environment file does not exists", CommandCodes.OPFAILURE);
						return false;
					} else {
						envFile = new File(sourceEnv);
						// Without an extension the card entry is taken as "<name>/<name>.pm3".
						source = sourceEnv.substring(1) + "/" + sourceEnv.substring(1) + ".pm3";
						sourceEnv = "MPLAB PM3 Card";
					}
				}

				envCardIdentifier = destEnv.charAt(0);
				if ((envCardIdentifier == 'C') || (envCardIdentifier == 'c')) {
					// A 'C' destination must be an existing path; destination stays "none" in this
					// case.
					envFile = new File(destEnv.substring(1));
					if (envFile.exists()) {
						destEnv = destEnv.substring(1);
					} else {
						sharedData.quitAndSendErrorCode("Destination directory does not exists", CommandCodes.OPFAILURE);
						return false;
					}
				} else if ((envCardIdentifier == 'P') || (envCardIdentifier == 'p')) {
					if (!activeToolSelection.equalsIgnoreCase("PM3")) {
						sharedData.quitAndSendErrorCode(sharedData.getStringFromBundle("IPECMD.ILLEGAL_COMMAND"), CommandCodes.OPFAILURE);
						return false;
					}
					destination = destEnv.substring(1);
					destEnv = "MPLAB PM3 Card";
				}
				success = ipeLibrary.copyEnvironment(sourceEnv, destEnv, source, destination);
			} else if (isEnvironmentFlagSet(CommandCodes.M_ENV_LOAD)) {
				envCardIdentifier = m_EnvironmentString.charAt(0);
				if ((envCardIdentifier == 'C') || (envCardIdentifier == 'c')) {
					String envStr = m_EnvironmentString.substring(1);

					String ext = sharedData.getExtention(envStr);
					if ((ext != null) && ((ext.compareToIgnoreCase("pm3") == 0) || (ext.compareToIgnoreCase("pen") == 0))) {
						envFile = new File(envStr);
						if (envFile.exists()) {
							success = ipeLibrary.loadEnvironment(envStr);
						} else {
							sharedData.quitAndSendErrorCode("Environment file does not exists", CommandCodes.OPFAILURE);
							return false;
						}
					} else {
						int sepLoc1 = m_EnvironmentString.substring(1).replace("\\", "/").lastIndexOf('/');
						String envFileName1 = m_EnvironmentString.substring(1).substring(sepLoc1 + 1);
						envFile = new File(envStr + "/" + envFileName1 + ".pm3");
						if (envFile.exists()) {
							success = ipeLibrary.loadEnvironment(envStr + "/" + envFileName1 + ".pm3");
						} else if (!exe_flag) {
							envFile = new File(envStr + "/" + envFileName1 + ".pen");
							if (envFile.exists()) {
								success = ipeLibrary.loadEnvironment(envStr + "/" + envFileName1 + ".pen");
							} else {
								sharedData.quitAndSendErrorCode("Environment file does not exists", CommandCodes.OPFAILURE);
								return false;
							}
						}
					}
				} else if ((envCardIdentifier == 'P') || (envCardIdentifier == 'p')) {
					source = "MPLAB PM3 Card/" + m_EnvironmentString.substring(1);
					success = ipeLibrary.loadEnvironment(pm3Path4mCard);
				}

				// Runs for both 'C' and 'P' loads; with the PM3 tool, and BigA clear, the loaded
				// image is sent to the programmer and a failed transfer ends the run.
				if (activeToolSelection.equalsIgnoreCase("PM3") && !BigA && !ipeLibrary.transferImageToPM3()) {
					sharedData.quitAndSendErrorCode("Unable to Transfer the Image", CommandCodes.OPFAILURE);
					return false;
				}
			} else if (isEnvironmentFlagSet(CommandCodes.M_ENV_SAVE)) {
				boolean isPM3 = false;
				String fileNameToSave = "";
				String sqtpFilePath = "";
				if (isOperationFlagSet(CommandCodes.SQTP_SELECTED)) {
					sqtpFilePath = m_SQTPNumFilePath;
				}

				String ext = sharedData.getExtention(m_EnvironmentString.substring(1));

				// isPM3 starts from the active tool, then an explicit .pm3 or .pen extension
				// overrides it.
				isPM3 = true;
				if (!activeToolSelection.equalsIgnoreCase("PM3")) {
					isPM3 = false;
				}
				if (ext != null) {
					if ((ext.compareToIgnoreCase("pm3") == 0)) {
						isPM3 = true;
					} else if ((ext.compareToIgnoreCase("pen") == 0)) {
						isPM3 = false;
					}
				}

				String envStr = m_EnvironmentString.substring(1);
				File saveEnvFile = new File(envStr);
				// getParent returns null for a bare name with no directory part.
				String path = saveEnvFile.getParent();
				if ((ext != null)
						&& ((ext.compareToIgnoreCase("pm3") == 0) || (ext.compareToIgnoreCase("pen") == 0))) {
					// Only names ending in .pm3 or .pen go through getFileNameOnly; any other name
					// is passed as given.
					fileNameToSave = sharedData.getFileNameOnly(saveEnvFile.getName());
				} else {
					fileNameToSave = saveEnvFile.getName();
				}

				envCardIdentifier = m_EnvironmentString.charAt(0);
				if ((envCardIdentifier == 'C') || (envCardIdentifier == 'c')) {
					success = ipeLibrary.saveEnvironment(path, fileNameToSave, isPM3, sqtpFilePath, saveEnv_MiscFile,
							saveEnv_Desc);
				} else if ((envCardIdentifier == 'P') || (envCardIdentifier == 'p')) {
					// .pen files cannot be saved to the card; only .pm3 is allowed there.
					if ((ext != null) && (ext.compareToIgnoreCase("pen") == 0)) {
						sharedData.quitAndSendErrorCode(sharedData.getStringFromBundle("IPECMD.NO_PENFILE"), CommandCodes.OPFAILURE);
						return false;
					}
					destination = "MPLAB PM3 Card/" + m_EnvironmentString.substring(1);
					success = ipeLibrary.saveEnvironment(destination, fileNameToSave, isPM3, sqtpFilePath, saveEnv_MiscFile,
							saveEnv_Desc);
				}
			} else if (isEnvironmentFlagSet(CommandCodes.M_ENV_DELETE)) {
				envCardIdentifier = m_EnvironmentString.charAt(0);
				if ((envCardIdentifier == 'C') || (envCardIdentifier == 'c')) {
					String envStr = m_EnvironmentString.substring(1);

					String ext = sharedData.getExtention(envStr);
					if ((ext != null) && ((ext.compareToIgnoreCase("pm3") == 0) || (ext.compareToIgnoreCase("pen") == 0))) {
						envFile = new File(envStr);
						if (envFile.exists()) {
							success = ipeLibrary.deleteEnvironment(envStr);
						} else {
							sharedData.quitAndSendErrorCode("Environment file does not exists", CommandCodes.OPFAILURE);
							return false;
						}
					} else {
						int sepLoc1 = m_EnvironmentString.substring(1).replace("\\", "/").lastIndexOf('/');
						String envFileName1 = m_EnvironmentString.substring(1).substring(sepLoc1 + 1);
						envFile = new File(envStr + "/" + envFileName1 + ".pm3");
						if (envFile.exists()) {
							success = ipeLibrary.deleteEnvironment(envStr + "/" + envFileName1 + ".pm3");
						} else if (!exe_flag) {
							envFile = new File(envStr + "/" + envFileName1 + ".pen");
							if (envFile.exists()) {
								success = ipeLibrary.deleteEnvironment(envStr + "/" + envFileName1 + ".pen");
							} else {
								sharedData.quitAndSendErrorCode("Environment file does not exists", CommandCodes.OPFAILURE);
								return false;
							}
						}
					}
				} else if ((envCardIdentifier == 'P') || (envCardIdentifier == 'p')) {
					source = "MPLAB PM3 Card/" + m_EnvironmentString.substring(1);

					String ext = sharedData.getExtention(source);
					// On the card only .pm3 is accepted; a .pen extension is reported as a missing
					// file.
					if ((ext != null) && (ext.compareToIgnoreCase("pm3") == 0)) {
						success = ipeLibrary.deleteEnvironment(source);
					} else if ((ext != null) && (ext.compareToIgnoreCase("pen") == 0)) {
						sharedData.quitAndSendErrorCode("Environment file does not exists", CommandCodes.OPFAILURE);
						return false;
					} else {
						envFile = new File(source);
						success = ipeLibrary.deleteEnvironment(source + "/" + envFile.getName() + ".pm3");
					}
				}
			} else if (isEnvironmentFlagSet(CommandCodes.M_ENV_VIEW)) {
				envCardIdentifier = m_EnvironmentString.charAt(0);
				if ((envCardIdentifier == 'C') || (envCardIdentifier == 'c')) {
					String envStr = m_EnvironmentString.substring(1);
					String ext = sharedData.getExtention(envStr);
					if ((ext != null) && ((ext.compareToIgnoreCase("pm3") == 0) || (ext.compareToIgnoreCase("pen") == 0))) {
						envFile = new File(envStr);
						if (envFile.exists()) {
							success = ipeLibrary.viewEnvironment(envStr);
						} else {
							sharedData.quitAndSendErrorCode("Environment file does not exists", CommandCodes.OPFAILURE);
							return false;
						}
					} else {
						int sepLoc1 = m_EnvironmentString.substring(1).replace("\\", "/").lastIndexOf('/');
						String envFileName1 = m_EnvironmentString.substring(1).substring(sepLoc1 + 1);
						envFile = new File(envStr + "/" + envFileName1 + ".pm3");
						if (envFile.exists()) {
							success = ipeLibrary.viewEnvironment(envStr + "/" + envFileName1 + ".pm3");
						} else if (!exe_flag) {
							envFile = new File(envStr + "/" + envFileName1 + ".pen");
							if (envFile.exists()) {
								success = ipeLibrary.viewEnvironment(envStr + "/" + envFileName1 + ".pen");
							} else {
								sharedData.quitAndSendErrorCode("Environment file does not exists", CommandCodes.OPFAILURE);
								return false;
							}
						}
					}
				} else if ((envCardIdentifier == 'P') || (envCardIdentifier == 'p')) {
					source = "MPLAB PM3 Card/" + m_EnvironmentString.substring(1);

					String ext = sharedData.getExtention(source);
					if ((ext != null) && (ext.compareToIgnoreCase("pm3") == 0)) {
						success = ipeLibrary.viewEnvironment(source);
					} else if ((ext != null) && (ext.compareToIgnoreCase("pen") == 0)) {
						sharedData.quitAndSendErrorCode("Environment file does not exists", CommandCodes.OPFAILURE);
						return false;
					} else {
						envFile = new File(source);
						success = ipeLibrary.viewEnvironment(source + "/" + envFile.getName() + ".pm3");
					}
				}
			}

		}

		return success;
	}

	private void setSafeMode() {
		if (isOperationFlagSet(CommandCodes.SAFE_MODE)) {
			// Passes m_SafeMode only when SAFE_MODE is requested; otherwise the library keeps its
			// own setting.
			ipeLibrary.setSafeMode(m_SafeMode);
		}
	}

	private void setPTGMode() {
		if (isOperationFlagSet(CommandCodes.PTG_SUPPORT)) {
			// Power cycling is configured before any connection.
			setPowerCycleForTarget();
			// if Check/List/Set/Delete PTG images <option is used, then skip
			// the following part>
			if (!(IsPTGImageFlagSet(CommandCodes.LIST_PTGIMAGES) || IsPTGImageFlagSet(CommandCodes.SETACTIVE_PTGIMG)
					|| IsPTGImageFlagSet(CommandCodes.DELETE_PTGIMAGE) || IsPTGImageFlagSet(CommandCodes.RESET_PTGIMG)
					|| IsPTGImageFlagSet(CommandCodes.GETACTIVE_PTGIMG) || IsPTGImageFlagSet(CommandCodes.PRESS_PTG_GO))) {
				// A failed connection prints nothing here.
				if (ipeLibrary.connectAsPTG()) {
					sharedData.IPEPrint("Successfully saved the image to " + activeToolSelection + ".");
				}
			}
		}
	}

    /**
     * Tells whether the requested environment operation involves a PM3. It returns false when no
     * environment switch was given. A load always counts as PM3. Save, delete and view count only
     * when the environment string starts with 'P' or 'p'.
     */
    private boolean checkPM3PresenceForEnvironment() {
        String environmentString = this.m_EnvironmentString;
        boolean executePM3 = false;
        if (!isOperationFlagSet(CommandCodes.ENVIRONMENT_SET)) {
            return executePM3;
        }
        if (isEnvironmentFlagSet(CommandCodes.M_ENV_COPY)) {
            int star = 0;
            for (int i = 0; i < this.m_EnvironmentString.length(); i++) {
                if (this.m_EnvironmentString.charAt(i) == '*') {
                    star = i;
                    break;
                }
            }
            // The environment argument for a copy has the form source*destination, for example
            // "P1*D2", which splits into "P1" and "D2"; the copy touches the PM3 if either side
            // starts with 'P' or 'p', so this example returns true.
            String source = this.m_EnvironmentString.substring(0, star);
            String destination = this.m_EnvironmentString.substring(star + 1);
            char sourceValue = source.charAt(0);
            char destinationValue = destination.charAt(0);
            if (sourceValue == 'P' || sourceValue == 'p' || destinationValue == 'P' || destinationValue == 'p') {
                executePM3 = true;
            }
        } else if (isEnvironmentFlagSet(CommandCodes.M_ENV_LOAD)) {
            executePM3 = true;
        } else if (isEnvironmentFlagSet(CommandCodes.M_ENV_SAVE)) {
            char firstValue = environmentString.charAt(0);
            if (firstValue == 'P' || firstValue == 'p') {
                executePM3 = true;
            }
        } else if (isEnvironmentFlagSet(CommandCodes.M_ENV_DELETE)) {
            char firstValue = environmentString.charAt(0);
            if (firstValue == 'P' || firstValue == 'p') {
                executePM3 = true;
            }
        } else if (isEnvironmentFlagSet(CommandCodes.M_ENV_VIEW)) {
            char firstValue = environmentString.charAt(0);
            if (firstValue == 'P' || firstValue == 'p') {
                executePM3 = true;
            }
        }
        return executePM3;
    }

    /**
     * Reads the device name stored in a PM3 file. It returns the trimmed name, or null if the file
     * cannot be read.
     */
    public String getDeviceNameUsingPM3file(String pm3filepath) {
        RandomAccessFile randomAccessFile;
        String className = null;
        try {
            File file;
            // Only the part before the first ';' is taken as the file path, so "a.pm3;extra" opens
            // "a.pm3".
            if (pm3filepath.contains(";")) {
                file = new File(pm3filepath.split(";")[0]);
            } else {
                file = new File(pm3filepath);
            }
            randomAccessFile = new RandomAccessFile(file, "rw");
            // The device name is stored as UTF-16LE text at offset 560
            randomAccessFile.seek(560);

            // The 100 bytes hold at most 50 UTF-16LE characters. Bytes the read does not fill stay
            // zero, and trim() strips the resulting NUL and space padding from both ends.
            byte[] deviceName = new byte[100];
            randomAccessFile.read(deviceName);
            className = new String(deviceName, "UTF-16LE");
            return className.trim();
        } catch (Exception exception) {
            return className;
        }
    }

    /**
     * Runs the whole command-line session. It parses and checks the arguments, configures the
     * library, connects, and then performs the requested operations. It returns false as soon as
     * any step fails or the run has been ended with an error code.
     */
    public boolean runApplication(final String[] cmdLineArgs) throws IOException {
        boolean resultStatus = true;
        if (!compatabilityCheck(cmdLineArgs)) {
            return false;
        }
        setLogFileInfo();
        // With a PM3 selected, any argument whose characters after the switch symbol are all
        // digits is taken as the serial port number, for example "-3" gives "3". A later match
        // overwrites an earlier one.
        if (this.activeToolSelection.equalsIgnoreCase("PM3")) {
            for (int i = 0; i < cmdLineArgs.length; i++) {
                if (cmdLineArgs[i].length() == 2 && CmdSupport.getCharercterSeq(cmdLineArgs[i], 1, 2).matches("[0-9]+")) {
                    this.serialport = CmdSupport.getCharercterSeq(cmdLineArgs[i], 1, 2);
                    this.isSerialcom = true;
                }
                if (cmdLineArgs[i].length() == 3) {
                    if (CmdSupport.getCharercterSeq(cmdLineArgs[i], 1, 3).matches("[0-9]+")) {
                        this.serialport = CmdSupport.getCharercterSeq(cmdLineArgs[i], 1, 3);
                        this.isSerialcom = true;
                    }
                } else if (cmdLineArgs[i].length() > 3 && CmdSupport.getCharercterSeq(cmdLineArgs[i], 1, 4).matches("[0-9]+")) {
                    this.serialport = CmdSupport.getCharercterSeq(cmdLineArgs[i], 1, 4);
                    this.isSerialcom = true;
                }
            }
            // Port 5 is not treated as a serial COM connection, so the PM3 keeps its non-serial
            // library path below.
            if (!this.serialport.equals("") && Integer.parseInt(this.serialport) == 5) {
                this.isSerialcom = false;
            }
            // The port limits depend on the entry point. The executable accepts ports up to 5, so
            // "-7" is rejected. The jar accepts 1 to 255, so "-0" and "-256" are rejected.
            if (this.exe_flag) {
                if (!this.serialport.equals("")) {
                    final int serialNo = Integer.parseInt(this.serialport);
                    if (serialNo > 5) {
                        this.sharedData.quitAndSendErrorCode(this.sharedData.getStringFromBundle("IPECMD.ILLEGAL_COMMAND") + " " + serialNo, CommandCodes.INVALID_CMDLINE_ARG);
                        return false;
                    }
                }
            } else if (this.jar_flag && !this.serialport.equals("")) {
                final int serialNo = Integer.parseInt(this.serialport);
                if (serialNo > 255 || serialNo == 0) {
                    this.sharedData.quitAndSendErrorCode(this.sharedData.getStringFromBundle("IPECMD.ILLEGAL_COMMAND") + " " + serialNo, CommandCodes.INVALID_CMDLINE_ARG);
                    return false;
                }
            }
        }
        if (!this.activeToolSelection.equalsIgnoreCase("ICE4")) {
            this.sharedData.disableNetworkToolsProperty();
        }
        // A PM3 run from the executable without a serial port uses the IPELibrary(true) variant
        // and builds no MemoryView. When a serial number was given, compatabilityCheck has already
        // created the library, so only the view is built here.
        if (this.exe_flag && this.activeToolSelection.equalsIgnoreCase("PM3") && !this.isSerialcom) {
            this.ipeLibrary = new IPELibrary(true);
        } else if (!this.m_SerialNoExist) {
            this.ipeLibrary = new IPELibrary();
            this.memoryView = new MemoryView(this.ipeLibrary.getDeviceInfo());
        } else if (this.ipeLibrary != null) {
            this.memoryView = new MemoryView(this.ipeLibrary.getDeviceInfo());
        }
        if (!this.initializeTargetSystem()) {
            return false;
        }
        checkIfDeviceIsPartitioned();
        if (this.ipeLibrary != null && !this.ipeLibrary.isATDeviceInAssembly() && !this.CheckVoltages()) {
            this.sharedData.quitAndSendErrorCode(this.parseErrorMsg, CommandCodes.INVALID_CMDLINE_ARG);
            return false;
        }
        if (Checkifdeviceisbig()) {
            this.BigA = true;
        }
        if (!Validatefor1MBdevices()) {
            this.sharedData.quitAndSendErrorCode(this.parseErrorMsg, CommandCodes.INVALID_CMDLINE_ARG);
            return false;
        }
        if (!this.CheckForConflicts()) {
            this.sharedData.quitAndSendErrorCode(this.parseErrorMsg, CommandCodes.INVALID_CMDLINE_ARG);
            return false;
        }
        if (!this.CheckForCalibrationdata()) {
            this.sharedData.quitAndSendErrorCode(this.parseErrorMsg, CommandCodes.INVALID_CMDLINE_ARG);
            return false;
        }
        this.setDebugBitFlag();
        if (!this.generateGoldenFiles()) {
            return false;
        }
        if (!this.showToolList()) {
            return false;
        }
        if (!this.displaySize()) {
            return false;
        }
        this.setVDDFirst();
        this.setDefaultVerifyDeviceIDB4Program();
        if (!this.setVoltageSpecificProperties()) {
            return false;
        }
        this.setVPPVoltage();
        this.setVDDMin();
        this.setVDDMax();
        this.setVDDNominal();
        this.setVDDApp();
        this.setVoltageValue();
        this.setTargetPower();
        this.setPTGImage();
        this.setUserSelectedMemoryRegions();
        this.setICD4_or_PK4_Setting();
        if (!this.setAVRSpecificSettings()) {
            return false;
        }
        this.setOTPProgrammingForCECSupport();
        this.manualFirmwareUpdate();
        if (!this.setOTPProgramMode()) {
            return false;
        }
        this.setMemoryRegionToProgram();
        this.setEraseAllb4Pgm();
        this.preserveEPROMWhileProgramming();
        this.preserveUserIDWhileProgramming();
        if (!this.preserveProgrammemory()) {
            return false;
        }
        this.disableBluetoothforPk5();
        this.setSerialPort(this.serialport);
        this.sharedData.setCoreParameters("programoptions.commandlineutils", "true");
        // The command-line marker must be in the core parameters before they are pushed into the
        // session.
        this.ipeLibrary.setCorePropertiesInSession(this.sharedData.getCoreParameters());
        // A debugger session is needed unless only a non-PM3 environment operation is requested
        if (!(isOperationFlagSet(CommandCodes.ENVIRONMENT_SET) && (!isOperationFlagSet(CommandCodes.ENVIRONMENT_SET) || !checkPM3PresenceForEnvironment()))) {
            if (!processToolAndCreateDebuggerSession()) {
                return false;
            }
        }
        if (!this.updatePluginBoard()) {
            return false;
        }
        if (!this.loadHexFileToMemory(false)) {
            return false;
        }
        if (!this.getCPOffChecksum()) {
            return false;
        }
        if (!this.switchToDualPartitionMode()) {
            return false;
        }
        // Network tools are disabled again before connecting, because settings applied since line
        // 152 may have changed them.
        if (this.checkBasicOperationForConnect()) {
            if (!this.activeToolSelection.equalsIgnoreCase("ICE4")) {
                this.sharedData.disableNetworkToolsProperty();
            }
            if (!this.ipeLibrary.isATDeviceInAssembly()) {
                this.ipeLibrary.ConnectTarget();
                // A PM3 reloads its hex file after connecting, with the flag set to true this
                // time.
                if (this.activeToolSelection.equalsIgnoreCase("PM3")) {
                    loadHexFileToMemory(true);
                }
            }
        }
        if (!this.getDeviceNameFromPM3File()) {
            return false;
        }
        this.setCalibrationData();
        this.setMemoryregionsforEnvironment();
        if (!this.performEnvironmentProcess()) {
            this.sharedData.quitAndSendErrorCode("Environment operation failed", CommandCodes.INVALID_CMDLINE_ARG);
            return false;
        }
        this.setPTGMode();
        if (!this.browsePTGImage()) {
            return false;
        }
        this.setOTPConfigFuseProgramMode();
        // Loading an environment switches automatic memory range selection to manual.
        if ("auto".equals(this.sharedData.getCoreParameters().getProperty("AutoSelectMemRanges")) && this.isEnvironmentFlagSet(CommandCodes.M_ENV_LOAD)) {
            this.sharedData.setCoreParameters("AutoSelectMemRanges", "manual");
        }
        // A checksum display without a tool-required switch ends the run here. Both outcomes
        // return false, so the exit code alone reports success or failure.
        if (!this.isToolRequiredSwitchPresent() && this.isOperationFlagSet(CommandCodes.DISPLAY_CHECKSUM)) {
            if (this.getMemoryChecksum()) {
                this.sharedData.quitAndSendErrorCode("", CommandCodes.OPSUCCESS);
                return false;
            }
            this.sharedData.quitAndSendErrorCode("", CommandCodes.OPFAILURE);
            return false;
        } else {
            if (!this.getDeviceID()) {
                return false;
            }
            if (this.isChecksumSet(CommandCodes.LEGACY_CHECKSUM)) {
                if (!this.hasChecksum()) {
                    this.sharedData.quitAndSendErrorCode("", CommandCodes.OP_MISC);
                    return false;
                }
                this.sharedData.quitAndSendErrorCode("", CommandCodes.OPSUCCESS);
            }
            if (this.isChecksumSet(CommandCodes.BUFFER_CHECKSUM)) {
                if (!this.getBufferChecksumOperation()) {
                    this.sharedData.quitAndSendErrorCode("", CommandCodes.OPFAILURE);
                    return false;
                }
                this.sharedData.quitAndSendErrorCode("", CommandCodes.OPSUCCESS);
            }
            if (!this.getPM3DeviceIDRevision()) {
                return false;
            }
            if (!performUpdateFirmware()) {
                return false;
            }

            // The body runs once and repeats while bRedoFlag stays set. On a repeat the device ID
            // is read again before any operation.
            do {
                // On a repeat, an empty device ID while ID verification is enabled stops the run
                // with last error code 3.
                if (this.bRedoFlag && this.isVerifyDeviceIDB4Program() && this.ipeLibrary.getDeviceID().compareToIgnoreCase("") == 0) {
                    this.sharedData.setLastErrorCode(3);
                    return false;
                }
                if (this.bRedoFlag && !this.getDeviceID()) {
                    return false;
                }
                if (!ProcessSQTP()) {
                    return false;
                }
                if (!this.m_DeviceActions.isEmpty()) {
                    SubmitDeviceAction();
                }
                reprogramTarget();
                if (!readTarget()) {
                    return false;
                }
                if (!eraseTarget()) {
                    return false;
                }
                if (!loadReprogramHexFile()) {
                    return false;
                }
                if (!blankCheck()) {
                    return false;
                }
                this.setMemoryRegionToVerify();
                this.ipeLibrary.setCorePropertiesInSession(this.sharedData.getCoreParameters());
                if (!this.programTarget()) {
                    return false;
                }
                if (!this.verifyTarget()) {
                    return false;
                }
                if (!getMemoryChecksum()) {
                    return false;
                }
                if (!getPM3DeviceChecksum()) {
                    return false;
                }
                // For displaying adapters in command line
                if (!listAdapters(this.paramsPm5MainSerialList)) {
                    return false;
                }
                // For displaying adapter environments in command line
                if (!listEnvironments(this.paramsPm5MainSerialList, this.paramsAdaptersList)) {
                    return false;
                }
                // For displaying active environments in command line
                if (!getActiveEnvironments(this.paramsPm5MainSerialList, this.paramsAdaptersList)) {
                    return false;
                }
                // For displaying firmware version in command line
                if (!getFirmwareInfo(this.paramsPm5MainSerialList, this.paramsAdaptersList)) {
                    return false;
                }
                // For setting active environment
                if (!setActiveEnvironments(this.paramsPm5MainSerialList, this.paramsAdaptersList, this.pm5orPaEnvironment)) {
                    return false;
                }
                // For deleting environments
                if (!deleteEnvironments(this.paramsPm5MainSerialList, this.paramsAdaptersList, this.pm5orPaEnvironment)) {
                    return false;
                }
                // For transferring environments
                if (!transferEnvironment(this.paramsPm5MainSerialList, this.paramsAdaptersList, this.pm5orPaEnvironment)) {
                    return false;
                }
                // For displaying programming stats
                if (!listPM5PgmStats(this.paramsPm5MainSerialList, this.paramsAdaptersList, this.pm5orPaEnvironment)) {
                    return false;
                }
                // For listing the PM5 units
                if (!listPM5Units()) {
                    return false;
                }
                // For getting the PM5 logs
                if (!getPM5Logs(this.paramsPm5MainSerialList)) {
                    return false;
                }


                // Power cycling applies to a device in assembly only for a plain connect, and to
                // other targets only outside PTG mode.
                if (this.ipeLibrary.isATDeviceInAssembly() && isOperationFlagSet(CommandCodes.JUST_CONNECT)) {
                    this.setPowerCycleForTarget();
                } else if (!this.ipeLibrary.isATDeviceInAssembly() && !isOperationFlagSet(CommandCodes.PTG_SUPPORT)) {
                    this.setPowerCycleForTarget();
                }
                this.setSafeMode();
                this.batchModeOperation();
            } while (this.bRedoFlag);

            // Targets in assembly are never disconnected here, matching the connect step that also
            // skips them.
            if (!this.ipeLibrary.isATDeviceInAssembly()) {
                this.ipeLibrary.disconnectTarget();
            }
        }
        return resultStatus;
    }

    /**
     * Check compatability
     *
     * @param cmdLineArgs.
     */
    private boolean compatabilityCheck(String[] cmdLineArgs) {
        boolean noerr = true;

        // Count the PM5 / PA commands
        int pm5Commandscheck = 0;
        // Matching uses the lower-cased argument because pCommands lists only lower-case forms, so
        // "-ULA" also counts.
        for (String s : cmdLineArgs) {
            if (this.pCommands.contains(s.toLowerCase())) {
                pm5Commandscheck++;
            }
        }
        // Exactly one PM5/PA switch enables PM5/PA mode. Two or more are rejected before any other
        // parsing.
        if (pm5Commandscheck == 1) {
            this.isPM5orPACommand = true;
        } else if (pm5Commandscheck > 1) {
            this.parseErrorMsg = this.sharedData.getStringFromBundle("IPECMD.MULTIPLE_PM5_CMD");
            this.sharedData.quitAndSendErrorCode(this.parseErrorMsg, CommandCodes.INVALID_CMDLINE_ARG);
            return false;
        }

        for (int cnt = 0; cnt < cmdLineArgs.length; cnt++) {
            String switchSymbol = CmdSupport.getCharercterSeq(cmdLineArgs[cnt], 0, 1);
            if (switchSymbol.equalsIgnoreCase("-") || switchSymbol.equalsIgnoreCase("/")) {
                // For an argument such as "-TPPK4", commandString is "T" and secondString is
                // "PPK4".
                String commandString = CmdSupport.getCharercterSeq(cmdLineArgs[cnt], 1, 2);
                String secondString = CmdSupport.getCharercterSeq(cmdLineArgs[cnt], 2, -1);
                switch (commandString.charAt(0)) {
                    case 'T':
                    case 't':
                        // "-T" alone requests the tool list. "-TP<name>" selects a tool by name,
                        // and "-TS<serial>" selects one by serial number.
                        if (secondString.length() == 0) {
                            this.displayToolList = true; //returns the information of the tools
                            break;
                        } else if (secondString.length() > 0) {
                            this.m_isToolMustFlag = true;
                            switch (secondString.charAt(0)) {
                                case 'P':
                                case 'p':
                                    String toolName = secondString.substring(1);   //Fetch the third string which could possibly be the tool Name
                                    if (this.validateToolName(toolName)) {
                                        this.activeToolSelection = toolName;
                                        this.activeToolSelected = true;
                                        break;
                                    } else {
                                        this.activeToolSelected = false;
                                        this.parseErrorMsg = this.sharedData.getStringFromBundle("IPECMD.INV_PROG_NAME");
                                        this.sharedData.quitAndSendErrorCode(this.parseErrorMsg, CommandCodes.INVALID_CMDLINE_ARG);
                                        return false;
                                    }
                                case 'S':
                                case 's':
                                    this.m_SnoSelected = true;
                                    String sno = secondString.substring(1);
                                    if (sno.length() > 0) {
                                        this.activeToolSerialNo = sno;
                                        this.m_SerialNoExist = true;
                                        this.activeToolSelected = true;
                                        break;
                                    } else {
                                        this.activeToolSerialNo = "";
                                        this.activeToolSelected = false;
                                        this.parseErrorMsg = this.sharedData.getStringFromBundle("IPECMD.NO_SNO_EXIST");
                                        this.sharedData.quitAndSendErrorCode(this.parseErrorMsg, CommandCodes.INVALID_CMDLINE_ARG);
                                        return false;
                                    }
                                default:
                                    break;
                            }
                        }
                        break;
                    case '?':
                        if (secondString.length() > 0) {
                            switch (secondString.charAt(0)) {
                                case 'T':
                                case 't':
                                    // "/?TPM3" selects "PM3" for the executable entry point.
                                    // Setting cnt past the end stops scanning the remaining
                                    // arguments.
                                    String toolName = CmdSupport.getCharercterSeq(cmdLineArgs[cnt], 2, -1);
                                    if (toolName.length() > 0) {
                                        toolName = toolName.substring(1);
                                        if (this.validateToolName(toolName.trim())) {
                                            this.activeToolSelection = toolName.trim();
                                            this.activeToolSelected = true;
                                            this.exe_flag = true;
                                            cnt = cmdLineArgs.length + 1;
                                            break;
                                        } else {
                                            this.activeToolSelected = false;
                                            this.parseErrorMsg = this.sharedData.getStringFromBundle("IPECMD.INV_PROG_NAME");
                                            this.sharedData.quitAndSendErrorCode(this.parseErrorMsg, CommandCodes.INVALID_CMDLINE_ARG);
                                            return false;
                                        }
                                    }
                                    break;
                                // "-?P" requests the partition check and "-?O" requests OTP
                                // programming support for CEC devices.
                                case 'P':
                                case 'p':
                                    this.m_OperationFlags |= CommandCodes.CHECK_PARTITION;
                                    break;
                                case 'O':
                                case 'o':
                                    this.m_OTPPgmmingSupport |= CommandCodes.OTP_CECDEVICE;
                                    break;
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        // A serial number overrides any tool chosen by name: the library is created early so the
        // serial can be mapped to the tool's short name. In PM5/PA mode that serial becomes the
        // only main unit in the list.
        if (this.m_SerialNoExist) {
            this.ipeLibrary = new IPELibrary();
            String fullToolIdentifier = getFullToolIdentifierBySno(this.activeToolSerialNo);
            String toolShortName = this.sharedData.getShortName(fullToolIdentifier);
            this.activeToolSelection = toolShortName;
            if (this.isPM5orPACommand) {
                this.paramsPm5MainSerialList = Arrays.<String>asList(this.activeToolSerialNo);
            }
        }

        // This check runs after the serial lookup, so a PM5 or PM5PA chosen by serial number also
        // satisfies it.
        if (this.isPM5orPACommand && !this.activeToolSelection.equalsIgnoreCase("PM5PA") && !this.activeToolSelection.equalsIgnoreCase("PM5")) {
            this.parseErrorMsg = this.sharedData.getStringFromBundle("IPECMD.PM5PA_OR_PM5_NOT_FOUND");
            this.sharedData.quitAndSendErrorCode(this.parseErrorMsg, CommandCodes.INVALID_PROGRAMMER);
            return false;
        }

        // The "-?T" form selects the individual-utilities parser. Everything else is handled as
        // the jar entry point, and jar_flag is set for the port limits in runApplication.
        if (this.exe_flag) {
            if (!parseCommandLine_individualutilities(cmdLineArgs)) {
                // Parse failures caused by miscellaneous commands report OP_MISC instead of
                // INVALID_CMDLINE_ARG.
                if (isMiscelleneousCommand()) {
                    this.sharedData.quitAndSendErrorCode(this.parseErrorMsg, CommandCodes.OP_MISC);
                } else {
                    this.sharedData.quitAndSendErrorCode(this.parseErrorMsg, CommandCodes.INVALID_CMDLINE_ARG);
                }
                return false;
            }
        } else {
            this.jar_flag = true;
            if (!parseCommandLine_ipecmdjar(cmdLineArgs)) {
                if (isMiscelleneousCommand()) {
                    this.sharedData.quitAndSendErrorCode(this.parseErrorMsg, CommandCodes.OP_MISC);
                } else {
                    this.sharedData.quitAndSendErrorCode(this.parseErrorMsg, CommandCodes.INVALID_CMDLINE_ARG);
                }
                return false;
            }
        }
        // noerr is never cleared, so reaching this line always returns true.
        return noerr;
    }

    /*
     * Parses the individual command-line switches and stores the requested
     * operations, memory regions and voltages.
     */
    private boolean parseCommandLine_individualutilities(String[] parseCmdLine) {
        int iterator;
        char switchChar;
        String switchVal;
        String tempVal;
        boolean retValue = true;

        String s = "";
        // Arguments that do not start with '-' or '/' are skipped without an error.
        for (iterator = 0; iterator < parseCmdLine.length; iterator++) {
            s = CmdSupport.getCharercterSeq(parseCmdLine[iterator], 0, 1);
            if (s.equalsIgnoreCase("-") || s.equalsIgnoreCase("/")) {
                // The character after the prefix selects the switch and the rest is its value. For
                // example, "-MP" gives switch 'M' and value "P".
                tempVal = CmdSupport.getCharercterSeq(parseCmdLine[iterator],
                        1, 2);
                switchVal = CmdSupport.getCharercterSeq(parseCmdLine[iterator],
                        2, -1);
                switchChar = tempVal.charAt(0);

                // Every prefixed argument, including unknown switch letters, adds hold-in-reset.
                // It is therefore on whenever any switch was parsed, and no later switch clears
                // it.
                m_OperationFlags |= CommandCodes.HOLD_IN_RESET;// this by
                                                               // default will
                                                               // be activated
                                                               // with all
                                                               // commands

                switch (switchChar) {

                case 'a':
                case 'A':// vdd application
                    // Tool-specific switches follow one pattern. The PM3 selection accepts the
                    // switch and the listed tools reject it. Any other tool string, including an
                    // empty one, passes with no flag and no error.
                    if (activeToolSelection.equalsIgnoreCase("PM3")) {
                        // The flag is set before the voltage is checked, so it stays set when this
                        // switch fails.
                        m_OperationFlags |= CommandCodes.VDD_APP;

                        if (switchVal.length() > 0) {
                            if (sharedData.isDouble(switchVal)) {
                                m_vddAppVoltage = switchVal;
                            } else {
                                parseErrorMsg = sharedData
                                        .getStringFromBundle("IPECMD.INV_VOLTAGE");
                                return false;
                            }
                        } else {
                            parseErrorMsg = sharedData
                                    .getStringFromBundle("IPECMD.INV_VOLTAGE");
                            return false;
                        }
                    } else if ((activeToolSelection.equalsIgnoreCase("RICE"))
                            || (activeToolSelection.equalsIgnoreCase("PK3"))
                            || (activeToolSelection.equalsIgnoreCase("ICD3"))
                            || (activeToolSelection.equalsIgnoreCase("ICD4"))
                            || (activeToolSelection.equalsIgnoreCase("ICD5"))
                            || (activeToolSelection.equalsIgnoreCase("ICE4"))
                            || (activeToolSelection.equalsIgnoreCase("PK4"))
                            || (activeToolSelection.equalsIgnoreCase("PK5"))
                            || (activeToolSelection.equalsIgnoreCase("SNAP"))
                            || (activeToolSelection.equalsIgnoreCase("PKBASIC"))) {
                        parseErrorMsg = sharedData
                                .getStringFromBundle("IPECMD.ILLEGAL_COMMAND")
                                + " " + switchChar;
                        return false;
                    }

                    break;

                case 'B':// For Batch programming commands,PK3 and PM3
                case 'b':
                    if (activeToolSelection.equalsIgnoreCase("PM3")) {
                        if (switchVal.length() <= 0) {
                            parseErrorMsg = sharedData
                                    .getStringFromBundle("IPECMD.ENTER_ENV_PATH");
                            return false;
                        }
                        // The first character picks the environment action and the rest is the
                        // name, e.g. "-BLbench" loads "bench". The name is stored even when the
                        // action letter is then rejected.
                        char envChar = switchVal.charAt(0);
                        m_EnvironmentString = switchVal.substring(1);

                        switch (envChar) {
                        case 'c':
                        case 'C':
                            m_OperationFlags |= CommandCodes.ENVIRONMENT_SET;
                            m_EnvironmentSelectionFlags |= CommandCodes.M_ENV_COPY;
                            break;

                        case 'd':
                        case 'D':
                            m_OperationFlags |= CommandCodes.ENVIRONMENT_SET;
                            m_EnvironmentSelectionFlags |= CommandCodes.M_ENV_DELETE;

                            break;

                        case 'l':
                        case 'L':
                            m_OperationFlags |= CommandCodes.ENVIRONMENT_SET;
                            m_EnvironmentSelectionFlags |= CommandCodes.M_ENV_LOAD;

                            break;

                        case 's':
                        case 'S':
                            m_OperationFlags |= CommandCodes.ENVIRONMENT_SET;
                            m_EnvironmentSelectionFlags |= CommandCodes.M_ENV_SAVE;
                            break;

                        case 'v':
                        case 'V':
                            m_OperationFlags |= CommandCodes.ENVIRONMENT_SET;
                            m_EnvironmentSelectionFlags |= CommandCodes.M_ENV_VIEW;

                            break;
                        default:
                            parseErrorMsg = "Unrecognized environment command";
                            return false;

                        }
                    }
                    // for the debugger/programmer tools
                    else if ((activeToolSelection.equalsIgnoreCase("RICE"))
                            || (activeToolSelection.equalsIgnoreCase("PK3"))
                            || (activeToolSelection.equalsIgnoreCase("ICD3"))
                            || (activeToolSelection.equalsIgnoreCase("ICD4"))
                            || (activeToolSelection.equalsIgnoreCase("ICD5"))
                            || (activeToolSelection.equalsIgnoreCase("ICE4"))
                            || (activeToolSelection.equalsIgnoreCase("PK4"))
                            || (activeToolSelection.equalsIgnoreCase("PK5"))
                            || (activeToolSelection.equalsIgnoreCase("SNAP"))
                            || (activeToolSelection.equalsIgnoreCase("PKBASIC"))) {

                        // For these tools -B takes no value. The error echoes the switch letter
                        // and the first two characters of the value, e.g. "-Bxy" ends in "Bxy".
                        if (switchVal.length() > 0) {
                            parseErrorMsg = sharedData
                                    .getStringFromBundle("IPECMD.ILLEGAL_COMMAND")
                                    + " "
                                    + switchChar
                                    + switchVal.charAt(0)
                                    + switchVal.charAt(1);
                            return false;
                        } else {
                            m_OperationFlags |= CommandCodes.BATCH_PROCESSING;
                        }
                    }

                    break;

                case 'c':
                case 'C':// blank check
                    // Blank check is accepted for any tool string and only marks that a tool is
                    // needed.
                    m_isToolMustFlag = true;
                    m_OperationFlags |= CommandCodes.BLANK_CHECK_DEVICE;

                    break;

                case 'd':
                case 'D':
                    // this option should only get active for PM3
                    if (activeToolSelection.equalsIgnoreCase("PM3")) {
                        m_isToolMustFlag = true;
                        m_OperationFlags |= CommandCodes.DOWNLOAD_FIRMWARE;
                        manualFirmwarePath = switchVal;

                    } else if ((activeToolSelection.equalsIgnoreCase("RICE"))
                            || (activeToolSelection.equalsIgnoreCase("PK3"))
                            || (activeToolSelection.equalsIgnoreCase("ICD3"))
                            || (activeToolSelection.equalsIgnoreCase("ICD4"))
                            || (activeToolSelection.equalsIgnoreCase("ICD5"))
                            || (activeToolSelection.equalsIgnoreCase("ICE4"))
                            || (activeToolSelection.equalsIgnoreCase("PK4"))
                            || (activeToolSelection.equalsIgnoreCase("PK5"))
                            || (activeToolSelection.equalsIgnoreCase("SNAP"))
                            || (activeToolSelection.equalsIgnoreCase("PKBASIC"))) {
                        parseErrorMsg = sharedData
                                .getStringFromBundle("IPECMD.ILLEGAL_COMMAND")
                                + " " + switchChar;
                        return false;

                    }

                    break;

                case 'e':
                case 'E':// erase memory
                    m_isToolMustFlag = true;
                    m_OperationFlags |= CommandCodes.ERASE_FLASH;
                    break;

                case 'f':
                case 'F':
                    // The transfer flag is set before the path is checked and stays set if the
                    // path is refused.
                    m_OperationFlags |= CommandCodes.TRANSFER_HEX_FILE;

                    if (switchVal.length() <= 0) {
                        parseErrorMsg = sharedData
                                .getStringFromBundle("IPECMD.NO_HEXFILE");
                        return false;
                    }
                    // Only a "hex" extension, in any letter case, is accepted.
                    String ext = sharedData.getExtention(switchVal);
                    if ((ext != null) && (ext.compareToIgnoreCase("hex") == 0)) {
                        m_HexFilePath = switchVal;

                    } else {
                        parseErrorMsg = sharedData
                                .getStringFromBundle("IPECMD.NO_HEXFILE");
                        return false;

                    }
                    break;

                case 'g':
                case 'G':
                    m_isToolMustFlag = true;
                    // -G with no value reads the whole target. Otherwise the first character picks
                    // the region, and an unknown letter selects nothing and raises no error.
                    if (switchVal.length() == 0) {
                        m_OperationFlags |= CommandCodes.READ_TARGET;

                    }

                    else {

                        if (switchVal.length() <= 0) {
                            parseErrorMsg = sharedData
                                    .getStringFromBundle("IPECMD.INV_MEMRANGE_ENTER");
                            return false;
                        }
                        char regionChar = switchVal.charAt(0);

                        switch (regionChar) {
                        case 'p':
                        case 'P':
                            // This bit comes from an earlier -GP, or from -N when -GF came before
                            // it. In either case a further -GP is refused.
                            if (isReadMemoryRegionFlagSet(CommandCodes.M_PROGRAM_REGION)) {
                                parseErrorMsg = "-N<range> and -GP are redundant, instead use -GP<range>.";
                                return false;
                            } else {
                                if ((switchVal.charAt(0) == 'f')
                                        || (switchVal.charAt(0) == 'F')) {
                                    parseErrorMsg = sharedData
                                            .getStringFromBundle("IPECMD.ILLEGAL_COMMAND");
                                } else {

                                    // A read range is "<start>-<end>" in hex after the region
                                    // letter. For "-GP0-7FF" the value is "P0-7FF", the split
                                    // gives "0" and "7FF", and the stored range is 0 to 2047. A
                                    // lone "P", "P0-" (split drops the trailing empty part) or a
                                    // three-part range takes the default boundaries instead of
                                    // failing.
                                    String[] MemoryAddress = switchVal
                                            .substring(1).split("-");

                                    // check for wrong input like -GPyadda-23
                                    if (MemoryAddress.length == 2) {
                                        m_PgmMemRangeStartAddress = sharedData
                                                .hexToDecimal(MemoryAddress[0]);
                                        m_PgmMemRangeEndAddress = sharedData
                                                .hexToDecimal(MemoryAddress[1]);

                                        // hexToDecimal returns -1 for text it cannot read. Either
                                        // end being -1 rejects the switch, though the -1 has
                                        // already been written into the range fields.
                                        if ((m_PgmMemRangeStartAddress != -1)
                                                && (m_PgmMemRangeEndAddress != -1)) {
                                            m_ReadMemorySelectionFlags |= CommandCodes.M_PROGRAM_REGION;
                                        } else {
                                            parseErrorMsg = sharedData
                                                    .getStringFromBundle("IPECMD.INV_MEMRANGE_ENTER");
                                            return false;
                                        }
                                    } else {
                                        // check to add default boundaries
                                        setDefaultValue = true;
                                        m_ReadMemorySelectionFlags |= CommandCodes.M_PROGRAM_REGION;
                                    }

                                }
                            }
                            break;

                        case 'i':
                        case 'I':
                            m_ReadMemorySelectionFlags |= CommandCodes.M_ID_REGION;
                            break;

                        case 'a':
                        case 'A':
                            String[] MemoryAddressaux = switchVal.substring(1)
                                    .split("-");

                            // check for wrong input like -GAabbb-dcsx
                            if (MemoryAddressaux.length == 2) {
                                m_AuxMemRangeStartAddress = sharedData
                                        .hexToDecimal(MemoryAddressaux[0]);
                                m_AuxMemRangeEndAddress = sharedData
                                        .hexToDecimal(MemoryAddressaux[1]);
                                if ((m_AuxMemRangeStartAddress != -1)
                                        && (m_AuxMemRangeEndAddress != -1)) {
                                    m_ReadMemorySelectionFlags |= CommandCodes.M_AUXILIARY_REGION;

                                } else {
                                    parseErrorMsg = sharedData
                                            .getStringFromBundle("IPECMD.INV_MEMRANGE_ENTER");
                                    return false;
                                }
                            } else {
                                // check to add default boundaries
                                setDefaultValue = true;
                                m_ReadMemorySelectionFlags |= CommandCodes.M_AUXILIARY_REGION;
                            }
                            break;

                        case 'e':
                        case 'E':
                            String[] MemoryAddresse = switchVal.substring(1)
                                    .split("-");

                            // check for wrong input like -Geadda-23
                            if (MemoryAddresse.length == 2) {
                                m_EEMemRangeStartAddress = sharedData
                                        .hexToDecimal(MemoryAddresse[0]);
                                m_EEMemRangeEndAddress = sharedData
                                        .hexToDecimal(MemoryAddresse[1]);

                                if ((m_EEMemRangeStartAddress != -1)
                                        && (m_EEMemRangeEndAddress != -1)) {
                                    m_ReadMemorySelectionFlags |= CommandCodes.M_EEDATA_REGION;
                                } else {
                                    parseErrorMsg = sharedData
                                            .getStringFromBundle("IPECMD.INV_MEMRANGE_ENTER");
                                    return false;
                                }

                            } else {
                                setDefaultValue = true;
                                m_ReadMemorySelectionFlags |= CommandCodes.M_EEDATA_REGION;
                            }
                            break;

                        case 'b':
                        case 'B':
                            String[] MemoryAddressb = switchVal.substring(1)
                                    .split("-");

                            // check for wrong input like -Gbadda-23
                            if (MemoryAddressb.length == 2) {
                                m_bootMemRangeStartAddress = sharedData
                                        .hexToDecimal(MemoryAddressb[0]);
                                m_bootMemRangeEndAddress = sharedData
                                        .hexToDecimal(MemoryAddressb[1]);

                                if ((m_bootMemRangeStartAddress != -1)
                                        && (m_bootMemRangeEndAddress != -1)) {
                                    m_ReadMemorySelectionFlags |= CommandCodes.M_BOOTFLASH_REGION;
                                } else {
                                    parseErrorMsg = sharedData
                                            .getStringFromBundle("IPECMD.INV_MEMRANGE_ENTER");
                                    return false;
                                }
                            } else {
                                setDefaultValue = true;
                                m_ReadMemorySelectionFlags |= CommandCodes.M_BOOTFLASH_REGION;
                            }

                            break;
                        case 'c':
                        case 'C':
                            m_ReadMemorySelectionFlags |= CommandCodes.M_CFG_REGION;
                            // Reading configuration memory also requests the partition
                            // configuration.
                            m_OperationFlags |= CommandCodes.READ_PARTITION_CONFIG;
                            break;

                        case 'f':
                        case 'F':
                            // this flag signals that A .hex file should be
                            // generated along with buffer
                            m_OperationFlags |= CommandCodes.READ_INTO_HEX;

                            // Everything after 'F' is the output path, e.g. "-GFout.hex" gives
                            // "out.hex". An empty path is not refused here.
                            m_ReadHexFilePath = switchVal.substring(1);
                            break;

                        default:
                            break;
                        }
                    }
                    break;

                case 'h':
                case 'H':

                    m_isToolMustFlag = true;
                    if (activeToolSelection.equalsIgnoreCase("PM3")) {
                        m_OperationFlags |= CommandCodes.DISPLAY_PM3_CHECKSUM;
                    } else if (activeToolSelection.equalsIgnoreCase("RICE")
                            || (activeToolSelection.equalsIgnoreCase("PK3"))
                            || (activeToolSelection.equalsIgnoreCase("ICD3"))
                            || (activeToolSelection.equalsIgnoreCase("ICD4"))
                            || (activeToolSelection.equalsIgnoreCase("ICD5"))
                            || (activeToolSelection.equalsIgnoreCase("ICE4"))
                            || (activeToolSelection.equalsIgnoreCase("PK4"))
                            || (activeToolSelection.equalsIgnoreCase("PK5"))
                            || (activeToolSelection.equalsIgnoreCase("SNAP"))
                            || (activeToolSelection.equalsIgnoreCase("PKBASIC"))) {
                        // Hold-in-reset is already set for every switch, so for these tools -H
                        // only adds the need for a connected tool.
                        m_OperationFlags |= CommandCodes.HOLD_IN_RESET;
                    }
                    break;

                case 'i':
                case 'I':
                    m_isToolMustFlag = true;
                    if (activeToolSelection.equalsIgnoreCase("PM3")) {
                        m_OperationFlags |= CommandCodes.DEVICE_ID_READ;
                    } else if ((activeToolSelection.equalsIgnoreCase("RICE"))
                            || (activeToolSelection.equalsIgnoreCase("PK3"))
                            || (activeToolSelection.equalsIgnoreCase("ICD3"))
                            || (activeToolSelection.equalsIgnoreCase("ICD4"))
                            || (activeToolSelection.equalsIgnoreCase("ICD5"))
                            || (activeToolSelection.equalsIgnoreCase("ICE4"))
                            || (activeToolSelection.equalsIgnoreCase("PK4"))
                            || (activeToolSelection.equalsIgnoreCase("PK5"))
                            || (activeToolSelection.equalsIgnoreCase("SNAP"))) {
                        // For these tools -I means high-voltage MCLR rather than a device ID read.
                        // PKBASIC is absent from this list, so for it -I only requires a tool.
                        m_OperationFlags |= CommandCodes.HIGH_VOLTAGE_MCLR;
                    }
                    break;

                case 'k':
                case 'K':
                    if (activeToolSelection.equalsIgnoreCase("PM3")) {
                        m_OperationFlags |= CommandCodes.DISPLAY_CHECKSUM;
                    } else if ((activeToolSelection.equalsIgnoreCase("RICE"))
                            || (activeToolSelection.equalsIgnoreCase("PK3"))
                            || (activeToolSelection.equalsIgnoreCase("ICD3"))
                            || (activeToolSelection.equalsIgnoreCase("ICD4"))
                            || (activeToolSelection.equalsIgnoreCase("ICD5"))
                            || (activeToolSelection.equalsIgnoreCase("ICE4"))
                            || (activeToolSelection.equalsIgnoreCase("PK4"))
                            || (activeToolSelection.equalsIgnoreCase("PK5"))
                            || (activeToolSelection.equalsIgnoreCase("SNAP"))
                            || (activeToolSelection.equalsIgnoreCase("PKBASIC"))) {
                        parseErrorMsg = sharedData
                                .getStringFromBundle("IPECMD.ILLEGAL_COMMAND")
                                + " " + switchChar;
                        return false;
                    }
                    break;

                case 'l':
                case 'L':
                    if (activeToolSelection.equalsIgnoreCase("PM3")) {
                        m_OperationFlags |= CommandCodes.LOW_VOLTAGE_PROGRAM;
                    } else if ((activeToolSelection.equalsIgnoreCase("RICE"))
                            || (activeToolSelection.equalsIgnoreCase("PK3"))
                            || (activeToolSelection.equalsIgnoreCase("ICD3"))
                            || (activeToolSelection.equalsIgnoreCase("ICD4"))
                            || (activeToolSelection.equalsIgnoreCase("ICD5"))
                            || (activeToolSelection.equalsIgnoreCase("ICE4"))
                            || (activeToolSelection.equalsIgnoreCase("PK4"))
                            || (activeToolSelection.equalsIgnoreCase("PK5"))
                            || (activeToolSelection.equalsIgnoreCase("PKBASIC"))
                            || (activeToolSelection.equalsIgnoreCase("SNAP"))
                            || (activeToolSelection.equalsIgnoreCase("PKOB"))
                            || (activeToolSelection.equalsIgnoreCase("PKOB4"))
                            || (activeToolSerialNo.contains("BUR"))
                            || (activeToolSerialNo.contains("JIT")))
                    {
                        // A serial number containing "BUR" or "JIT" also grants
                        // release-from-reset, whatever the tool string is.
                        m_OperationFlags |= CommandCodes.RELEASE_FROM_RESET;
                    }
                    break;

                case 'j':
                case 'J':

                    // -J is refused for every listed tool, PM3 included. Other tool strings accept
                    // it with no flag.
                    if ((activeToolSelection.equalsIgnoreCase("PM3"))
                            || (activeToolSelection.equalsIgnoreCase("RICE"))
                            || (activeToolSelection.equalsIgnoreCase("PK3"))
                            || (activeToolSelection.equalsIgnoreCase("ICD3"))
                            || (activeToolSelection.equalsIgnoreCase("ICD4"))
                            || (activeToolSelection.equalsIgnoreCase("ICD5"))
                            || (activeToolSelection.equalsIgnoreCase("ICE4"))
                            || (activeToolSelection.equalsIgnoreCase("PK4"))
                            || (activeToolSelection.equalsIgnoreCase("PK5"))
                            || (activeToolSelection.equalsIgnoreCase("SNAP"))
                            || (activeToolSelection.equalsIgnoreCase("PKBASIC"))) {
                        parseErrorMsg = sharedData
                                .getStringFromBundle("IPECMD.ILLEGAL_COMMAND")
                                + " " + switchChar;
                        return false;
                    }
                    break;

                // The position of default among the cases does not affect matching. An unknown
                // letter leaves only hold-in-reset set.
                default:
                    break;

                case 'm':
                case 'M':
                    m_isToolMustFlag = true;// the operation needs an active
                                            // tool
                    m_OperationFlags |= CommandCodes.PROGRAM_DEVICE;

                    // A bare "-M" sets only program-device and selects no region. An unknown
                    // region letter is likewise ignored without an error.
                    if (switchVal.length() != 0) {
                        if (switchVal.length() <= 0) {
                            parseErrorMsg = sharedData
                                    .getStringFromBundle("IPECMD.INV_INPUT");
                            return false;
                        }
                        char memType = switchVal.charAt(0);

                        switch (memType) {
                        case 'p':
                        case 'P':
                            // A second -MP, or an earlier -N for a debugger tool, has already set
                            // this bit, so the switch is refused rather than merged.
                            if (isMemoryRegionFlagSet(CommandCodes.M_PROGRAM_REGION)) {
                                parseErrorMsg = "-N<range> and -MP are redundant, instead use -MP<range>.";
                                return false;
                            } else {
                                m_MemorySelectionFlags |= CommandCodes.M_PROGRAM_REGION;

                                String[] MemoryAddress = switchVal.substring(1)
                                        .split("-");

                                // a range is given as <start>-<end>
                                if (MemoryAddress.length == 2) {
                                    m_OperationFlags |= CommandCodes.PROGRAM_MEMORY_RANGE;
                                    // -MP, -YP and -N share these two fields, so the last such
                                    // switch decides the range. The text is stored as given,
                                    // without conversion.
                                    m_PgmMemSpecificRangeStartAddress = MemoryAddress[0];
                                    m_PgmMemSpecificRangeEndAddress = MemoryAddress[1];
                                }
                            }
                            break;

                        case 'b':
                        case 'B':
                            m_MemorySelectionFlags |= CommandCodes.M_BOOTFLASH_REGION;
                            break;

                        case 'a':
                        case 'A':
                            m_MemorySelectionFlags |= CommandCodes.M_AUXILIARY_REGION;
                            break;

                        case 'c':
                        case 'C':
                            m_MemorySelectionFlags |= CommandCodes.M_CFG_REGION;
                            break;

                        case 'e':
                        case 'E':
                            m_MemorySelectionFlags |= CommandCodes.M_EEDATA_REGION;
                            break;

                        case 'i':
                        case 'I':
                            m_MemorySelectionFlags |= CommandCodes.M_ID_REGION;
                            break;
                        default:
                            break;
                        }
                    }
                    break;

                case 'n':
                case 'N':

                    if (activeToolSelection.equalsIgnoreCase("PM3")) {

                        m_OperationFlags |= CommandCodes.VDD_MIN;

                        if (switchVal.length() >= 0) {
                            if (sharedData.isDouble(switchVal)) {
                                m_vddMinVoltage = switchVal;
                            } else {
                                parseErrorMsg = sharedData
                                        .getStringFromBundle("IPECMD.INV_VOLTAGE");
                                return false;

                            }
                        } else {
                            parseErrorMsg = sharedData
                                    .getStringFromBundle("IPECMD.INV_VOLTAGE");
                            return false;
                        }

                    } else if ((activeToolSelection.equalsIgnoreCase("RICE"))
                            || (activeToolSelection.equalsIgnoreCase("PK3"))
                            || (activeToolSelection.equalsIgnoreCase("ICD3"))
                            || (activeToolSelection.equalsIgnoreCase("ICD4"))
                            || (activeToolSelection.equalsIgnoreCase("ICD5"))
                            || (activeToolSelection.equalsIgnoreCase("ICE4"))
                            || (activeToolSelection.equalsIgnoreCase("PK4"))
                            || (activeToolSelection.equalsIgnoreCase("PK5"))
                            || (activeToolSelection.equalsIgnoreCase("SNAP"))
                            || (activeToolSelection.equalsIgnoreCase("PKBASIC"))) {
                        // Rejects -N when an earlier -MP or -GP already selected program memory.
                        // The message names -MP if -M appeared earlier, otherwise -GP. A -N placed
                        // before -MP is caught by the check under -MP instead.
                        if (((isMemoryRegionFlagSet(CommandCodes.M_PROGRAM_REGION)) || (isReadMemoryRegionFlagSet(CommandCodes.M_PROGRAM_REGION)))) {
                            if (isOperationFlagSet(CommandCodes.PROGRAM_DEVICE)) {
                                parseErrorMsg = "-N<range> and -MP are redundant, instead use -MP<range>.";
                            } else {
                                parseErrorMsg = "-N<range> and -GP are redundant, instead use -GP<range>.";
                            }
                            return false;
                        } else {
                            m_MemorySelectionFlags |= CommandCodes.M_PROGRAM_REGION;
                            // These program-range flags are set before the range text is checked,
                            // so they remain set on the error returns below.
                            m_OperationFlags |= CommandCodes.PROGRAM_MEMORY_RANGE;
                            // this will update the read flag as well only if
                            // the read into hex file is demanded
                            if (isOperationFlagSet(CommandCodes.READ_INTO_HEX)) {
                                m_ReadMemorySelectionFlags |= CommandCodes.M_PROGRAM_REGION;
                            }

                            if (switchVal.length() <= 0) {
                                // no range entered
                                parseErrorMsg = sharedData
                                        .getStringFromBundle("IPECMD.ENTER_PGM_RANGE");
                                return false;

                            }
                            // -N takes its range with a comma, not a dash. For example, "-N0,7FF"
                            // gives start "0" and end "7FF". A single value is reported as an
                            // invalid address, and three or more parts as an invalid range. The
                            // parts are kept as text, not converted.
                            String MemoryAddress[] = switchVal.substring(0)
                                    .split(",");
                            if (MemoryAddress.length > 1) {
                                if (MemoryAddress.length == 2) {
                                    // set the start and
                                    // end here
                                    m_PgmMemSpecificRangeStartAddress = MemoryAddress[0];
                                    m_PgmMemSpecificRangeEndAddress = MemoryAddress[1];
                                } else {
                                    parseErrorMsg = sharedData
                                            .getStringFromBundle("IPECMD.INV_MEMRANGE_ENTER");
                                    return false;

                                }
                            } else {
                                parseErrorMsg = sharedData
                                        .getStringFromBundle("IPECMD.INVALID_ADDRESS");
                                return false;
                            }

                        }

                    }
                    break;

                case 'p':
                case 'P':
                    // The part name is upper-cased, e.g. "-Pabc" stores "ABC". A repeated -P
                    // replaces the earlier name.
                    String pname = switchVal.toUpperCase();
                    if (pname.length() <= 0) {
                        parseErrorMsg = "\n\nEnter Part name";
                        return false;

                    }
                    m_DeviceString = pname;
                    break;

                case 'q':
                case 'Q':
                    // enable the quitmode for PM3
                    if (activeToolSelection.equalsIgnoreCase("PM3")) {
                        sharedData.setQuitMode(true);
                    } else if ((activeToolSelection.equalsIgnoreCase("RICE"))
                            || (activeToolSelection.equalsIgnoreCase("PK3"))
                            || (activeToolSelection.equalsIgnoreCase("ICD3"))
                            || (activeToolSelection.equalsIgnoreCase("ICD4"))
                            || (activeToolSelection.equalsIgnoreCase("ICD5"))
                            || (activeToolSelection.equalsIgnoreCase("ICE4"))
                            || (activeToolSelection.equalsIgnoreCase("PK4"))
                            || (activeToolSelection.equalsIgnoreCase("PK5"))
                            || (activeToolSelection.equalsIgnoreCase("SNAP"))
                            || (activeToolSelection.equalsIgnoreCase("PKBASIC"))) {
                        parseErrorMsg = sharedData
                                .getStringFromBundle("IPECMD.ILLEGAL_COMMAND")
                                + " " + switchChar;
                        return false;
                    }
                    break;

                case 'r':
                case 'R':

                    if (activeToolSelection.equalsIgnoreCase("PM3")) {
                        m_OperationFlags |= CommandCodes.SAFE_MODE;

                        // Only "ON" or "OFF", in any case, are valid. The safe-mode flag is set
                        // before this check and stays set on failure.
                        if (switchVal.equalsIgnoreCase("ON")) {
                            m_SafeMode = true;
                        } else if (switchVal.equalsIgnoreCase("OFF")) {
                            m_SafeMode = false;
                        } else {
                            parseErrorMsg = sharedData
                                    .getStringFromBundle("IPECMD.VALID_SAFEMODE");
                            return false;
                        }
                        break;
                    } else if ((activeToolSelection.equalsIgnoreCase("RICE"))
                            || (activeToolSelection.equalsIgnoreCase("PK3"))
                            || (activeToolSelection.equalsIgnoreCase("ICD3"))
                            || (activeToolSelection.equalsIgnoreCase("ICD4"))
                            || (activeToolSelection.equalsIgnoreCase("ICD5"))
                            || (activeToolSelection.equalsIgnoreCase("ICE4"))
                            || (activeToolSelection.equalsIgnoreCase("PK4"))
                            || (activeToolSelection.equalsIgnoreCase("PK5"))
                            || (activeToolSelection.equalsIgnoreCase("SNAP"))
                            || (activeToolSelection.equalsIgnoreCase("PKBASIC"))) {
                        // For these tools -R means reprogram from a file. The path is stored as
                        // given, with no extension check.
                        m_OperationFlags |= CommandCodes.REPORGRAM_MEMORY;

                        if (switchVal.length() <= 0) {
                            parseErrorMsg = sharedData
                                    .getStringFromBundle("IPECMD.REPROGRAM_HEXFILENAME");
                            return false;

                        }

                        m_ReprogramFilePath = switchVal;
                        break;
                    }
                    break;

                case 's':
                case 'S':
                    // -S is taken for every tool, and its path may be empty; nothing here checks
                    // it.
                    m_OperationFlags |= CommandCodes.SQTP_SELECTED;
                    m_SQTPNumFilePath = switchVal;
                    break;

                case 't':
                case 'T':
                    if (activeToolSelection.equalsIgnoreCase("PM3")) {
                        // Unlike -A, -N and -X, the nominal-voltage flag is set only once the
                        // value parses as a number.
                        if (sharedData.isDouble(switchVal)) {
                            m_OperationFlags |= CommandCodes.VDD_NOMINAL;
                            m_vddNominalVoltage = switchVal;
                        } else {
                            parseErrorMsg = sharedData
                                    .getStringFromBundle("IPECMD.INV_VOLTAGE");
                            return false;

                        }
                    }
                    else if ((activeToolSelection.equalsIgnoreCase("RICE"))
                            || (activeToolSelection.equalsIgnoreCase("PK3"))
                            || (activeToolSelection.equalsIgnoreCase("ICD3"))
                            || (activeToolSelection.equalsIgnoreCase("ICD4"))
                            || (activeToolSelection.equalsIgnoreCase("ICD5"))
                            || (activeToolSelection.equalsIgnoreCase("ICE4"))
                            || (activeToolSelection.equalsIgnoreCase("PK4"))
                            || (activeToolSelection.equalsIgnoreCase("PK5"))
                            || (activeToolSelection.equalsIgnoreCase("SNAP"))
                            || (activeToolSelection.equalsIgnoreCase("PKBASIC"))) {
                        parseErrorMsg = sharedData
                                .getStringFromBundle("IPECMD.ILLEGAL_COMMAND")
                                + " " + switchChar;
                        return false;
                    }

                    break;

                case 'u':
                case 'U':
                    if (activeToolSelection.equalsIgnoreCase("PM3")) {
                        if (switchVal.length() <= 0) {
                            parseErrorMsg = "\n\nPlease enter calibration data";
                            return false;
                        }

                        // The calibration value is hex. A -1 from hexToDecimal marks unreadable
                        // text, and the flag is set only after that check passes.
                        calibration_data = sharedData.hexToDecimal(switchVal);
                        if (calibration_data == -1) {
                            parseErrorMsg = sharedData
                                    .getStringFromBundle("IPECMD.INVALID_CALIB");
                            return false;
                        }

                        m_OperationFlags |= CommandCodes.CALIBRATION_MEMORY;
                        break;
                    } else if ((activeToolSelection.equalsIgnoreCase("RICE"))
                            || (activeToolSelection.equalsIgnoreCase("PK3"))
                            || (activeToolSelection.equalsIgnoreCase("ICD3"))
                            || (activeToolSelection.equalsIgnoreCase("ICD4"))
                            || (activeToolSelection.equalsIgnoreCase("ICD5"))
                            || (activeToolSelection.equalsIgnoreCase("ICE4"))
                            || (activeToolSelection.equalsIgnoreCase("PK4"))
                            || (activeToolSelection.equalsIgnoreCase("PK5"))
                            || (activeToolSelection.equalsIgnoreCase("SNAP"))
                            || (activeToolSelection.equalsIgnoreCase("PKBASIC"))) {
                        parseErrorMsg = sharedData
                                .getStringFromBundle("IPECMD.ILLEGAL_COMMAND")
                                + " " + switchChar;
                        return false;
                    }

                    break;

                case 'v':
                case 'V':
                    if (activeToolSelection.equalsIgnoreCase("PM3")) {
                        m_OperationFlags |= CommandCodes.VPP;

                        if (switchVal.length() <= 0) {
                            parseErrorMsg = sharedData
                                    .getStringFromBundle("IPECMD.INV_VOLTAGE");
                            return false;
                        }
                        if (sharedData.isDouble(switchVal)) {
                            m_vppVoltage = switchVal;
                        } else {
                            parseErrorMsg = sharedData
                                    .getStringFromBundle("IPECMD.INV_VOLTAGE");
                            return false;

                        }
                        break;
                    }
                    else if ((activeToolSelection.equalsIgnoreCase("PK3"))
                            || (activeToolSelection.equalsIgnoreCase("ICD3"))
                            || (activeToolSelection.equalsIgnoreCase("ICD4"))
                            || (activeToolSelection.equalsIgnoreCase("ICD5"))
                            || (activeToolSelection.equalsIgnoreCase("ICE4"))
                            || (activeToolSelection.equalsIgnoreCase("PK4"))
                            || (activeToolSelection.equalsIgnoreCase("PK5"))
                            || (activeToolSelection.equalsIgnoreCase("SNAP"))) {
                        // Here the value is a target supply voltage kept as text. Unlike the PM3
                        // voltages, it is not checked as a number.
                        m_OperationFlags |= CommandCodes.POWERUP_TARGET;

                        if (switchVal.length() <= 0) {
                            parseErrorMsg = sharedData
                                    .getStringFromBundle("IPECMD.ENTER_TARGET_POWER");
                            return false;
                        }
                        m_voltageValue = switchVal;
                    } else if ((activeToolSelection.equalsIgnoreCase("RICE"))) {
                        parseErrorMsg = sharedData
                                .getStringFromBundle("IPECMD.POWER_NOTSUPPORTED_RI");
                        return false;
                    }

                    break;

                case 'w':
                case 'W':
                    if (activeToolSelection.equalsIgnoreCase("PM3")) {
                        // On the PM3 selection -W powers the target without taking a voltage.
                        m_OperationFlags |= CommandCodes.POWERUP_TARGET;

                    } else if ((activeToolSelection.equalsIgnoreCase("RICE"))
                            || (activeToolSelection.equalsIgnoreCase("PK3"))
                            || (activeToolSelection.equalsIgnoreCase("ICD3"))
                            || (activeToolSelection.equalsIgnoreCase("ICD4"))
                            || (activeToolSelection.equalsIgnoreCase("ICD5"))
                            || (activeToolSelection.equalsIgnoreCase("ICE4"))
                            || (activeToolSelection.equalsIgnoreCase("PK4"))
                            || (activeToolSelection.equalsIgnoreCase("PK5"))
                            || (activeToolSelection.equalsIgnoreCase("SNAP"))
                            || (activeToolSelection.equalsIgnoreCase("PKBASIC"))) {
                        parseErrorMsg = sharedData
                                .getStringFromBundle("IPECMD.ILLEGAL_COMMAND")
                                + " " + switchChar;
                        return false;
                    }

                    break;

                case 'x':
                case 'X':
                    if (activeToolSelection.equalsIgnoreCase("PM3")) {
                        m_OperationFlags |= CommandCodes.VDD_MAX;

                        if (switchVal.length() <= 0) {
                            parseErrorMsg = sharedData
                                    .getStringFromBundle("IPECMD.INV_VOLTAGE");
                            return false;

                        }
                        if (sharedData.isDouble(switchVal)) {
                            m_vddMaxVoltage = switchVal;
                        } else {
                            parseErrorMsg = sharedData
                                    .getStringFromBundle("IPECMD.INV_VOLTAGE");
                            return false;

                        }
                        break;
                    }
                    else if ((activeToolSelection.equalsIgnoreCase("RICE"))
                            || (activeToolSelection.equalsIgnoreCase("PK3"))
                            || (activeToolSelection.equalsIgnoreCase("ICD3"))
                            || (activeToolSelection.equalsIgnoreCase("ICD4"))
                            || (activeToolSelection.equalsIgnoreCase("ICD5"))
                            || (activeToolSelection.equalsIgnoreCase("ICE4"))
                            || (activeToolSelection.equalsIgnoreCase("PK4"))
                            || (activeToolSelection.equalsIgnoreCase("PK5"))
                            || (activeToolSelection.equalsIgnoreCase("SNAP"))
                            || (activeToolSelection.equalsIgnoreCase("PKBASIC"))) {
                        parseErrorMsg = sharedData
                                .getStringFromBundle("IPECMD.ILLEGAL_COMMAND")
                                + " " + switchChar;
                        return false;
                    }

                    break;

                case 'y':
                case 'Y':
                    m_isToolMustFlag = true;
                    m_OperationFlags |= CommandCodes.VERIFY_DEVICE;

                    if (switchVal.length() != 0) {
                        // A -Y value must be exactly one region letter, such as "-YP"; anything
                        // longer is rejected as invalid input.
                        if (switchVal.length() != 1) {
                            parseErrorMsg = sharedData
                                    .getStringFromBundle("IPECMD.INV_INPUT");
                            return false;
                        }
                        char memType = switchVal.charAt(0);

                        switch (memType) {
                        case 'p':
                        case 'P':
                            m_VerifyMemorySelectionFlags |= CommandCodes.M_PROGRAM_REGION;

                            String[] MemoryAddress = switchVal.substring(1)
                                    .split("-");

                            // a range is given as <start>-<end>
                            if (MemoryAddress.length == 2) {
                                m_OperationFlags |= CommandCodes.PROGRAM_MEMORY_RANGE;
                                m_PgmMemSpecificRangeStartAddress = MemoryAddress[0];
                                m_PgmMemSpecificRangeEndAddress = MemoryAddress[1];
                            }
                            break;

                        case 'b':
                        case 'B':
                            m_VerifyMemorySelectionFlags |= CommandCodes.M_BOOTFLASH_REGION;
                            break;

                        case 'a':
                        case 'A':
                            m_VerifyMemorySelectionFlags |= CommandCodes.M_AUXILIARY_REGION;
                            break;

                        case 'c':
                        case 'C':
                            m_VerifyMemorySelectionFlags |= CommandCodes.M_CFG_REGION;
                            break;

                        case 'e':
                        case 'E':
                            m_VerifyMemorySelectionFlags |= CommandCodes.M_EEDATA_REGION;
                            break;

                        case 'i':
                        case 'I':
                            m_VerifyMemorySelectionFlags |= CommandCodes.M_ID_REGION;
                            break;
                        default:
                            break;
                        }
                    }
                    break;
                case 'z':
                case 'Z':
                    if (activeToolSelection.equalsIgnoreCase("PM3")) {
                        m_OperationFlags |= CommandCodes.PRESERVE_EPROM_PROG;
                    } else if ((activeToolSelection.equalsIgnoreCase("RICE"))
                            || (activeToolSelection.equalsIgnoreCase("PK3"))
                            || (activeToolSelection.equalsIgnoreCase("ICD3"))
                            || (activeToolSelection.equalsIgnoreCase("ICD4"))
                            || (activeToolSelection.equalsIgnoreCase("ICD5"))
                            || (activeToolSelection.equalsIgnoreCase("ICE4"))
                            || (activeToolSelection.equalsIgnoreCase("PK4"))
                            || (activeToolSelection.equalsIgnoreCase("PK5"))
                            || (activeToolSelection.equalsIgnoreCase("SNAP"))
                            || (activeToolSelection.equalsIgnoreCase("PKBASIC"))) {
                        parseErrorMsg = sharedData
                                .getStringFromBundle("IPECMD.ILLEGAL_COMMAND")
                                + " " + switchChar;
                        return false;
                    }
                    break;
                case '?':

                    if (switchVal.length() == 0) {
                        // With no value, exe_flag decides whether a tool-specific help flag is
                        // added. displayHelp runs either way, and its failure stops parsing.
                        if (exe_flag) // taking care of -?
                        {
                            if (activeToolSelection.equalsIgnoreCase("PM3")) {
                                m_OperationFlags |= CommandCodes.DISPLAY_PM3_HELP;
                            } else if ((activeToolSelection
                                    .equalsIgnoreCase("RICE"))
                                    || (activeToolSelection
                                            .equalsIgnoreCase("PK3"))
                                    || (activeToolSelection
                                            .equalsIgnoreCase("ICD3"))
                                    || (activeToolSelection
                                            .equalsIgnoreCase("ICD4"))
                                    || (activeToolSelection
                                            .equalsIgnoreCase("ICD5"))
                                    || (activeToolSelection
                                            .equalsIgnoreCase("PKBASIC"))
                                    || (activeToolSelection
                                            .equalsIgnoreCase("PK4"))
                                    || (activeToolSelection
                                            .equalsIgnoreCase("PK5"))
                                    || (activeToolSelection
                                            .equalsIgnoreCase("AICE"))
                                    || (activeToolSelection
                                            .equalsIgnoreCase("SNAP"))
                                    || (activeToolSelection
                                            .equalsIgnoreCase("ICE4"))
                                    || (activeToolSelection
                                            .equalsIgnoreCase("J32")))
                            {
                                // This help list also names AICE and J32, which no other switch
                                // checks for.
                                m_OperationFlags |= CommandCodes.DISPLAY_TOOLS_HELP;
                            }
                        }

                        if (!displayHelp()) {
                            return false;
                        }
                    } else if (switchVal.length() == 1) {
                        // Only a single letter after '?' is read; a longer value is ignored.
                        switch (switchVal.charAt(0)) {
                        case 'd':
                        case 'D':

                            // PKBASIC and SNAP are in neither list below, so "-?D" does nothing
                            // for them.
                            if (activeToolSelection.equalsIgnoreCase("PM3")) {
                                m_OperationFlags |= CommandCodes.EXPORT_INTO_HEX;
                            } else if ((activeToolSelection
                                    .equalsIgnoreCase("RICE"))
                                    || (activeToolSelection
                                            .equalsIgnoreCase("PK3"))
                                    || (activeToolSelection
                                            .equalsIgnoreCase("ICD3"))
                                    || (activeToolSelection
                                            .equalsIgnoreCase("ICD4"))
                                    || (activeToolSelection
                                            .equalsIgnoreCase("ICD5"))
                                    || (activeToolSelection
                                            .equalsIgnoreCase("ICE4"))
                                    || (activeToolSelection
                                            .equalsIgnoreCase("PK4"))
                                    || (activeToolSelection
                                            .equalsIgnoreCase("PK5"))) {
                                // switchChar is '?' here, so the error shows "?" without the
                                // letter that follows it.
                                parseErrorMsg = sharedData
                                        .getStringFromBundle("IPECMD.ILLEGAL_COMMAND")
                                        + " " + switchChar;
                                return false;
                            }
                            break;

                        case 'x':
                        case 'X':
                            m_OperationFlags |= CommandCodes.NOCLEAR_DEBUG_BIT;
                            break;

                        case 'm':
                        case 'M':
                            m_OperationFlags |= CommandCodes.DISPLAY_DEVICE_SIZE;
                            break;

                        default:
                            break;

                        }
                    }

                    break;

                case 'o':
                case 'O':
                    if (switchVal.length() > 0) {
                        char partchar = switchVal.charAt(0);
                        // Only a value starting with 'T' selects dual partition; any other -O
                        // value is ignored.
                        if (partchar == 't' || partchar == 'T') {
                            m_OperationFlags |= CommandCodes.SWITCH_TO_DUAL_PARTITION;
                        }
                    }

                    break;

                }
            }
        }
        // retValue never changes, so reaching this point means every argument was accepted.
        return retValue;
    }

	// Validate Chip erase settings
	private boolean validateChipEraseSettings(String m_ChipEraseType) {
		// Matching is case-sensitive here, unlike the interface names, which are lowercased before
		// matching and storing.
		final String chipErase[] = {"ChipEraseAll","ChipEraseS","ChipEraseNS"};
		boolean found = false;
		found = Arrays.asList(chipErase).stream()
          .anyMatch(x -> x.equals(m_ChipEraseType));
  
		if(found){
					this.m_ChipEraseType = m_ChipEraseType;
		}

		return found;
	}

	/**
	 * This function will validate the user input for Communication speed/interface and assign information into globle variable.
	 * @param inputCommand AT_SPEED / AT_INTERFACE / JTAG_INTERFACE
	 * @param m_CommSpeedValue Speed value or interface name.
	 * @return true if the input was valid and has been assigned
	 */
	private boolean validateAndAssignInterfaceSettings(int inputCommand, String m_CommSpeedValue) {
		final String Commninterface[] = {"isp","jtag","swd","pdi","updi","tpi","hvsp","hvpp"};
		final String JTAGininterface[] = {"2wire","4wire"};
		boolean found = false;
		try{
			if(inputCommand == CommandCodes.AT_INTERFACE)
			{
				// An unknown name leaves the stored interface unchanged and returns false.
				found = Arrays.asList(Commninterface).stream()
						  								.anyMatch(x -> x.equals(m_CommSpeedValue.toLowerCase()));
						
				if(found){
					m_Commn_interface = m_CommSpeedValue.toLowerCase();
				}
			}

			if(inputCommand == CommandCodes.AT_SPEED)
			{
			  // An empty speed for the J32 tool is accepted without storing anything, so the
			  // previous speed value stays in effect.
			  if(activeToolSelection.equalsIgnoreCase("J32") && m_CommSpeedValue.isEmpty()){
			  			return true;
				}
        if (!sharedData.isDouble(m_CommSpeedValue)) {
          sharedData.IPEPrint("Invalid input, value must be numeric");
          return false;
        } else {
          this.m_CommSpeedValue = m_CommSpeedValue;
				  found = true;
        }
			}
			if(inputCommand == CommandCodes.JTAG_INTERFACE)
			{
				found = Arrays.asList(JTAGininterface).stream()
					  								  .anyMatch(x -> x.equals(m_CommSpeedValue.toLowerCase()));
			
				if(found){
					m_JTAG_interface = m_CommSpeedValue.toLowerCase();
				}
			}
		}
		catch(Exception ex)
		{
			return false;
		}
		return found;
	}

	private boolean validateLogLevel(char loglevel)
	{
		boolean result = false;		

		int logvalue = 0;
		// Non-digits give -1 or -2 and letters give 10 or more, so only the digits 0 to 7 pass.
		logvalue = Character.getNumericValue(loglevel);

		if ( logvalue >= 0 && logvalue <= 7) {
			result = true;
		}
		return result;
	}

	private boolean validateLogPath(String logPath){
		boolean result = true;

		return result;
	}

	private boolean validateAndAssignICD4Settings(int inputCommand, String value)
	{
		boolean found = false;
		double val = 0.0;

		try
		{
			if(!sharedData.isDouble(value)){
					sharedData.IPEPrint("Invalid input, value must be numeric");
					return false;
			}else {
					val = Double.parseDouble(value);
			}
			// PGC, PGD and speed share the code range 0 to 2.
			if(inputCommand == CommandCodes.ICD4_PK4_PGC || inputCommand == CommandCodes.ICD4_PK4_PGD || inputCommand == CommandCodes.ICD4_PK4_SPEED)
			{
					if(val < 0 || val > 2){ 
							sharedData.IPEPrint("Invalid input, For PGC & PGD [0=None, 1=PullUp, 2=PullDown ] / Programming Speed [0=Minimum, 1=Medium, 2=Maximum]");
							return false;
					}
			}
			else if(inputCommand == CommandCodes.ICD4_PK4_LED)
			{
					if(val < 1 || val > 10){
							sharedData.IPEPrint("Invalid input, LED Brightness must between 1 to 10");
							return false;
					}
			}
			// Pin values have no range limit and are stored in Double form, so "5" is kept as
			// "5.0".
			if(inputCommand == CommandCodes.ICD4_PK4_PGCV)
			{
					m_ICD4_or_PK4_PGCValue = Double.toString(val);
					return true;
			}
			if(inputCommand == CommandCodes.ICD4_PK4_PGDV)
			{
					m_ICD4_or_PK4_PGDValue = Double.toString(val);
					return true;
			}
			if(inputCommand == CommandCodes.ICD4_PK4_PGC)
			{
					// Only the exact values 0, 1 and 2 change the setting; each maps to a fixed
					// label.
					if(val == 0)
							m_ICD4_or_PK4_PGC = "None";
					else if(val == 1)
							m_ICD4_or_PK4_PGC = "Pull up";
					else if(val == 2)
							m_ICD4_or_PK4_PGC = "Pull down";
					return true;
			}
			if(inputCommand == CommandCodes.ICD4_PK4_PGD)
			{	
					if(val == 0)
							m_ICD4_or_PK4_PGD = "None";
					else if(val == 1)
							m_ICD4_or_PK4_PGD = "Pull up";
					else if(val == 2)
							m_ICD4_or_PK4_PGD = "Pull down";

					return true;
			}
			if(inputCommand == CommandCodes.ICD4_PK4_SPEED)
			{
					if(val == 0)
							m_ICD4_or_PK4_Speed = "Min";
					else if(val == 1)
							m_ICD4_or_PK4_Speed = "Med";
					else if(val == 2)
							m_ICD4_or_PK4_Speed = "Max";

					return true;
			}
            if(inputCommand == CommandCodes.ICD4_PK4_LED)
			{
					// The LED value must be whole-number text: "5.0" passes the numeric check
					// above, but parseInt throws, and the catch returns false.
					m_ICD4_or_PK4_LEDBrightnessValue = Integer.toString(Integer.parseInt(value));
                    found = true;
			}
		}
		catch(Exception ex)
		{
			return false;
		}
		return found;
	}

    /**
     * Parses ipecmd switches into the bitmask and value fields. Only arguments starting with '-'
     * or '/' are read; anything else is skipped. The second character picks the switch in either
     * case, and the rest becomes strChr. The first rejected switch returns false at once, so later
     * arguments are never parsed. Most rejections leave the reason in parseErrorMsg; some report
     * through sharedData instead.
     */
    private boolean parseCommandLine_ipecmdjar(String[] args) {
		int count = 0;
		boolean result = true;
		int i = 0;
		String cmdStr = "";
		for (i = 0; i < args.length; i++) {
			cmdStr = CmdSupport.getCharercterSeq(args[i], 0, 1);

			if (cmdStr.equalsIgnoreCase("-") || cmdStr.equalsIgnoreCase("/")) {
				String strCmdDPV = CmdSupport.getCharercterSeq(args[i], 1, 2);
				String strChr = CmdSupport.getCharercterSeq(args[i], 2, -1);

				char ch = strCmdDPV.charAt(0);
				// Every switch, even help or tool listing, ORs in HOLD_IN_RESET, so any switch on
				// the line leaves this bit set.
				m_OperationFlags |= CommandCodes.HOLD_IN_RESET;

				switch (ch) {

				case '?':
					if (strChr.length() == 0) {
						m_OperationFlags |= CommandCodes.DISPLAY_IPECMD_HELP;
						if (!(displayHelp())) {
							return false;
						}
						break;
					} else if (strChr.length() > 0) {
						char HChar = strChr.charAt(0);
						switch (HChar) {
						case 'd':
						case 'D': {
							m_OperationFlags |= CommandCodes.EXPORT_INTO_HEX;
							break;
						}
						case 'l':
						case 'L': {
							// The folder is whatever follows "L". It is rejected when empty or
							// when it parses as a number. CUSTOM_DFPPACK_PATH is set before that
							// check.
							sCustomDFPDirPath = strChr.substring(1);
							m_DFPSettingSupport |= CommandCodes.CUSTOM_DFPPACK_PATH;
							if (!sCustomDFPDirPath.isEmpty()
									&& !sharedData.isDouble(sCustomDFPDirPath)) {
								// The custom pack folder is passed on through a JVM system
								// property, not a field of this class.
								System.getProperties().setProperty("packslib.packsfolder", sCustomDFPDirPath);
							} else {
								sharedData.IPEPrint(sharedData.getStringFromBundle("IPECMD.INV_INPUT"));
								return(false);
							}
							break;
						}
						case 'm':
						case 'M': {
							m_OperationFlags |= CommandCodes.DISPLAY_DEVICE_SIZE;
							break;
						}
						case 'x':
						case 'X': {
							m_OperationFlags |= CommandCodes.NOCLEAR_DEBUG_BIT;
							break;
						}
						}
					}
					break;

				case 'a':
				case 'A': {
					// The meaning of -A depends on activeToolSelection, which only an earlier -TP
					// sets. Put -A after -TP. With no tool, or one not listed here (such as J32),
					// -A is silently ignored.
					if (activeToolSelection.equalsIgnoreCase("PM3")) {
						m_OperationFlags |= CommandCodes.VDD_APP;
						if (strChr.length() <= 0) {
							parseErrorMsg = sharedData.getStringFromBundle("IPECMD.INV_VOLTAGE");
							return (false);
						}
						if (!sharedData.isDouble(strChr)) {
							parseErrorMsg = sharedData.getStringFromBundle("IPECMD.INV_VOLTAGE");
							return (false);
						}
						m_vddAppVoltage = strChr;
					} else if (activeToolSelection.equalsIgnoreCase("PM5PA")
							|| activeToolSelection.equalsIgnoreCase("PM5")) {
						String adaptersId = "";
						adaptersId = strChr.trim();

						if (adaptersId.isEmpty()) {
							parseErrorMsg = sharedData.getStringFromBundle("IPECMD.NO_ADAPTER_SERIAL");
							sharedData.quitAndSendErrorCode(parseErrorMsg, CommandCodes.INVALID_CMDLINE_ARG);
							return false;
						}

						// The comma list becomes a fixed-size Arrays.asList view, so adding to or
						// removing from paramsAdaptersList throws. split drops trailing empty
						// parts, so "1,2," gives two adapters.
						paramsAdaptersList = Arrays.asList(adaptersId.trim().split(","));
						// PM5PA takes exactly one adapter; PM5 accepts several.
						if (paramsAdaptersList.size() > 1 && activeToolSelection.equalsIgnoreCase("PM5PA")) {
							parseErrorMsg = sharedData.getStringFromBundle("IPECMD.MULTIPLE_ADAPTER");
							sharedData.quitAndSendErrorCode(parseErrorMsg, CommandCodes.INVALID_CMDLINE_ARG);
							return false;
						}

					} else if (activeToolSelection.equalsIgnoreCase("RICE")
							|| activeToolSelection.equalsIgnoreCase("PK3")
							|| activeToolSelection.equalsIgnoreCase("ICD3")
							|| activeToolSelection.equalsIgnoreCase("ICD4")
							|| activeToolSelection.equalsIgnoreCase("ICD5")
							|| activeToolSelection.equalsIgnoreCase("ICE4")
							|| activeToolSelection.equalsIgnoreCase("PK4")
							|| activeToolSelection.equalsIgnoreCase("PK5")
							|| activeToolSelection.equalsIgnoreCase("AICE")
							|| activeToolSelection.equalsIgnoreCase("SNAP")
							|| activeToolSelection.equalsIgnoreCase("PKBASIC")) {
						parseErrorMsg = sharedData.getStringFromBundle("IPECMD.ILLEGAL_COMMAND") + " " + ch; 	  
						return false;
					}
					break;
				}
				case 'b':
				case 'B': {
					// At least two characters must follow "B": the action letter, then the
					// environment string. The first character of that string is checked against
					// the tool below.
					if (strChr.length() <= 1) {
						parseErrorMsg = sharedData.getStringFromBundle("IPECMD.ENTER_ENV_PATH");
						return (false);
					}
					char EChar1 = 45;
					char EChar2 = strChr.charAt(0);
					m_EnvironmentString = strChr.substring(1);
					char EChar3 = m_EnvironmentString.charAt(0);

					// For the listed debugger tools an environment string starting with 'p' or 'P'
					// is refused. The message shows the switch, the action letter and that
					// character.
					if (((activeToolSelection.equalsIgnoreCase("RICE")
							|| activeToolSelection.equalsIgnoreCase("PK3")
							|| activeToolSelection.equalsIgnoreCase("ICD3")
							|| activeToolSelection.equalsIgnoreCase("ICD4")
							|| activeToolSelection.equalsIgnoreCase("ICD5")
							|| activeToolSelection.equalsIgnoreCase("ICE4")
							|| activeToolSelection.equalsIgnoreCase("PK4")
							|| activeToolSelection.equalsIgnoreCase("PK5")
							|| activeToolSelection.equalsIgnoreCase("AICE")
							|| activeToolSelection.equalsIgnoreCase("SNAP")
							|| activeToolSelection.equalsIgnoreCase("PKBASIC")) && (EChar3 == 'p' || EChar3 == 'P'))) {
						parseErrorMsg = sharedData.getStringFromBundle("IPECMD.ILLEGAL_COMMAND") + " " + ch + EChar2 + EChar3; 	
						return false;
					} else {
						switch (EChar2) {
						case 's':
						case 'S': {
							m_OperationFlags |= CommandCodes.ENVIRONMENT_SET;
							m_EnvironmentSelectionFlags |= CommandCodes.M_ENV_SAVE;
							break;
						}
						case 'd':
						case 'D': {
							m_OperationFlags |= CommandCodes.ENVIRONMENT_SET;
							m_EnvironmentSelectionFlags |= CommandCodes.M_ENV_DELETE;
							break;
						}
						case 'c':
						case 'C': {
							m_OperationFlags |= CommandCodes.ENVIRONMENT_SET;
							m_EnvironmentSelectionFlags |= CommandCodes.M_ENV_COPY;
							break;
						}

						case 'l':
						case 'L': {
							m_OperationFlags |= CommandCodes.ENVIRONMENT_SET;
							m_EnvironmentSelectionFlags |= CommandCodes.M_ENV_LOAD;
							break;
						}
						case 'v':
						case 'V': {
							m_OperationFlags |= CommandCodes.ENVIRONMENT_SET;
							m_EnvironmentSelectionFlags |= CommandCodes.M_ENV_VIEW;
							break;
						}
						default: {
							parseErrorMsg = "Unrecognized environment command";
							return(false);
						}
						}
					}
					break;
				}

				case 'c':
				case 'C':
					m_isToolMustFlag = true;
					m_OperationFlags |= CommandCodes.BLANK_CHECK_DEVICE;
					break;
				case 'd':
				case 'D': {
					m_isToolMustFlag = true;
					m_OperationFlags |= CommandCodes.DOWNLOAD_FIRMWARE;
					manualFirmwarePath = strChr;
					break;
				}
				case 'I':
				case 'i':
					m_isToolMustFlag = true;
					m_OperationFlags |= CommandCodes.DEVICE_ID_READ;
					break;
				

				case 'J':
				case 'j': {
					m_OperationFlags |= CommandCodes.HIGH_VOLTAGE_MCLR;
					break;
				}

				case 'K':
				case 'k': {

					// Bare -K displays the checksum. Otherwise the text must start with "BC" in
					// any case, and anything after it is ignored.
					if (strChr.length() == 0) {
						m_OperationFlags |= CommandCodes.DISPLAY_CHECKSUM;
					} else if (strChr.length() < 2) {
						parseErrorMsg = sharedData.getStringFromBundle("IPECMD.INV_INPUT");
						return(false);
					} else if (!strChr.substring(0, 2).toUpperCase().equals("BC")) {
						parseErrorMsg = sharedData.getStringFromBundle("IPECMD.INV_INPUT");
						return(false);
					} else {
						m_ChecksumSupport |= CommandCodes.BUFFER_CHECKSUM;
						m_isToolMustFlag = true;
					}
					break;
				}

				case 'L':
				case 'l': {
					m_OperationFlags |= CommandCodes.LOW_VOLTAGE_PROGRAM;
					break;
				}
			
			case 'm':
			case 'M': {
				m_isToolMustFlag = true;
				m_OperationFlags |= CommandCodes.PROGRAM_DEVICE;
				// Bare -M programs with no region bits set. An unrecognised region letter is
				// ignored without error.
				if (strChr.length() != 0) {
					if (strChr.length() <= 0) {
						parseErrorMsg = sharedData.getStringFromBundle("IPECMD.INV_INPUT");
						return(false);
					}
					char MChar = strChr.charAt(0);
					switch (MChar) {
					case 'p':
					case 'P': {
						// Rejected if -ON already selected the program region. -MP<start>-<end>
						// replaces that combination.
						if (isUserSelectedMemoryRegionFlagSet(CommandCodes.M_PROGRAM_REGION)) {
							parseErrorMsg = "-ON<range> and -MP are redundant, instead use -MP<range>.";
							return(false);
						}
						m_MemorySelectionFlags |= CommandCodes.M_PROGRAM_REGION;
						// For "P100-1FF", substring(1) gives "100-1FF", which splits into
						// {"100","1FF"}. Any other part count keeps the whole program region and
						// adds no range. The two strings are stored as typed, unlike the
						// hex-checked -G ranges.
						String[] splittedRange = strChr.substring(1).split("-");
						if (splittedRange.length == 2) {
							m_OperationFlags |= CommandCodes.PROGRAM_MEMORY_RANGE;
							m_PgmMemSpecificRangeStartAddress = splittedRange[0];
							m_PgmMemSpecificRangeEndAddress = splittedRange[1];
						}
						break;
					}
					case 'i':
					case 'I': {
						m_MemorySelectionFlags |= CommandCodes.M_ID_REGION;
						break;
					}
					case 'c':
					case 'C': {
						m_MemorySelectionFlags |= CommandCodes.M_CFG_REGION;
						break;
					}
					case 'e':
					case 'E': {
						m_MemorySelectionFlags |= CommandCodes.M_EEDATA_REGION;
						break;
					}
					case 'b':
					case 'B': {
						m_MemorySelectionFlags |= CommandCodes.M_BOOTFLASH_REGION;
						break;
					}
					case 'a':
					case 'A': {
						m_MemorySelectionFlags |= CommandCodes.M_AUXILIARY_REGION;
						break;
					}
					}
				}
				break;
			}

			case 'E':
			case 'e': {
				// isPM5orPACommand is not set by this parser. Only when it is already true and the
				// tool is PM5 or PM5PA does -E carry an environment name; in every other case -E
				// means erase.
				if (isPM5orPACommand
						&& (activeToolSelection.equalsIgnoreCase("PM5PA") || activeToolSelection.equalsIgnoreCase("PM5"))) {
					String envStr = "";
					if (!strChr.isEmpty()) {
						envStr = strChr.trim();
						pm5orPaEnvironment = envStr;
					} else {
						parseErrorMsg = sharedData.getStringFromBundle("IPECMD.ENV_MISSING");
						sharedData.quitAndSendErrorCode(parseErrorMsg, CommandCodes.INVALID_CMDLINE_ARG);
						return false;
					}
				}
				else {
					m_isToolMustFlag = true;
					m_OperationFlags |= CommandCodes.ERASE_FLASH;
				}
				break;
			}
			case 'F':
			case 'f': {
				m_OperationFlags |= CommandCodes.TRANSFER_HEX_FILE;
				if (strChr.length() <= 0) {
					parseErrorMsg = sharedData.getStringFromBundle("IPECMD.NO_HEXFILE");
					return (false);
				}
				// Only a ".hex" extension is accepted, in any case. A path that getExtention
				// cannot split (null) is also rejected.
				String ext = sharedData.getExtention(strChr);
				if (ext != null) {
					if (ext.compareToIgnoreCase("hex") != 0) {
						parseErrorMsg = sharedData.getStringFromBundle("IPECMD.NO_HEXFILE");
						return (false);
					} else {
						m_HexFilePath = strChr;
					}
				} else {
					parseErrorMsg = sharedData.getStringFromBundle("IPECMD.NO_HEXFILE");
					return (false);
				}
				break;
			}

			case 'Y':
			case 'y':
				m_isToolMustFlag = true;
				m_OperationFlags |= CommandCodes.VERIFY_DEVICE;
				if (strChr.length() != 0) {
					if (strChr.length() <= 0) {
						parseErrorMsg = sharedData.getStringFromBundle("IPECMD.INV_INPUT");
						return(false);
					}
					char YChar = strChr.charAt(0);
					switch (YChar) {
					case 'p':
					case 'P': {
						m_VerifyMemorySelectionFlags |= CommandCodes.M_PROGRAM_REGION;
						// -YP writes the same range fields as -MP, so whichever of the two comes
						// later sets the range used.
						String[] splittedRange = strChr.substring(1).split("-");
						if (splittedRange.length == 2) {
							m_OperationFlags |= CommandCodes.PROGRAM_MEMORY_RANGE;
							m_PgmMemSpecificRangeStartAddress = splittedRange[0];
							m_PgmMemSpecificRangeEndAddress = splittedRange[1];
						}
						break;
					}
					case 'i':
					case 'I': {
						m_VerifyMemorySelectionFlags |= CommandCodes.M_ID_REGION;
						break;
					}
					case 'c':
					case 'C': {
						m_VerifyMemorySelectionFlags |= CommandCodes.M_CFG_REGION;
						break;
					}
					case 'e':
					case 'E': {
						m_VerifyMemorySelectionFlags |= CommandCodes.M_EEDATA_REGION;
						break;
					}
					case 'b':
					case 'B': {
						m_VerifyMemorySelectionFlags |= CommandCodes.M_BOOTFLASH_REGION;
						break;
					}
					case 'a':
					case 'A': {
						m_VerifyMemorySelectionFlags |= CommandCodes.M_AUXILIARY_REGION;
						break;
					}
					}
				}
				break;

			case 'Z':
			case 'z': {
				m_OperationFlags |= CommandCodes.PRESERVE_EPROM_PROG;
				m_PreserveEEPROMAddrRange = strChr;
				break;
			}

			case 'g':
			case 'G': {
				m_isToolMustFlag = true;
				if (strChr.length() == 0) {
					m_OperationFlags |= CommandCodes.READ_TARGET;
				} else {
					if (strChr.length() <= 0) {
						parseErrorMsg = sharedData.getStringFromBundle("IPECMD.INV_MEMRANGE_ENTER");
						return(false);
					}
					char GChar = strChr.charAt(0);
					String[] memRange;
					switch (GChar) {
					case 'p':
					case 'P': {
						if (isReadMemoryRegionFlagSet(CommandCodes.M_PROGRAM_REGION)) {
							parseErrorMsg = "-ON<range> and -GP are redundant, instead use -GP<range>.";
							return(false);
						}
						if (strChr.charAt(0) == 'f' || strChr.charAt(0) == 'F') {
							parseErrorMsg = sharedData.getStringFromBundle("IPECMD.ILLEGAL_COMMAND");
							break;
						}
						// -GP<start>-<end>, e.g. -GP0-1FF. hexToDecimal returns -1 for text it
						// cannot read, and either end being -1 rejects the switch. Without exactly
						// two parts, setDefaultValue is set and the whole region is read.
						memRange = strChr.substring(1).split("-");

						if (memRange.length == 2) {
							m_PgmMemRangeStartAddress = sharedData.hexToDecimal(memRange[0]);
							m_PgmMemRangeEndAddress = sharedData.hexToDecimal(memRange[1]);
							if ((m_PgmMemRangeStartAddress != -1) && (m_PgmMemRangeEndAddress != -1)) {
								m_ReadMemorySelectionFlags |= CommandCodes.M_PROGRAM_REGION;
								displayProgMemRange = true;
							} else {
								parseErrorMsg = sharedData.getStringFromBundle("IPECMD.INV_MEMRANGE_ENTER");
								return(false);
							}
						} else {
							// setDefaultValue is one flag shared by the P, E, B and A reads. One
							// region read without a range sets it for every region read on the
							// same line.
							setDefaultValue = true;
							m_ReadMemorySelectionFlags |= CommandCodes.M_PROGRAM_REGION;
							displayProgMemRange = true;
						}
						break;
					}
					case 'i':
					case 'I': {
						m_ReadMemorySelectionFlags |= CommandCodes.M_ID_REGION;
						break;
					}
					case 'c':
					case 'C': {
						m_ReadMemorySelectionFlags |= CommandCodes.M_CFG_REGION;
						 // Reading configuration also sets READ_PARTITION_CONFIG; the other
						 // regions only touch the read selection mask.
						 m_OperationFlags |= CommandCodes.READ_PARTITION_CONFIG;
						break;
					}
					case 'D':
					case 'd': {
						m_ReadMemorySelectionFlags |= CommandCodes.M_DIA;
						break;
					}

					case 'e':
					case 'E': {
						memRange = strChr.substring(1).split("-");

						if (memRange.length == 2) {
							m_EEMemRangeStartAddress = sharedData.hexToDecimal(memRange[0]);
							m_EEMemRangeEndAddress = sharedData.hexToDecimal(memRange[1]);
							if ((m_EEMemRangeStartAddress != -1) && (m_EEMemRangeEndAddress != -1)) {
								m_ReadMemorySelectionFlags |= CommandCodes.M_EEDATA_REGION;
							} else {
								parseErrorMsg = sharedData.getStringFromBundle("IPECMD.INV_MEMRANGE_ENTER");
								return(false);
							}
						} else {
							setDefaultValue = true;
							m_ReadMemorySelectionFlags |= CommandCodes.M_EEDATA_REGION;
						}
						break;
					}

					case 'b':
					case 'B': {
						memRange = strChr.substring(1).split("-");

						if (memRange.length == 2) {
							m_bootMemRangeStartAddress = sharedData.hexToDecimal(memRange[0]);
							m_bootMemRangeEndAddress = sharedData.hexToDecimal(memRange[1]);
							if ((m_bootMemRangeStartAddress != -1) && (m_bootMemRangeEndAddress != -1)) {
								m_ReadMemorySelectionFlags |= CommandCodes.M_BOOTFLASH_REGION;
							} else {
								parseErrorMsg = sharedData.getStringFromBundle("IPECMD.INV_MEMRANGE_ENTER");
								return(false);
							}
						} else {
							setDefaultValue = true;
							m_ReadMemorySelectionFlags |= CommandCodes.M_BOOTFLASH_REGION;
						}
						break;
					}
					case 'a':
					case 'A': {
						memRange = strChr.substring(1).split("-");

						if (memRange.length == 2) {
							m_AuxMemRangeStartAddress = sharedData.hexToDecimal(memRange[0]);
							m_AuxMemRangeEndAddress = sharedData.hexToDecimal(memRange[1]);
							if ((m_AuxMemRangeStartAddress != -1) && (m_AuxMemRangeEndAddress != -1)) {
								m_ReadMemorySelectionFlags |= CommandCodes.M_AUXILIARY_REGION;
							} else {
								parseErrorMsg = sharedData.getStringFromBundle("IPECMD.INV_MEMRANGE_ENTER");
								return(false);
							}
						} else {
							setDefaultValue = true;
							m_ReadMemorySelectionFlags |= CommandCodes.M_AUXILIARY_REGION;
						}
						break;
					}

					case 'f':
					case 'F': {
						m_OperationFlags |= CommandCodes.READ_INTO_HEX;
						// The output path is whatever follows "F"; an empty path is not rejected
						// here.
						m_ReadHexFilePath = strChr.substring(1);
						break;
					}
					}
				}
				break;
			}

			case 'H':
			case 'h':
				m_isToolMustFlag = true;
				if (activeToolSelection.equalsIgnoreCase("PM3")) {
					m_OperationFlags |= CommandCodes.DISPLAY_PM3_CHECKSUM;
				} else if (activeToolSelection.equalsIgnoreCase("RICE") || activeToolSelection.equalsIgnoreCase("PK3")
						|| activeToolSelection.equalsIgnoreCase("ICD3") || activeToolSelection.equalsIgnoreCase("ICD4")
						|| activeToolSelection.equalsIgnoreCase("ICD5") || activeToolSelection.equalsIgnoreCase("ICE4")
						|| activeToolSelection.equalsIgnoreCase("PK4") || activeToolSelection.equalsIgnoreCase("PK5")
						|| activeToolSelection.equalsIgnoreCase("AICE") || activeToolSelection.equalsIgnoreCase("SNAP")
						|| activeToolSelection.equalsIgnoreCase("PKBASIC")) {
					parseErrorMsg = sharedData.getStringFromBundle("IPECMD.ILLEGAL_COMMAND") + " " + ch;
					return(false);
				}
				break;

			case 'N':
			case 'n':
				if (activeToolSelection.equalsIgnoreCase("PM3")) {
					m_OperationFlags |= CommandCodes.VDD_MIN;
					if (strChr.length() < 0) {
						parseErrorMsg = sharedData.getStringFromBundle("IPECMD.INV_VOLTAGE");
						return(false);
					}
					if (!sharedData.isDouble(strChr)) {
						parseErrorMsg = sharedData.getStringFromBundle("IPECMD.INV_VOLTAGE");
						return(false);
					}
					m_vddMinVoltage = strChr;
				} else if (activeToolSelection.equalsIgnoreCase("RICE") || activeToolSelection.equalsIgnoreCase("PK3")
						|| activeToolSelection.equalsIgnoreCase("ICD3") || activeToolSelection.equalsIgnoreCase("ICD4")
						|| activeToolSelection.equalsIgnoreCase("ICD5") || activeToolSelection.equalsIgnoreCase("ICE4")
						|| activeToolSelection.equalsIgnoreCase("PK4") || activeToolSelection.equalsIgnoreCase("PK5")
						|| activeToolSelection.equalsIgnoreCase("AICE") || activeToolSelection.equalsIgnoreCase("SNAP")
						|| activeToolSelection.equalsIgnoreCase("PKBASIC")) {
					parseErrorMsg = sharedData.getStringFromBundle("IPECMD.ILLEGAL_COMMAND") + " " + ch;
					return(false);
				}
				break;

			case 'O':
			case 'o': {
				// A bare "-O" is ignored. Every -O sub-switch below sets m_isToolMustFlag,
				// including ones that only store file names.
				if (strChr.length() <= 0) {
					break;
				}
				char OChar = strChr.charAt(0);
				int strChrOLen = strChr.length();
				char OChar1 = 32;
				if (strChrOLen > 2){
					 OChar1 = strChr.charAt(1);
				}				
				m_isToolMustFlag = true;
				switch (OChar) {
				case 'b':
				case 'B': {
					m_OperationFlags |= CommandCodes.BATCH_PROCESSING;
					break;
				}
				case 'd':
				case 'D': {
					if (activeToolSelection.equalsIgnoreCase("PK3")
							|| activeToolSelection.equalsIgnoreCase("ICD3")
							|| activeToolSelection.equalsIgnoreCase("ICD4")
							|| activeToolSelection.equalsIgnoreCase("ICD5")
							|| activeToolSelection.equalsIgnoreCase("PK4")
							|| activeToolSelection.equalsIgnoreCase("PK5")
							|| activeToolSelection.equalsIgnoreCase("SNAP")
							|| activeToolSelection.equalsIgnoreCase("ICE4")
							|| activeToolSelection.equalsIgnoreCase("PKBASIC")) {
						m_OperationFlags |= CommandCodes.VDD_FIRST;
					} else if (activeToolSelection.equalsIgnoreCase("RICE")
							|| activeToolSelection.equalsIgnoreCase("PM3") || activeToolSelection.equalsIgnoreCase("AICE")) {
						parseErrorMsg = sharedData.getStringFromBundle("IPECMD.ILLEGAL_COMMAND") + " " + ch + OChar;
						return(false);
					}
					break;
				}
				case 'Q':
				case 'q': {
					// -OQ applies only when a server socket is present (the boost instance). The
					// notify lock and the process-ID entry are released before the socket closes,
					// and on success the JVM exits with ALL_SUCCESS without returning.
					if (serverSocket != null) {
						try {
							sharedData.getNotifyLock(sharedData.getPortNumber());
							sharedData.deleteProcessID(serverSocket.getLocalPort());
							sharedData.IPEPrint("IPEBoost instance closed at port number:" + sharedData.getPortNumber());
							serverSocket.getOutputStream().close();
							serverSocket.close();
							System.exit(CommandCodes.ALL_SUCCESS);
						} catch (IOException e) {
							sharedData.quitAndSendErrorCode("IOException: Something went wrong.", CommandCodes.OPFAILURE);
						}
						break;
					}
					sharedData.quitAndSendErrorCode("This switch is meant only for IPECMDBoost.",
							CommandCodes.INVALID_CMDLINE_ARG);
					return false;
				}
					
				case 'E':
				case 'e': {
					if (strChr.length() == 1) {
						parseErrorMsg = "\n\nEnter Description File Name";
						return(false);
					}
					saveEnv_Desc = strChr.substring(1);
					break;
				}
				case 'M':
				case 'm': {
					if (strChr.length() == 1) {
						parseErrorMsg = "\n\nEnter Miscellaneous File Name";
						return(false);

					}
					saveEnv_MiscFile = strChr.substring(1);
					break;
				}
				// -ON takes its range with a comma, not a dash (e.g. -ON0,1FF). It must not be
				// combined with -MP or -GP in either order. Here it is rejected if -M or -G
				// already picked the program region; the -MP/-GP cases reject it if -ON came
				// first.
				case 'N':
				case 'n': {
					if(isMemoryRegionFlagSet(CommandCodes.M_PROGRAM_REGION) || isReadMemoryRegionFlagSet(CommandCodes.M_PROGRAM_REGION)){
						// Which message is shown depends on whether -M was seen earlier: with
						// PROGRAM_DEVICE set it points to -MP<range>, otherwise to -GP<range>.
						if(isOperationFlagSet(CommandCodes.PROGRAM_DEVICE)){
							parseErrorMsg = "-ON<range> and -MP are redundant, instead use -MP<range>."; 
							return(false);
						} else {
							parseErrorMsg = "-ON<range> and -GP are redundant, instead use -GP<range>.";
							return(false);
						}
					} else {
						m_MemorySelectionFlags |= CommandCodes.M_PROGRAM_REGION;
						m_OperationFlags |= CommandCodes.PROGRAM_MEMORY_RANGE;
						// The program region is added to the read selection only if -GF was parsed
						// before this switch. Writing -GF after -ON does not do this.
						if (isOperationFlagSet(CommandCodes.READ_INTO_HEX)) {
							m_ReadMemorySelectionFlags |= CommandCodes.M_PROGRAM_REGION;
						}
						if (strChr.length() <= 0) {							
							parseErrorMsg = "Enter Program Memory Range in HEX";
							return(false);
						}
						String pcmdStr = strChr.substring(1);
						String[] PmProgList = pcmdStr.split(",");
						int ProgmemRangeToStringLength = PmProgList.length;
						// Exactly two comma parts are needed. One part is reported as an invalid
						// address, three or more as an invalid range. The flags above are already
						// set by then, but parsing stops anyway.
						if (ProgmemRangeToStringLength > 1) {
							if (ProgmemRangeToStringLength == 2) {
								m_PgmMemSpecificRangeStartAddress = PmProgList[0];
								m_PgmMemSpecificRangeEndAddress = PmProgList[1];
							} else {
								parseErrorMsg = sharedData.getStringFromBundle("IPECMD.INV_MEMRANGE_ENTER");
								return false;
							}
						} else {
							parseErrorMsg = sharedData.getStringFromBundle("IPECMD.INVALID_ADDRESS");
							return false;
						}
					}
					break;

				}
				case 'K':
				case 'k': {
					m_OperationFlags |= CommandCodes.JUST_CONNECT;
					break;
				}
				case 'G':
				case 'g': {
					if (activeToolSelection.equalsIgnoreCase("PK3")) {
						if (strChr.length()==1) { 
								parseErrorMsg = sharedData.getStringFromBundle("IPECMD.PROVIDE_PTGIMAGE");
								return (false);
						} 
							m_OperationFlags |= CommandCodes.PTG_SUPPORT;
							ptgImage=strChr.substring(1);						
					}
					else if (activeToolSelection.equalsIgnoreCase("PK4") || activeToolSelection.equalsIgnoreCase("PK5")|| activeToolSelection.equalsIgnoreCase("PM5PA")) {
							// For PK4, PK5 and PM5PA the letter after G picks a PTG action. Any
							// other letter makes the rest of the argument the image name, with
							// only PTG_SUPPORT set. For PK3 the whole remainder is the image.
							if(strChr.length()>1){
								m_OperationFlags |= CommandCodes.PTG_SUPPORT;
								char varChar=strChr.charAt(1);
								if(varChar=='s'||varChar=='m'||varChar=='l'||varChar=='a'||varChar=='d'||varChar=='r'||varChar=='g'||varChar=='S'||varChar=='M'||varChar=='L'||varChar=='A'||varChar=='D'||varChar=='R'||varChar=='G'){
									// handled by the switch below
								} else {
									ptgImage=strChr.substring(1);
								}
								switch (varChar){
								case 's': case 'S':  m_OperationFlags |= CommandCodes.SENDIMAGEPTG;
				                          ptgImage=strChr.substring(2);
										  break;

								case 'm': case 'M':	    m_OperationFlags |= CommandCodes.PROGRAMDEVICEPTG;
                                          ptgImage=strChr.substring(2);
		                                  break;

								case 'l': case 'L':	    m_PTGImage |= CommandCodes.LIST_PTGIMAGES;break;
								case 'a': case 'A':	    m_PTGImageName=strChr.substring(2);
													    m_PTGImage |= CommandCodes.SETACTIVE_PTGIMG;
													    break;
								case 'd': case 'D':	    m_PTGImageName=strChr.substring(2);
													    m_PTGImage |= CommandCodes.DELETE_PTGIMAGE;
													    break;
								case 'r': case 'R':	    m_PTGImageName=strChr.substring(2);
													    m_PTGImage |= CommandCodes.RESET_PTGIMG;
													    break;
								case 'g': case 'G':	    m_PTGImage |= CommandCodes.GETACTIVE_PTGIMG;
													    break;
								case 'p': case 'P':	m_PTGImage |= CommandCodes.PRESS_PTG_GO;break;

								}
						    }
							else{
								parseErrorMsg = sharedData.getStringFromBundle("IPECMD.PROVIDE_PTGIMAGE");
								return (false);
						    }
						}	
					else{					
						parseErrorMsg = sharedData.getStringFromBundle("IPECMD.ILLEGAL_COMMAND") + " " + ch + OChar;
						return false;
					}
					break;
				}
				case 'I':
				case 'i': {
					m_isToolMustFlag = true;
					if(strChr.length() == 1){
					if (activeToolSelection.equalsIgnoreCase("PM3")) {
						m_OperationFlags |= CommandCodes.DEVICE_IDREVISION_READ;
					} else if (activeToolSelection.equalsIgnoreCase("RICE")
							|| activeToolSelection.equalsIgnoreCase("PK3") || activeToolSelection.equalsIgnoreCase("ICD3")
							|| activeToolSelection.equalsIgnoreCase("ICD4") || activeToolSelection.equalsIgnoreCase("ICD5")
							|| activeToolSelection.equalsIgnoreCase("ICE4") || activeToolSelection.equalsIgnoreCase("PK4")
							|| activeToolSelection.equalsIgnoreCase("PK5") || activeToolSelection.equalsIgnoreCase("AICE")
							|| activeToolSelection.equalsIgnoreCase("SNAP") || activeToolSelection.equalsIgnoreCase("PKBASIC")) {
						parseErrorMsg = sharedData.getStringFromBundle("IPECMD.ILLEGAL_COMMAND") + " " + ch;
						return false;
					}
					} else if (strChr.length()>=2) {
						switch (strChr.charAt(1)) {
                             case 'd' : case 'D' : {m_OperationFlags |= CommandCodes.PRESERVE_USER_ID_PROG;
                             break;}    
						}
					}
					break;
				}

				case 'L':
				case 'l': {
					if (activeToolSelection.equalsIgnoreCase("PM3") || activeToolSelection.equalsIgnoreCase("AICE"))
					{
						parseErrorMsg = sharedData.getStringFromBundle("IPECMD.ILLEGAL_COMMAND") + " " + ch + OChar;
						return false;
					}
					else
					m_OperationFlags |= CommandCodes.RELEASE_FROM_RESET;
					break;
				}
					case 'J':
					case 'j':{
						if(!activeToolSelection.equalsIgnoreCase("RICE")) {
							parseErrorMsg = sharedData.getStringFromBundle("IPECMD.TOOL_NO_SUPPORT_FOR_JTAG") + " -" + ch + OChar;				
							return false;
						}  
					// Needs the device from an earlier -P, because m_DeviceString is still empty
					// until then. Only names starting with 32MZ, 32MX or 32WK get JTAG, and only
					// on the RICE tool.
					if(m_DeviceString.startsWith("32MZ") || m_DeviceString.startsWith("32MX") || m_DeviceString.startsWith("32WK")){
						m_OperationFlags |= CommandCodes.JTAG_SUPPORT;
			         }
					else {
						parseErrorMsg = sharedData.getStringFromBundle("IPECMD.NOJTAG_SUPPORT_FOR_DEVICE") + " -" + ch + OChar;	
						return false;
					}
					 break;
					}
					case 'T' : case 't' :{
						m_OperationFlags |= CommandCodes.SWITCH_TO_DUAL_PARTITION;
						break;
					}
					case 'H' : case 'h' :
					{
						// -OH requires a tool already chosen with -TP; otherwise a no-tool message
						// is printed and parsing stops.
						if(!(activeToolSelection.isEmpty())){		 
							m_OperationFlags |= CommandCodes.ERASE_BEFORE_PROGRAM;	
						}
						else{
							sharedData.printScreen("IPECMD.NOTOOLS_CONNECTED");
							return false;
						}
						break;  
					}
					case 'v':
					case 'V': {
						m_OperationFlags |= CommandCodes.VERIFY_DEVICEID_B4_PROGRAM;
						break;
					}
					case 'A':
					case 'a': {
						m_OperationFlags |= CommandCodes.ICD4_PK4_SETTIING;
						// "-OA" alone is rejected. "-OA<x>" with no value (length 2) is accepted
						// and only sets ICD4_PK4_SETTIING. Three or more characters pick the
						// setting letter, and the value that follows is checked by
						// validateAndAssignICD4Settings.
						if (strChrOLen == 1) {
							parseErrorMsg = sharedData.getStringFromBundle("IPECMD.NOTVALID");
							return(false);
						} else if (strChrOLen > 2) {
							char AChar = strChr.charAt(1);
							String PVal = strChr.substring(2);

							switch (AChar) {
							case 'a':
							case 'A': {
								m_ICD4_or_PK4_Setting |= CommandCodes.ICD4_PK4_PGCV;
								if (!validateAndAssignICD4Settings(CommandCodes.ICD4_PK4_PGCV, PVal))
									return(false);
								break;
							}
							case 'b':
							case 'B': {
								m_ICD4_or_PK4_Setting |= CommandCodes.ICD4_PK4_PGDV;
								if (!validateAndAssignICD4Settings(CommandCodes.ICD4_PK4_PGDV, PVal))
									return(false);
								break;
							}
							case 'c':
							case 'C': {
								m_ICD4_or_PK4_Setting |= CommandCodes.ICD4_PK4_PGC;
								if (!validateAndAssignICD4Settings(CommandCodes.ICD4_PK4_PGC, PVal))
									return(false);
								break;
							}
							case 'd':
							case 'D': {
								m_ICD4_or_PK4_Setting |= CommandCodes.ICD4_PK4_PGD;
								if (!validateAndAssignICD4Settings(CommandCodes.ICD4_PK4_PGD, PVal))
									return(false);
								break;
							}
							case 'l':
							case 'L': {
								m_ICD4_or_PK4_Setting |= CommandCodes.ICD4_PK4_LED;
								if (!validateAndAssignICD4Settings(CommandCodes.ICD4_PK4_LED, PVal))
									return(false);
								break;
							}
							case 's':
							case 'S': {
								m_ICD4_or_PK4_Setting |= CommandCodes.ICD4_PK4_SPEED;
								if (!validateAndAssignICD4Settings(CommandCodes.ICD4_PK4_SPEED, PVal))
									return(false);
								break;
							}
							default: {
								parseErrorMsg = sharedData.getStringFromBundle("IPECMD.INV_INPUT");
								return(false);
							}
							} // switch AChar

						}
					}
						break;

					case 'P':
					case 'p': {
						String addrRange = strChr.substring(1);
						String[] splittedRange = addrRange.split("-");
						if (splittedRange.length == 2) {
							m_PreservePgmStartAddress = splittedRange[0];
							m_PreservePgmEndAddress = splittedRange[1];
							m_PreservePgmAddrRange = addrRange;
							m_OperationFlags |= CommandCodes.PRESERVE_PROG_MEMORY;
						} else {
							parseErrorMsg = sharedData.getStringFromBundle("IPECMD.INV_MEMRANGE_ENTER");
							return(false);
						}
						break;

					}

					case 'R':
					case 'r': {
						m_OperationFlags |= CommandCodes.COMMUNICATION_SUPPORT;
						if (strChrOLen == 1) {
							parseErrorMsg = sharedData.getStringFromBundle("IPECMD.NOTVALID");
							return(false);
						} else if (strChrOLen >= 2) {
							char RChar = strChr.charAt(1);
							// RVal is empty for a bare "-OR<x>". The K and E sub-switches treat
							// empty as "keep the default key or type". For S the speed string is
							// taken as typed and then validated.
							String RVal = strChr.substring(2);
							switch (RChar) {
							case 'a':
							case 'A': {
								m_OperationFlags |= CommandCodes.DEVICE_ACTIONS;
								m_DeviceActions = strChr.substring(2);
								break;
							}

							case 'h':
							case 'H': {
								m_AVR_HighVoltageActivation |= CommandCodes.AT_SimpleHV;
								m_AVRHighVoltageActivationValue = "simplepulse";
								break;
							}

							case 'i':
							case 'I': {
								m_AVRSAMSupport |= CommandCodes.AT_INTERFACE;
								if (!validateAndAssignInterfaceSettings(CommandCodes.AT_INTERFACE, RVal)) {
									parseErrorMsg = sharedData.getStringFromBundle("IPECMD.INVALID_INTERFACE");
									return(false);
								}

								break;
							}
							case 'j':
							case 'J': {
								m_JTAGComnSupport |= CommandCodes.JTAG_INTERFACE;
								if (!validateAndAssignInterfaceSettings(CommandCodes.JTAG_INTERFACE, RVal)) {
									parseErrorMsg = sharedData.getStringFromBundle("IPECMD.INVALID_INTERFACE");
									return(false);
								}

								break;
							}
							case 'k':
							case 'K': {
								m_ChipEraseSupport |= CommandCodes.CHIPERASE_KEY;
								if (RVal.isEmpty()) {
									sharedData.IPEPrint("Default Chip Erase Key is being set");
								} else {
									m_ChipEraseDefaultKey = RVal;
								}
								break;
							}
							case 'n':
							case 'N': {
								m_AVR_HighVoltageActivation |= CommandCodes.AT_NOHV;
								m_AVRHighVoltageActivationValue = "nohv";
								break;
							}
							case 'R':
							case 'r': {
								// Reset before and after programming is allowed only with J32
								// selected; any other tool ends the run through
								// quitAndSendErrorCode.
								if (!activeToolSelection.equalsIgnoreCase("J32")) {
									sharedData.quitAndSendErrorCode("Tool not supported", CommandCodes.OPFAILURE);
									return false;
                                }
								m_OperationFlags |= CommandCodes.RESET_BEFORE_AFTER_PROGRAM;
								break;
							}
							case 's':
							case 'S': {
								m_CommSpeedValue = strChr.substring(2);
								m_AVRSAMSupport |= CommandCodes.AT_SPEED;
								if (!validateAndAssignInterfaceSettings(CommandCodes.AT_SPEED, m_CommSpeedValue))
									return(false);
								break;
							}
							case 'u':
							case 'U': {
								m_AVR_HighVoltageActivation |= CommandCodes.AT_UserPowerToggle;
								m_AVRHighVoltageActivationValue = "userpowertoggle";
								break;
							}
							case 'e':
							case 'E': {
								m_ChipEraseSupport |= CommandCodes.CHIPERASE_TYPE;
								if (RVal.isEmpty()) {
									RVal = m_ChipEraseType;
									sharedData.IPEPrint("Default Chip Erase Type is selected");
								}
								if (!validateChipEraseSettings(RVal)) {
									parseErrorMsg = sharedData.getStringFromBundle("IPECMD.INVALID_CHIPERASETYPE");
									return(false);
								}
								break;
							}

							default: {
								parseErrorMsg = sharedData.getStringFromBundle("IPECMD.INV_INPUT");
								return(false);
							}

							}

						}
					}
						break;
					
					case 'S':
					case 's': {
						m_OperationFlags |= CommandCodes.SPECIAL_SETTING;
						
						if (strChrOLen == 1) {
							parseErrorMsg = sharedData.getStringFromBundle("IPECMD.NOTVALID");
							return(false);
						} else if (strChrOLen >= 2) {
							char SChar = strChr.charAt(1);
							switch (SChar) {
							case 'c':
							case 'C': {
								m_SPLSettingSupport |= CommandCodes.SPL_CP_OFF_CSM;
								break;
							}
							case 'l':
							case 'L': {
								m_SPLSettingSupport |= CommandCodes.SPL_LOGFILE;
								int strChrLen = strChr.length();
								// -OSL needs a level character and at least one path character,
								// e.g. -OSL3log.txt gives level '3' and path "log.txt". The level
								// is validated before the path.
								if (strChrLen > 3) {
									m_LogLevel = strChr.charAt(2);
									if (!validateLogLevel(m_LogLevel)) {
										parseErrorMsg = sharedData.getStringFromBundle("IPECMD.INVALID_LOGLEVEL");
										return(false);
									}

									m_LogFilePath = strChr.substring(3);
									if (!validateLogPath(m_LogFilePath)) {
										parseErrorMsg = sharedData.getStringFromBundle("IPECMD.INVALID_LOGPATH");
										return(false);
									}
								} else if (strChrLen <= 3) {
									parseErrorMsg = sharedData.getStringFromBundle("IPECMD.INVALID_LOGFILE");
									return(false);
								}

								break;
							}
							case 'f':
							case 'F': {
								m_SPLSettingSupport |= CommandCodes.SPL_OTP_FUSE_CONFIG;
								break;
							}
							case 'o':
							case 'O': {
								m_SPLSettingSupport |= CommandCodes.SPL_MEM_USER_OTP;
								break;
							}

							case 'b' : case 'B' : {
								// Bluetooth disable applies only to a PK5 selected earlier with
								// -TP.
								if(!activeToolSelection.equalsIgnoreCase("pk5")){
								    sharedData.printScreen("IPECMD.TOOL_PK5_BLE_DISABLE");
								    return(false);
								}
								m_SPLSettingSupport |= CommandCodes.PK5_DISBLE_BT;
								break;
							}
							
							default: {
								parseErrorMsg = sharedData.getStringFromBundle("IPECMD.INV_INPUT");
								return(false);
							}

							}

						}
					}
						break;

					case 'U':
					case 'u': {
						if (strChr.length() <= 0) {
							parseErrorMsg = "\n\nPlease enter calibration data";
							return(false);
						}
						String calibData = strChr.substring(1);
						// The calibration value follows "U" in hex. -1 from hexToDecimal marks
						// input it could not convert.
						calibration_data = sharedData.hexToDecimal(calibData);
						if (calibration_data == -1) {
							parseErrorMsg = sharedData.getStringFromBundle("IPECMD.INVALID_CALIB");
							return(false);
						}
						m_OperationFlags |= CommandCodes.CALIBRATION_MEMORY;
						break;

					}

					case 'C':
					case 'c': {
						m_OperationFlags |= CommandCodes.MEMORY_REGIONS;
						if (strChr.length() == 1) {
							parseErrorMsg = sharedData.getStringFromBundle("IPECMD.NOTVALID");
							return(false);
						} else {
							// Exactly one region letter is allowed, as in -OCP. Extra characters
							// are rejected rather than ignored.
							if (strChr.length() != 2) {
								parseErrorMsg = sharedData.getStringFromBundle("IPECMD.INV_INPUT");
								return(false);
							}
							char CChar = strChr.charAt(1);

							switch (CChar) {
							case 'P':
							case 'p': {
								m_MemorySelection |= CommandCodes.M_PROGRAM_REGION;

								break;
							}

							case 'C':
							case 'c': {
								m_MemorySelection |= CommandCodes.M_CFG_REGION;
								break;
							}
							case 'E':
							case 'e': {
								m_MemorySelection |= CommandCodes.M_EEDATA_REGION;
								break;
							}
							case 'I':
							case 'i': {
								m_MemorySelection |= CommandCodes.M_ID_REGION;
								break;
							}
							default: {
								parseErrorMsg = sharedData.getStringFromBundle("IPECMD.INV_INPUT");
								return(false);
							}

							}

						}

						break;
					} 

					case 'W':
					case 'w': {
						if (strChr.length() >= 2) {
							char WChar = strChr.charAt(1);
							// formatDeviceName runs for any -OW sub-letter before it is checked,
							// including unknown ones.
							formatDeviceName();

							switch (WChar) {
							case 'd': case 'D': {
								packInfo = strChr.substring(2);
								m_OperationFlags |= CommandCodes.DFP_VERSION_SWITCH;
								// A bare -OWD lists the available DFP versions and then ends
								// parsing with false. The OP_MISC code marks this as a listing,
								// not a parse error.
								if (packInfo.isEmpty()) {
									listDFPVersion();
									sharedData.setLastErrorCode(CommandCodes.OP_MISC);
									return false;

								} else {
									if (!checkForValidDFP(packInfo)) {
										sharedData.quitAndSendErrorCode("Invalid DFP. Provide Pack Name,Version and Vendor separated by commas and use -OWD to list DFP version e.g. -OWD\"PIC12-16F1xxx_DFP,1.2.63,Microchip\".",
												CommandCodes.INVALID_CMDLINE_ARG);
										return false;
									}
								}
								break;

							}

								case 'T':
								case 't':
									// -OWT does nothing unless a tool was selected by an earlier
									// -TP or -TS. With a selected tool outside the list it is
									// rejected. A bare -OWT lists versions and stops parsing with
									// OP_MISC, just as -OWD does.
									if(activeToolSelected){
										if(activeToolSelection.equalsIgnoreCase("ICD4")||activeToolSelection.equalsIgnoreCase("PM5PA")||activeToolSelection.equalsIgnoreCase("ICD5")|| 
										activeToolSelection.equalsIgnoreCase("ICE4")|| activeToolSelection.equalsIgnoreCase("PK4")||activeToolSelection.equalsIgnoreCase("PK5")||
										activeToolSelection.equalsIgnoreCase("PKOB4")||activeToolSelection.equalsIgnoreCase("SNAP")||activeToolSelection.equalsIgnoreCase("AICE")||activeToolSelection.equalsIgnoreCase("EDBG")||activeToolSelection.equalsIgnoreCase("MEDBG")||activeToolSelection.equalsIgnoreCase("NEDBG")||
										activeToolSelection.equalsIgnoreCase("PKBASIC")||activeToolSelection.equalsIgnoreCase("J32")){
										toolPackVersion = strChr.substring(2);
										m_OperationFlags |= CommandCodes.TOOL_PACK_VERSION_SWITCH;
										if (toolPackVersion.isEmpty()) {
										listToolPackVersion();
										sharedData.setLastErrorCode(CommandCodes.OP_MISC);
										return false;
										} 
										else{
										if (!checkForValidToolPack(toolPackVersion)) {
											sharedData.quitAndSendErrorCode("Invalid Tool Pack Version, use -OWT to list tool pack version e.g. -OWT1.x.xxx.",
												CommandCodes.INVALID_CMDLINE_ARG);
											return false;
										} 
									} 
							}
									else { 
										parseErrorMsg = sharedData.getStringFromBundle("IPECMD.TOOLPACK_SUPPORT");


										return(false);
									}
								}
								break;

							default: {
								parseErrorMsg = sharedData.getStringFromBundle("IPECMD.INV_INPUT");
								return(false);
							}

							}

						}

						break;
					}

					case 'Z':
					case 'z': {
						m_OperationFlags |= CommandCodes.CRC32_CHECKSUM;
						break;
					}

					case 'X':
					case 'x': 
						if (m_OperationFlags > 0 && m_ChecksumSupport > 0) {
							m_ChecksumSupport |= CommandCodes.LEGACY_CHECKSUM;
							break;
						} else {
							m_ChecksumSupport |= CommandCodes.LEGACY_CHECKSUM;;
							break;
						}

					default: {

						break;
					}

					}// switch char
				break;
			}

			case 'p':
			case 'P': {
				// Part names are upper-cased unless they start with "AT" in any case. For example
				// "16f1829" becomes "16F1829", while "ATtiny817" keeps its case. An empty name is
				// rejected.
				if (strChr.length() < 2 || strChr.substring(0, 2).compareToIgnoreCase("AT") != 0) {
					strChr = strChr.toUpperCase();
				}

				if (strChr.length() <= 0) {
					parseErrorMsg = "\n\nEnter Part name";
					return(false);
				}
				m_DeviceString = strChr;
				break;
			}
			case 'q':
			case 'Q': {
				if (activeToolSelection.equalsIgnoreCase("PM3")) {
					sharedData.setQuitMode(true);
				} else if (activeToolSelection.equalsIgnoreCase("RICE") || activeToolSelection.equalsIgnoreCase("PK3")
						|| activeToolSelection.equalsIgnoreCase("ICD3") || activeToolSelection.equalsIgnoreCase("ICD4")
						|| activeToolSelection.equalsIgnoreCase("ICD5") || activeToolSelection.equalsIgnoreCase("ICE4")
						|| activeToolSelection.equalsIgnoreCase("PK4") || activeToolSelection.equalsIgnoreCase("PK5")
						|| activeToolSelection.equalsIgnoreCase("AICE") || activeToolSelection.equalsIgnoreCase("SNAP")
						|| activeToolSelection.equalsIgnoreCase("PKBASIC")) {
					parseErrorMsg = sharedData.getStringFromBundle("IPECMD.ILLEGAL_COMMAND") + " " + ch;
					return(false);
				}

				break;
			}
			case 'R':
			case 'r': {
				if (activeToolSelection.equalsIgnoreCase("PM3")) {
					m_OperationFlags |= CommandCodes.SAFE_MODE;
					// Only the exact words ON and OFF are accepted, in any case.
					if (strChr.equalsIgnoreCase("ON")) {
						m_SafeMode = true;
					} else if (strChr.equalsIgnoreCase("OFF")) {
						m_SafeMode = false;
					} else {
						parseErrorMsg = sharedData.getStringFromBundle("IPECMD.VALID_SAFEMODE");
						return(false);
					}
				} else if (activeToolSelection.equalsIgnoreCase("RICE") || activeToolSelection.equalsIgnoreCase("PK3")
						|| activeToolSelection.equalsIgnoreCase("ICD3") || activeToolSelection.equalsIgnoreCase("ICD4")
						|| activeToolSelection.equalsIgnoreCase("ICD5") || activeToolSelection.equalsIgnoreCase("ICE4")
						|| activeToolSelection.equalsIgnoreCase("PK4") || activeToolSelection.equalsIgnoreCase("PK5")
						|| activeToolSelection.equalsIgnoreCase("SNAP") || activeToolSelection.equalsIgnoreCase("PKBASIC")) {
					parseErrorMsg = sharedData.getStringFromBundle("IPECMD.ILLEGAL_COMMAND") + " " + ch;
				}
				break;
			}
			case 's':
			case 'S': {
				m_OperationFlags |= CommandCodes.SQTP_SELECTED;
				m_SQTPNumFilePath = strChr;
				break;
			}
			case 't':
			case 'T': {
				// "-T" alone asks for the tool list. -TP<name> must pass validateToolName. -TS
				// needs a non-empty serial. Any other letter still marks a tool as required.
				if (strChr.length() == 0) {
					displayToolList = true;
				} else if (strChr.length() > 0) {
					char TChar = strChr.charAt(0);
					m_isToolMustFlag = true;
					switch (TChar) {
					case 'p':
					case 'P': {
						String progName = strChr.substring(1);
						if (validateToolName(progName)) {
							// This value drives every tool-specific check in later switches, so
							// tool-dependent switches placed before -TP see an empty selection.
							activeToolSelection = progName;
							activeToolSelected = true;
						} else {
							activeToolSelected = false;
							parseErrorMsg = sharedData.getStringFromBundle("IPECMD.INV_PROG_NAME");
							return false;
						}

						break;
					}

					case 's':
					case 'S': {
						m_SnoSelected = true;
						String sno = strChr.substring(1);
						if (sno.length() <= 0) {
							activeToolSerialNo = "";
							activeToolSelected = false;
							parseErrorMsg = sharedData.getStringFromBundle("IPECMD.NO_SNO_EXIST");
							return false;
						}
						activeToolSerialNo = sno;
						activeToolSelected = true;

						break;
					}

					}

				}

				break;
			}
			case 'u':
            case 'U': {
                // Matching is case-sensitive and exact, so only the listed spellings work (for
                // example "la" or "LA", not "La"). Unmatched text is ignored without error.
                switch (strChr) {
                    case "la":
                    case "LA":
					isLaCmdActive = true;
					break;
                    case "le":
                    case "LE":
					isLeCmdActive = true;
					break;
                    case "sae":
                    case "SAE":
					isSaeCmdActive = true;
					break;
                    case "gae":
                    case "GAE":
					isGaeCmdActive = true;
					break;
					case "te":
					case "TE":
					isTeCmdActive = true;
					break;
                    case "de":
                    case "DE":			
					isDeCmdActive = true;
					break;
                    case "gfi":
                    case "GFI":
					isGfiCmdActive = true;
					break;              
					case "lp":
					case "Lp":
					isLpm5CmdActive = true;
					break;
					case "ps":
					case "PS":
					isPrgStatsCmdActive = true;
					break;
				         
					case "gl":
					case "GL":
                    isGetLogCmdActive = true;
					break;
                }
                break;
            }

			case 'V':
			case 'v': {
				if (activeToolSelection.equalsIgnoreCase("PM3")) {
					m_OperationFlags |= CommandCodes.VPP;
					// Like the other PM3 voltages, the value must be non-empty and parse as a
					// number before it is stored as text.
					if (strChr.length() <= 0) {
						parseErrorMsg = sharedData.getStringFromBundle("IPECMD.INV_VOLTAGE");
						return(false);
					}
					if (!sharedData.isDouble(strChr)) {
						parseErrorMsg = sharedData.getStringFromBundle("IPECMD.INV_VOLTAGE");
						return(false);
					}
					m_vppVoltage = strChr;
				} else if (activeToolSelection.equalsIgnoreCase("RICE") || activeToolSelection.equalsIgnoreCase("PK3")
						|| activeToolSelection.equalsIgnoreCase("ICD3") || activeToolSelection.equalsIgnoreCase("ICD4")
						|| activeToolSelection.equalsIgnoreCase("ICD5") || activeToolSelection.equalsIgnoreCase("ICE4")
						|| activeToolSelection.equalsIgnoreCase("PK4") || activeToolSelection.equalsIgnoreCase("PK5")
						|| activeToolSelection.equalsIgnoreCase("SNAP") || activeToolSelection.equalsIgnoreCase("PKBASIC")) {
					parseErrorMsg = sharedData.getStringFromBundle("IPECMD.ILLEGAL_COMMAND") + " " + ch;
					return(false);
				}
				break;
			}
			case 'w':
			case 'W': {
				if (activeToolSelection.equalsIgnoreCase("RICE") || activeToolSelection.equalsIgnoreCase("AICE")) {
					parseErrorMsg = sharedData.getStringFromBundle("IPECMD.POWER_NOTSUPPORTED_RI");
					return(false);
				}
				// RICE and AICE are refused above. Powering the target is also allowed with only a
				// serial number selected (-TS without -TP). The voltage text is stored without a
				// numeric check, and an empty value keeps the current one.
				if (activeToolSelection.equalsIgnoreCase("PM3") || activeToolSelection.equalsIgnoreCase("PK3")
						|| activeToolSelection.equalsIgnoreCase("ICD3") || activeToolSelection.equalsIgnoreCase("ICD4")
						|| activeToolSelection.equalsIgnoreCase("ICD5") || activeToolSelection.equalsIgnoreCase("ICE4")
						|| activeToolSelection.equalsIgnoreCase("PK4") || activeToolSelection.equalsIgnoreCase("PK5")
						|| activeToolSelection.equalsIgnoreCase("SNAP")
						|| (activeToolSelection.isEmpty() && !activeToolSerialNo.isEmpty())) {
					m_OperationFlags |= CommandCodes.POWERUP_TARGET;
					if (strChr.length() > 0)
						m_voltageValue = strChr;
				}
				break;
			}

			case 'x':
			case 'X': {
				if (activeToolSelection.equalsIgnoreCase("PM3")) {
					m_OperationFlags |= CommandCodes.VDD_MAX;
					if (strChr.length() <= 0) {
						parseErrorMsg = sharedData.getStringFromBundle("IPECMD.INV_VOLTAGE");
						return(false);
					}
					if (!sharedData.isDouble(strChr)) {
						parseErrorMsg = sharedData.getStringFromBundle("IPECMD.INV_VOLTAGE");
						return(false);
					}
					m_vddMaxVoltage = strChr;
				} else if (activeToolSelection.equalsIgnoreCase("RICE") || activeToolSelection.equalsIgnoreCase("PK3")
						|| activeToolSelection.equalsIgnoreCase("ICD3") || activeToolSelection.equalsIgnoreCase("ICD4")
						|| activeToolSelection.equalsIgnoreCase("ICD5") || activeToolSelection.equalsIgnoreCase("ICE4")
						|| activeToolSelection.equalsIgnoreCase("PK4") || activeToolSelection.equalsIgnoreCase("PK5")
						|| activeToolSelection.equalsIgnoreCase("AICE") || activeToolSelection.equalsIgnoreCase("SNAP")
						|| activeToolSelection.equalsIgnoreCase("PKBASIC")) {
					parseErrorMsg = sharedData.getStringFromBundle("IPECMD.ILLEGAL_COMMAND") + " " + ch;
					return(false);
				}
				break;
			}

			} // switch ch
			} // if 0='-' or '/'
			} // for loop count

			return(result);

		} // parse_command_Line

    private void checkForDeviceDeprecationAndShowWarning(String deviceName) {
        if (PackUtils.getPackUtils().isDeviceDeprecated(deviceName)) {
            sharedData.IPEPrint("Warning :  The selected/loaded device is deprecated but user can still continue to use it.");
        }
    }

    private void checkForPackDeprecationAndShowWarning(String deviceName) {
        if (PackUtils.getPackUtils().isPackDeprecated(deviceName)) {
            String warningMSG;
            String replacementPackStr = PackUtils.getPackUtils().getReplacementForDeprecatedPack(deviceName);
            // A replacement of "NA", in any letter case, means no replacement pack exists.
            if (replacementPackStr.compareToIgnoreCase("NA") != 0) {
                warningMSG = "Warning: Device Pack is deprecated for " + deviceName
                        + " and replacement pack is available.  Please install replacement pack from MPLABX IDE Pack Manager.\n"
                        + "Replacement Pack Name: " + replacementPackStr;
            } else {
                warningMSG = "Warning: Device Pack is deprecated for " + deviceName
                        + " and no replacement pack available.";
            }
            sharedData.IPEPrint(warningMSG);
        }
    }

    /**
     *
     * @param deviceName Used to create the Assembly Session for the executed
     * device seleced
     * @return if the Assembly session is created, displays an error msg if the
     * Assembly could not be created.
     */
    private boolean CreateAssembly(String deviceName) {
        boolean retVal = false;
        String dfpName = "";
        String dfpVer = "";
        String dfpVendor = "";
        ToolPackRelease toolPackRelease = null;
        String[] packInfoToken;

        // A non-empty progcli.dfp system property takes precedence over any pack given earlier and
        // sets DFP_VERSION_SWITCH. This happens before the empty-device check, so it applies even
        // when no assembly is created.
        String dfpSource = System.getProperty(PROG_DFP_PROPERTY, "").trim();
        if (!dfpSource.isEmpty()) {
            packInfo = dfpSource;
            m_OperationFlags |= CommandCodes.DFP_VERSION_SWITCH;
        }
        try {
            if (deviceName.isEmpty()) {
                // An empty device name returns false without printing a message.
                return retVal;
            }
            // The latest installed compatible DFP must exist even when a specific pack is
            // requested, because a null result ends the run with OPFAILURE.
            MPLABPackContext latestCompatibleDFP = PackUtils.getPackUtils().getInstalledLatestCompatibleDFP(deviceName);

            if (latestCompatibleDFP != null) {
                dfpName = latestCompatibleDFP.getName();
                dfpVer = latestCompatibleDFP.getVersion();
                dfpVendor = latestCompatibleDFP.getVendor();

                // Deprecation warnings, and the platform tool ID, run only once a compatible DFP
                // has been found.
                checkForPackDeprecationAndShowWarning(deviceName);
                checkForDeviceDeprecationAndShowWarning(deviceName);
                setPlatformToolID();
            } else {
                String errMsg = "Unable to locate DFP, Please install required pack by using the Pack Manager in MPLAB X IDE/IPE";
                sharedData.quitAndSendErrorCode(errMsg, CommandCodes.OPFAILURE);
                return false;
            }

            // packInfo is read as "name,version,vendor", for example "abc,1.2.3,xyz". Only three
            // or more comma-separated fields replace the latest compatible DFP. With fewer fields
            // the latest one is kept.
            if (isOperationFlagSet(CommandCodes.DFP_VERSION_SWITCH)) {
                packInfoToken = packInfo.split(",");
                if ((packInfoToken != null) && (packInfoToken.length > 2)) { // name, version and vendor given
                    dfpName = packInfoToken[0];
                    dfpVer = packInfoToken[1];
                    dfpVendor = packInfoToken[2];
                }
            }
            if (isCustomDFPPathSet(CommandCodes.CUSTOM_DFPPACK_PATH)) {
                sharedData.IPEPrint("Custom DFP path : " + sCustomDFPDirPath);
            }

            if (isFakeAssemblyRequired == false) {
                sharedData.IPEPrint("DFP Version Used : " + dfpName + "," + dfpVer + "," + dfpVendor);
            }
            // The tool pack version is written into the core parameters and pushed to the session
            // before the release lookup, so the lookup sees the requested version.
            if (isOperationFlagSet(CommandCodes.TOOL_PACK_VERSION_SWITCH)) {
                sharedData.setCoreParameters("toolpack.updateoptions.packversion", this.toolPackVersion);
                sharedData.setCoreParameters("toolpack.updateoptions", "toolpack.updateoptions.specifictoolpack");
                ipeLibrary.setCorePropertiesInSession(sharedData.getCoreParameters());
                Properties props = sharedData.getCoreParameters();
                toolPackRelease = ipeLibrary.getToolPackRelease(props, deviceName).toolPackRelease;
                // A null release is passed on to createAssemblySession, which falls back to the
                // latest tool pack.
                if (toolPackRelease == null) {
                    String info = "Tool Pack set with latest version";
                    sharedData.IPEPrint(info);
                }
            }
            retVal = ipeLibrary.createAssemblySession(deviceName, dfpName, dfpVer, dfpVendor, toolPackRelease);
        } catch (Exception e) {
            MPLABLogger.mplog.log(Level.INFO, e.toString());
        }
        return retVal;
    }

    /**
     *
     * @return Check if the Settings selected by the user are within the ranges.
     * Voltages are set to the default values if not set by the user.
     */
    private boolean CheckVoltages() {
        boolean retVal = true;
        float vddMin = 0, vddMax = 0, vpp = 0, vddNom = 0, vddApp = 0, voltageVal = 0;
        float vddMaxDefVoltage = 0;

        // Without device information no default or limit can be read, so the method fails early
        // with its own message.
        if (ipeLibrary.getXPICDeviceInfo() == null) {
            parseErrorMsg = "Couldn't get device information";
            retVal = false;
            return retVal;
        } else {
            vddMin = Float.valueOf(m_vddMinVoltage);
            vddMax = Float.valueOf(m_vddMaxVoltage);
            vpp = Float.valueOf(m_vppVoltage);
            vddNom = Float.valueOf(m_vddNominalVoltage);
            vddApp = Float.valueOf(m_vddAppVoltage);
            voltageVal = Float.valueOf(m_voltageValue);
        }

        if (vddMin <= 0) {
            vddMin = ipeLibrary.getXPICDeviceInfo().getVddMinVoltage();
            m_vddMinVoltage = Float.toString(vddMin);
        }

        if (vddMax <= 0) {
            vddMax = ipeLibrary.getXPICDeviceInfo().getVddMaxDefaultVoltage();
            m_vddMaxVoltage = Float.toString(vddMax);
        }

        if (vpp <= 0) {
            vpp = ipeLibrary.getXPICDeviceInfo().getVppDefaultVoltage();
            m_vppVoltage = Float.toString(vpp);
        }

        if (vddNom <= 0) {
            vddNom = ipeLibrary.getXPICDeviceInfo().getVddDefaultVoltage();
            m_vddNominalVoltage = Float.toString(vddNom);
        }

        if (vddApp <= 0) {
            vddApp = ipeLibrary.getXPICDeviceInfo().getVddDefaultVoltage();
            m_vddAppVoltage = Float.toString(vddApp);
        }
        if (voltageVal <= 0) {
            // The selected voltage defaults to the nominal Vdd default, not to a voltage of its
            // own.
            voltageVal = ipeLibrary.getXPICDeviceInfo().getVddDefaultVoltage();
            m_voltageValue = Float.toString(voltageVal);
        }

        // The range checks run after the defaults are filled in, so an unset value is always
        // checked against its device default.
        if (vddMin > vddMax) {
            parseErrorMsg = "Vdd Min cannot be more than Vdd Max\n";
            retVal = false;
        }

        if (vddMin < ipeLibrary.getXPICDeviceInfo().getVddMinVoltage()) {
            parseErrorMsg = "Vdd Min Must not be less than "
                    + ipeLibrary.getXPICDeviceInfo().getVddMinVoltage() + " volts.\n";
            retVal = false;
        }

        if (vddMax > ipeLibrary.getXPICDeviceInfo().getVddMaxVoltage()) {
            parseErrorMsg = "Vdd Max Must not be greater than "
                    + ipeLibrary.getXPICDeviceInfo().getVddMaxVoltage() + " volts.\n";
            retVal = false;
        }

        if (vpp < ipeLibrary.getXPICDeviceInfo().getVppMinVoltage()) {
            parseErrorMsg = "Vpp must not be less than "
                    + ipeLibrary.getXPICDeviceInfo().getVppMinVoltage() + " volts.\n";
            retVal = false;
        }

        if (vpp > ipeLibrary.getXPICDeviceInfo().getVppMaxVoltage()) {
            parseErrorMsg = "Vpp must not be greater than "
                    + ipeLibrary.getXPICDeviceInfo().getVppMaxVoltage() + " volts.\n";
            retVal = false;
        }

        if ((vddNom < ipeLibrary.getXPICDeviceInfo().getVddMinVoltage())
                || (vddNom > ipeLibrary.getXPICDeviceInfo().getVddMaxVoltage())) {
            parseErrorMsg = "VddNom must not be greater than "
                    + ipeLibrary.getXPICDeviceInfo().getVddMaxVoltage()
                    + " volts, or\nless than "
                    + ipeLibrary.getXPICDeviceInfo().getVddMinVoltage() + " volts\n";
            retVal = false;
        }

        if ((voltageVal < ipeLibrary.getXPICDeviceInfo().getVddMinVoltage())
                || (voltageVal > ipeLibrary.getXPICDeviceInfo().getVddMaxVoltage())) {
            parseErrorMsg = "Selected voltage must not be greater than "
                    + ipeLibrary.getXPICDeviceInfo().getVddMaxVoltage()
                    + " volts, or\nless than "
                    + ipeLibrary.getXPICDeviceInfo().getVddMinVoltage() + " volts\n";
            retVal = false;
        }

        if ((vddApp < ipeLibrary.getXPICDeviceInfo().getVddMinVoltage())
                || (vddApp > ipeLibrary.getXPICDeviceInfo().getVddMaxVoltage())) {
            parseErrorMsg = "VddApp must not be greater than "
                    + ipeLibrary.getXPICDeviceInfo().getVddMaxVoltage()
                    + " volts, or\nless than "
                    + ipeLibrary.getXPICDeviceInfo().getVddMinVoltage() + " volts\n";
            retVal = false;
        }

        if (isOperationFlagSet(CommandCodes.VDD_MIN)
                || isOperationFlagSet(CommandCodes.VDD_MAX)
                || isOperationFlagSet(CommandCodes.VDD_APP)
                || isOperationFlagSet(CommandCodes.VDD_NOMINAL)
                || isOperationFlagSet(CommandCodes.VPP)
                || isOperationFlagSet(CommandCodes.POWERUP_TARGET)) {
            // Rounding runs only when the user gave a voltage option and every range check passed.
            if (retVal == true) {

                /*----------------------setting vdd min---------------------------*/
                //round vddmin up to a multiple of 0.125
                float iter = 0;
                // Steps up in 0.125 V increments until it reaches the value minus 0.1. For
                // example, 3.3 gives 3.25, because 3.25 is not below 3.2, and 5.0 gives 5.0.
                while (iter < (vddMin - 0.1)) {
                    iter += 0.125;
                }

                float vddMin1 = iter;

                /*----------------------setting vdd max---------------------------*/
                iter = 0;

                while (iter < (vddMax - 0.1)) {
                    iter += 0.125;
                }

                float vddMax1 = iter;

                vddMaxDefVoltage = ipeLibrary.getXPICDeviceInfo().getVddMaxVoltage();

                if (vddMax1 > vddMaxDefVoltage) {
                    float vddMaxLimit = ipeLibrary.getXPICDeviceInfo().getVddMaxVoltage();
                }

                /*----------------------setting vpp---------------------------*/
                iter = 0;

                while (iter < (vpp - 0.1)) {
                    iter += 0.125;
                }

                float vpp1 = iter;

                float vppVoltage = ipeLibrary.getXPICDeviceInfo().getVppMaxVoltage();

                if (vpp1 > vppVoltage) {
                    float vppLimit = ipeLibrary.getXPICDeviceInfo().getVppMaxVoltage();
                }

                /*----------------------setting vddNom---------------------------*/
                iter = 0;

                while (iter < (vddNom - 0.1)) {
                    iter += 0.125;
                }

                float vddNom1 = iter;

                float vddNomDefault = vddNom1;

                if (vddNom1 > vddNomDefault) {
                    float vddNomLimit = vddNomDefault;
                }

                /*----------------------setting pind---------------------------*/
                iter = 0;

                while (iter < (voltageVal - 0.1)) {
                    iter += 0.125;
                }

                float pind1 = iter;

                if (pind1 > voltageVal) {
                    float pindLimit = voltageVal;
                }

                /*----------------------setting vddApp---------------------------*/
                iter = 0;

                while (iter < (vddApp - 0.1)) {
                    iter += 0.125;
                }

                float vdd = iter;

                // All six voltage fields end up holding the rounded VddApp value, replacing the
                // other rounded results.
                m_vddMinVoltage = Float.toString(vdd);
                m_vddMaxVoltage = Float.toString(vdd);
                m_vddAppVoltage = Float.toString(vdd);
                m_vddNominalVoltage = Float.toString(vdd);
                m_vppVoltage = Float.toString(vdd);
                m_voltageValue = Float.toString(vdd);

            }
        }
        return retVal;
    }

    private boolean isCalibrationInPgmMemory() {
        int p = 0;
        boolean returnVal;

        // Calibration counts as being in program memory when its range starts below the end of the
        // main code range.
        if (ipeLibrary.getXPICDeviceInfo().getMainPartition().getCalibrationRange().first < ipeLibrary.getXPICDeviceInfo().getMainPartition().getCodeRange().second) {
            returnVal = true;
        } else {
            returnVal = false;
        }

        return returnVal;
    }

    /**
     *
     * @return Check the calibration data exist in the selected memory.
     */
    private boolean CheckForCalibrationdata() {
        boolean retVal = true;

        // Without the CALIBRATION_MEMORY flag this check always passes.
        if (isOperationFlagSet(CommandCodes.CALIBRATION_MEMORY)) {
            if (ipeLibrary.getXPICDeviceInfo().getMainPartition().hasCalibrationMemory() && isCalibrationInPgmMemory()) {
                retVal = true;
            } else {
                parseErrorMsg = "Selected device does not have calibration memory in program region";
                retVal = false;
            }
        }
        return retVal;
    }

    /**
     * Reports whether the program memory, or the EEPROM when the session has no ProgramMemory,
     * spans 1 MB or more. The range is stored in the Big* fields as a side effect.
     */
    private boolean Checkifdeviceisbig() {
        boolean retVal = false;
        boolean proMem = false;
        Pair<Long, Long> memoryRange = null;
        xMemTraits.WordTraits traits = null;
        proMem = (ipeLibrary.getAssemblySession().getLookup().lookup(ProgramMemory.class) != null);
        Map<?, ?> MemPartitionMap;
        MemPartitionMap = ipeLibrary.getXPICDeviceInfo().getIDOntoPartition();
        boolean isMMT = MemPartitionMap.isEmpty();
        if (proMem) {
            // When the ID-to-partition map is non-empty, the range comes from its "only"
            // partition. Otherwise the main partition's code range is used.
            if (isMMT == false) {
                xMemoryPartition[] memoryPartition = new xMemoryPartition[1];
                memoryPartition[0] = (xMemoryPartition) MemPartitionMap.get("only");
                memoryRange = memoryPartition[0].getInstRange();
            } else {
                memoryRange = ipeLibrary.getXPICDeviceInfo().getMainPartition().getCodeRange();
            }

            traits = ipeLibrary.getXPICDeviceInfo().getMemTraits().getCodeWordTraits();
        } else {
            memoryRange = ipeLibrary.getMemoryRange("eeprom");
            traits = ipeLibrary.getXPICDeviceInfo().getMemTraits().getEEDataWordTraits();
        }
        // A null range ends the run with OPFAILURE and returns false.
        if (memoryRange == null) {
            sharedData.quitAndSendErrorCode(sharedData.getStringFromBundle("IPECMD.INV_MEMRANGE_ENTER"), CommandCodes.OPFAILURE);
            return false;
        }
        m_BigpgmMemRangeStartAddress = memoryRange.first;
        m_BigpgmMemRangeEndAddress = memoryRange.second;

        // The span is end minus start, in addressable units, so the end address is not counted.
        Long numberOfMAUs = ((Long) m_BigpgmMemRangeEndAddress - (Long) m_BigpgmMemRangeStartAddress);

        // Bytes per address is word size divided by address increment. For example, a word size of
        // 4 with an increment of 2 gives 2. The result is narrowed to a byte.
        byte octetsPerMau = (byte) (traits.getWordSize() / traits.getAddrInc());

        // Continuing the example, a span of 0x80000 units times 2 gives 0x100000 bytes, which is
        // exactly 1 MB. The product is narrowed to int.
        int noof8bytes = (int) (numberOfMAUs * octetsPerMau);
        if (noof8bytes >= 0x100000) {
            // Exactly 1 MB on SEE family devices is not treated as big
            FamilyDefinitions.Family family = ipeLibrary.getXPICDeviceInfo().getFamily();
            if (((noof8bytes == 0x100000) && (family == FamilyDefinitions.Family.SEE))) {
                retVal = false;
            } else {
                retVal = true;
            }
        }
        return retVal;
    }

    /**
     * Applies the transfer and programming rules for devices flagged as big in BigA. Returns false
     * with parseErrorMsg set when a rule is broken.
     */
    private boolean Validatefor1MBdevices() {
        boolean ret = true;
        // With the PM3 tool, a hex transfer on a big device is allowed only together with read,
        // program, verify, environment save, SQTP or checksum display. A transfer on its own is
        // rejected.
        if ((BigA) && (activeToolSelection.compareToIgnoreCase("PM3") == 0)) {
            //If device is Bigger than 1MB Check we dont have transfer !!! Error
            if (isOperationFlagSet(CommandCodes.TRANSFER_HEX_FILE)) {
                if (isOperationFlagSet(CommandCodes.READ_TARGET)
                        || isOperationFlagSet(CommandCodes.PROGRAM_DEVICE)
                        || isOperationFlagSet(CommandCodes.VERIFY_DEVICE)
                        || isEnvironmentFlagSet(CommandCodes.M_ENV_SAVE)
                        || isOperationFlagSet(CommandCodes.SQTP_SELECTED)
                        || isOperationFlagSet(CommandCodes.DISPLAY_CHECKSUM)) {
                } else {
                    parseErrorMsg = "Cannot transfer image for devices with memory size 1 MB and more.\n";
                    ret = false;
                }
            }
        }
        // For any tool, programming a big device needs a hex transfer or an environment load in
        // the same command.
        if ((BigA) && isOperationFlagSet(CommandCodes.PROGRAM_DEVICE)
                && !isOperationFlagSet(CommandCodes.TRANSFER_HEX_FILE)
                && !isEnvironmentFlagSet(CommandCodes.M_ENV_LOAD)) {
            parseErrorMsg = "programming must be used in conjunction with transfer of a hex file for devices with memory size more than 1 MB\n";
            ret = false;
        }
        return ret;
    }

    /**
     * Checks the parsed flags against each other, against the file system and against what the
     * selected device supports. It returns false if any rule fails. Each failing rule overwrites
     * parseErrorMsg, so only the message of the last failing rule is kept. Later rules query
     * ipeLibrary for the device, so a device has to be resolved before this runs.
     */
    private boolean CheckForConflicts() {
        boolean allOK = true;

        // A missing programmer is reported through quitAndSendErrorCode with INVALID_PROGRAMMER
        // rather than through parseErrorMsg. The remaining rules are still evaluated after this
        // call returns.
        if (activeToolSelected == false) {
            sharedData.quitAndSendErrorCode(sharedData.getStringFromBundle("IPECMD.NO_PRM_EXIST"), CommandCodes.INVALID_PROGRAMMER);
            allOK = false;
        }

        // A reprogram request needs the read-into-hex flag as well.
        if (isOperationFlagSet(CommandCodes.REPORGRAM_MEMORY) && !isOperationFlagSet(CommandCodes.READ_INTO_HEX)) {
            parseErrorMsg = "Reprogram should be used in conjunction with Read Function, use -GF<path>";
            allOK = false;
        }
        // The CRC32 checksum needs a hex file to be transferred.
        if (isOperationFlagSet(CommandCodes.CRC32_CHECKSUM) && !isOperationFlagSet(CommandCodes.TRANSFER_HEX_FILE)) {
            parseErrorMsg = "Please specify a hex file for CRC32";
            allOK = false;
        }
        // Overwriting calibration data needs both a hex file and the program operation; the next
        // rule checks the latter.
        if (isOperationFlagSet(CommandCodes.CALIBRATION_MEMORY) && !isOperationFlagSet(CommandCodes.TRANSFER_HEX_FILE)) {
            parseErrorMsg = "Please specify a hex file along with overwrite calibration data flag";
            allOK = false;
        }
        if (isOperationFlagSet(CommandCodes.CALIBRATION_MEMORY) && !isOperationFlagSet(CommandCodes.PROGRAM_DEVICE)) {
            parseErrorMsg = "Overwrite calibration data flag should be used in conjunction with the program command";
            allOK = false;
        }
        if (isOperationFlagSet(CommandCodes.REPORGRAM_MEMORY) && !new File(m_ReprogramFilePath).exists()) {
            parseErrorMsg = "Reprogram Hex File not found";
            allOK = false;
        }
        // This applies only when programming. The check at the SQTP-only rule further down covers
        // the same file for any SQTP request.
        if (isOperationFlagSet(CommandCodes.SQTP_SELECTED) && isOperationFlagSet(CommandCodes.PROGRAM_DEVICE) && !new File(m_SQTPNumFilePath).exists()) {
            parseErrorMsg = "SQTP File not found";
            allOK = false;
        }
        // SQTP and verify are mutually exclusive regardless of other flags.
        if (isOperationFlagSet(CommandCodes.SQTP_SELECTED) && isOperationFlagSet(CommandCodes.VERIFY_DEVICE)) {
            parseErrorMsg = "SQTP should not be used in conjunction with Verify operation";
            allOK = false;
        }

        if (isOperationFlagSet(CommandCodes.TRANSFER_HEX_FILE)) {
            // Several hex files may be given, separated by ';'
            String[] strs = m_HexFilePath.split(";");
            // String.split drops trailing empty entries, so "a.hex;" yields just "a.hex". The
            // array is empty only when the path consists solely of ';' characters, and only then
            // does the else branch test the raw string.
            if (strs.length > 0) {
                for (String s : strs) {
                    if (!new File(s).exists()) {
                        parseErrorMsg = "Hex File not found";
                        allOK = false;
                        // Stops at the first missing file, so only one message is produced however
                        // many files are missing.
                        break;
                    }
                }
            } else {
                if (!new File(m_HexFilePath).exists()) {
                    parseErrorMsg = "Hex File not found";
                    allOK = false;
                }
            }
        }
        if (isOperationFlagSet(CommandCodes.SQTP_SELECTED) && !new File(m_SQTPNumFilePath).exists()) {
            parseErrorMsg = "SQTP File not found";
            allOK = false;
        }
        if (isOperationFlagSet(CommandCodes.PTG_SUPPORT)) {
            // In PTG mode, sending an image or programming through PTG needs a hex file.
            if ((isOperationFlagSet(CommandCodes.SENDIMAGEPTG) || isOperationFlagSet(CommandCodes.PROGRAMDEVICEPTG)) && (!isOperationFlagSet(CommandCodes.TRANSFER_HEX_FILE))) {
                parseErrorMsg = "No Hex file specified to transfer";
                allOK = false;
            }
            // PTG mode excludes a normal program operation, even when a hex file is present.
            if (isOperationFlagSet(CommandCodes.PROGRAM_DEVICE)) {
                parseErrorMsg = "Cannot perform program in conjunction with PTG mode";
                allOK = false;
            }

        }
        if (isOperationFlagSet(CommandCodes.MEMORY_REGIONS)) {
            // Memory-region selection is rejected both without PTG and when a normal program
            // operation is also requested.
            if (!isOperationFlagSet(CommandCodes.PTG_SUPPORT) || isOperationFlagSet(CommandCodes.PROGRAM_DEVICE)) {
                parseErrorMsg = "Selection of memory regions(/OC) should be used only in conjunction with PTG(/OG)";
                allOK = false;
            }
        }
        // This queries the device's subfamily, so it needs device info from ipeLibrary. It applies
        // only to the PK3 tool, compared case-insensitively.
        if (isOperationFlagSet(CommandCodes.PTG_SUPPORT)) {
            if (activeToolSelection.equalsIgnoreCase("PK3")) {
                if (ipeLibrary.getXPICDeviceInfo().getSubFamily().equals(FamilyDefinitions.SubFamily.PIC32MZ)) {
                    parseErrorMsg = "PTG is not supported for PIC32MZ devices";
                    allOK = false;
                }
            }
        }

        // With a loaded environment, programming without a hex file is not rejected here. The
        // comparison is case-insensitive and equals 0 only for "PM3", so the PM3 tool is also
        // exempt.
        if (!isEnvironmentFlagSet(CommandCodes.M_ENV_LOAD)) {
            if (isOperationFlagSet(CommandCodes.PROGRAM_DEVICE) && !isOperationFlagSet(CommandCodes.TRANSFER_HEX_FILE) && (activeToolSelection.compareToIgnoreCase("PM3") != 0)) {
                parseErrorMsg = "No Hex file specified to Program";
                allOK = false;
            }
        }
        // Verify always needs a hex file, with no environment or tool exemption.
        if (isOperationFlagSet(CommandCodes.VERIFY_DEVICE) && !isOperationFlagSet(CommandCodes.TRANSFER_HEX_FILE)) {
            parseErrorMsg = "No Hex file specified to Verify";
            allOK = false;
        }
        // Low-voltage programming is accepted only when ipeLibrary reports LVP support for the
        // current device.
        if (isOperationFlagSet(CommandCodes.LOW_VOLTAGE_PROGRAM) && (!ipeLibrary.hasLVP())) {
            parseErrorMsg = "Command line argument 'L' is not supported for this device.\n";
            allOK = false;
        }
        // A loaded environment supplies these settings, so a device string, any voltage flag or an
        // SQTP file given alongside it are all rejected.
        if (isEnvironmentFlagSet(CommandCodes.M_ENV_LOAD)) {
            // An empty m_DeviceString means no device was named on the command line; its default
            // is "".
            if (m_DeviceString.length() != 0) {
                parseErrorMsg = "A device cannot be selected when loading an environment.\n";
                allOK = false;
            }
            if (isOperationFlagSet(CommandCodes.VDD_APP) || isOperationFlagSet(CommandCodes.VDD_NOMINAL) || isOperationFlagSet(CommandCodes.VDD_MIN)
                    || isOperationFlagSet(CommandCodes.VPP) || isOperationFlagSet(CommandCodes.VDD_MAX)) {
                parseErrorMsg = "Voltages cannot be selected when an environment is loaded.\n";
                allOK = false;
            }
            if (isOperationFlagSet(CommandCodes.SQTP_SELECTED)) {
                parseErrorMsg = "An SQTP file cannot be selected when an environment is loaded.\n";
                allOK = false;
            }
        }
        // These capability checks run independently of the chain below. A region missing from the
        // device can therefore fail in both places, and the later message wins.
        if (isUserSelectedMemoryRegionFlagSet(CommandCodes.M_PROGRAM_REGION)) {
            if (!ipeLibrary.isProgramMemory()) {
                parseErrorMsg = "Selected device does not contain Program memory.\n";
                allOK = false;
            }
        }
        if (isUserSelectedMemoryRegionFlagSet(CommandCodes.M_EEDATA_REGION)) {
            if (!ipeLibrary.isEEMemory()) {
                parseErrorMsg = "Selected device does not contain EEPROM memory.\n";
                allOK = false;
            }
        }
        if (isUserSelectedMemoryRegionFlagSet(CommandCodes.M_ID_REGION)) {
            if (!ipeLibrary.isUserID()) {
                parseErrorMsg = "Selected device does not contain UserID memory.\n";
                allOK = false;
            }
        }
        // This is an else-if chain, so at most one of its branches runs. The first condition that
        // is true ends the chain even when its inner test passes. For example, a requested
        // ID-region read on a device that has UserID memory skips the program and verify ID checks
        // below it. Reordering these branches changes which errors can be reported.
        if (isUserSelectedMemoryRegionFlagSet(CommandCodes.M_CFG_REGION) && !ipeLibrary.isConfigMemory()) {
            parseErrorMsg = "Selected device does not contain Configurationmemory memory.\n";
            allOK = false;
        } else if (isReadMemoryRegionFlagSet(CommandCodes.M_BOOTFLASH_REGION) && !ipeLibrary.isBootMem()) {
            parseErrorMsg = "Cannot Read Boot memory for this device\n";
            allOK = false;
        } else if (isMemoryRegionFlagSet(CommandCodes.M_BOOTFLASH_REGION) && !ipeLibrary.isBootMem()) {
            parseErrorMsg = "Cannot program Boot memory for this device.\n";
            allOK = false;
        } else if (isVerifyMemoryRegionFlagSet(CommandCodes.M_BOOTFLASH_REGION) && !ipeLibrary.isBootMem()) {
            parseErrorMsg = "Cannot Verify Boot memory for this device.\n";
            allOK = false;
        } else if (isReadMemoryRegionFlagSet(CommandCodes.M_AUXILIARY_REGION) && !ipeLibrary.isAuxMem()) {
            parseErrorMsg = "Cannot Read Auxillary memory for this device\n";
            allOK = false;
        } else if (isMemoryRegionFlagSet(CommandCodes.M_AUXILIARY_REGION) && !ipeLibrary.isAuxMem()) {
            parseErrorMsg = "Cannot program Auxillary memory for this device\n";
            allOK = false;
        } else if (isVerifyMemoryRegionFlagSet(CommandCodes.M_AUXILIARY_REGION) && !ipeLibrary.isAuxMem()) {
            parseErrorMsg = "Cannot Verify Auxillary memory for this device\n";
            allOK = false;
        } else if (isOperationFlagSet(CommandCodes.SQTP_SELECTED) && !isOperationFlagSet(CommandCodes.PROGRAM_DEVICE)) {
            if (!isEnvironmentFlagSet(CommandCodes.M_ENV_SAVE)) {
                parseErrorMsg = "SQTP is Supported for Programming Operation Only use -M.\n";
                allOK = false;
            }
        } else if (isEnvironmentFlagSet(CommandCodes.M_ENV_SAVE) && isOperationFlagSet(CommandCodes.PROGRAM_DEVICE)) {
            parseErrorMsg = "Cannot program the target while saving environment.\n";
            allOK = false;
        } else if (isReadMemoryRegionFlagSet(CommandCodes.M_ID_REGION)) {
            if (!ipeLibrary.isUserID()) {
                parseErrorMsg = "Cannot Read User ID memory for this device\n";
                allOK = false;
            }
        } else if (isMemoryRegionFlagSet(CommandCodes.M_ID_REGION)) {
            if (!ipeLibrary.isUserID()) {
                parseErrorMsg = "Cannot program ID memory for this device.\n";
                allOK = false;
            }
        } else if (isVerifyMemoryRegionFlagSet(CommandCodes.M_ID_REGION)) {
            if (!ipeLibrary.isUserID()) {
                parseErrorMsg = "Cannot Verify ID memory for this device.\n";
                allOK = false;
            }
        }
        // This is a separate chain for EEPROM. A read request takes precedence, so the program and
        // verify messages appear only when no EEPROM read was requested.
        if (isReadMemoryRegionFlagSet(CommandCodes.M_EEDATA_REGION)) {
            if (!ipeLibrary.isEEMemory()) {
                parseErrorMsg = "Cannot read User EEData memory for this device.";
                allOK = false;
            }
        } else if (isMemoryRegionFlagSet(CommandCodes.M_EEDATA_REGION)) {
            if (!ipeLibrary.isEEMemory()) {
                parseErrorMsg = "Cannot program EEPROM memory for this device.";
                allOK = false;
            }
        } else if (isVerifyMemoryRegionFlagSet(CommandCodes.M_EEDATA_REGION)) {
            if (!ipeLibrary.isEEMemory()) {
                parseErrorMsg = "Cannot verify EEPROM memory for this device.";
                allOK = false;
            }
        }
        return allOK;
    }

    /**
     * Prints the fixed PM3 option table through sharedData.IPEPrint. The text is independent of
     * the parser, so changes to option letters must be mirrored here by hand. The column spacing
     * is padded manually to line up the Default column.
     */
    private void displayPM3Help() {
        sharedData.IPEPrint("PM3 COMMAND LINE HELP");
        sharedData.IPEPrint("Options              Description                              Default\n");
        sharedData.IPEPrint("----------------------------------------------------------------------------\n");
        sharedData.IPEPrint("#                    Communication Ports 1 thru 5 supported.  1\n");
        sharedData.IPEPrint("                     Com ports 1-4 indicates RS232."
                + "Com Port\n");
        sharedData.IPEPrint("                     5 indicates USB.\n");
        sharedData.IPEPrint("A                    VDDAPP                                                     Device Specific\n");
        sharedData.IPEPrint("B<Operation><path>   Environment Operation                                      None\n"
                + "                     Operation L: = Load Environment,\n"
                + "                     All paths = full file\n"
                + "                     path. All paths located\n"
                + "                     on the PM3Card must be\n"
                + "                     preceeded by a 'P' All\n"
                + "                     Paths on the computer\n"
                + "                     must be preceeded by a\n"
                + "                      'C'\n"
                + "                     ");
        sharedData.IPEPrint("                     Operation S: = Save Environment,\n"
                + "                     All paths = full environment\n"
                + "                     path. All paths located\n"
                + "                     on the PM3Card must be\n"
                + "                     preceeded by a 'P' All\n"
                + "                     Paths on the computer\n"
                + "                     must be preceeded by a\n"
                + "                     'C'\n"
                + "                     ");
        sharedData.IPEPrint("                     Operation D: = Delete Environment,\n"
                + "                     All paths = full file\n"
                + "                     path. All paths located\n"
                + "                     on the PM3Card must be\n"
                + "                     preceeded by a 'P' All\n"
                + "                     Paths on the computer\n"
                + "                     must be preceeded by a\n"
                + "                     'C'\n"
                + "                     ");
        sharedData.IPEPrint("                     Operation C: = Copy Environment,\n"
                + "                     path = full file path to\n"
                + "                     the environment file of\n"
                + "                     the environemnt to be copied,\n"
                + "                     followed by the path to\n"
                + "                     the destination directory.\n"
                + "                     The two paths must be\n"
                + "                     separated by an asterisk\n"
                + "                     (*), and each path must\n"
                + "                     be preceded by either 'C'\n"
                + "                     if the path is on the\n"
                + "                     computer or 'P' if the\n"
                + "                     path is on the PM3.\n"
                + "                     ");
        sharedData.IPEPrint("                     Operation V: = View Environment,\n"
                + "                     path = full file path to\n"
                + "                     the environment file of\n"
                + "                     the environemnt to be viewed.\n"
                + "                     All paths located\n"
                + "                     on the PM3Card must be\n"
                + "                     preceeded by a 'P' All\n"
                + "                     Paths on the computer\n"
                + "                     must be preceeded by a\n"
                + "                     'C'\n"
                + "                     ");
        sharedData.IPEPrint("C                    Blank Check Device                                           Do Not Blank Check\n");
        sharedData.IPEPrint("D< file>              OSSuite File Selection                                       None\n");
        sharedData.IPEPrint("E                    Erase Flash Device                                           Do Not Erase\n");
        sharedData.IPEPrint("F< file>              Hex File Selection                                           None\n");
        sharedData.IPEPrint("G<Type><range/path>  Read functions                                               None\n"
                + "                        Type F: = read into hex file, \n"
                + "                     path = full file path,\n"
                + "                     range is not used\n"
                + "                     Types P,E,I,C,B,A: = ouput read of Program,\n"
                + "                     EEPROM, ID ,Configuration\n"
                + "                     Boot and Auxiliary\n"
                + "                     Memory to the screen. P and E \n"
                + "                     must be followed by an address \n"
                + "                     range in the form of x-y where\n"
                + "                     x is the start address and y is\n"
                + "                     the end address both in hex,\n"
                + "                     path is not used\n"
                + "                     ");
        sharedData.IPEPrint("H                    Read Checksum from PM3                                       Do Not Read\n");
        sharedData.IPEPrint("I                    Display Device ID                                            Do Not Display\n");
        sharedData.IPEPrint("K                    Display Hex File Checksum                                    Do Not Display\n");
        sharedData.IPEPrint("L                    Low voltage programming(For devices that support PGM pin)    Not Selected\n");
        sharedData.IPEPrint("M<memory region>     Program Device                                               Do Not Program\n");
        sharedData.IPEPrint("                     memory regions:\n");
        sharedData.IPEPrint("                     P = Program memory\n"
                + "                     E = EEPROM\n"
                + "                     I = ID memory\n"
                + "                     C = Configuration memory\n"
                + "                     B = Boot memory\n"
                + "                     A = Auxiliary memory\n"
                + "                     If no region is entered, the entire\n"
                + "                     device will be programmed.\n"
                + "                     ");
        sharedData.IPEPrint("N                    VDD Nominal                                                  Device Specific\n");
        sharedData.IPEPrint("P<part>              Part Selection. Example: 16f877                              None\n");
        sharedData.IPEPrint("Q                    Quiet Mode, no screen output                                 Quiet mode off\n");
        sharedData.IPEPrint("R<on> <off>          Safe/Restricted Mode                                         None\n");
        sharedData.IPEPrint("S< file>              SQTP File Selection                                          None\n");

        sharedData.IPEPrint("U                    Overwrite Calibration memory                                 Do Not Overwrite\n");

        sharedData.IPEPrint("V                    VPP                                                          Device Specific\n");

        sharedData.IPEPrint("W                    Externally power target                                      Power from PM3\n");
        sharedData.IPEPrint("X                    VDD Max                                                      Device Specific\n");
        sharedData.IPEPrint("Y<memory region>     Verify Device                                                Do Not Verify\n");
        sharedData.IPEPrint("                     P = Program memory\n"
                + "                     E = EEPROM\n"
                + "                     I = ID memory\n"
                + "                     C = Configuration memory\n"
                + "                     B = Boot memory\n"
                + "                     A = Auxiliary memory\n"
                + "                     If no region is entered, the entire\n"
                + "                     device will be verified.\n"
                + "                     ");
        sharedData.IPEPrint("Z                    Preserve EEData on Program                                   Do Not Preserve\n");
        sharedData.IPEPrint("?                    Help Screen                                                  Not Shown\n\n");

        // The switch and separator rules printed here describe the expected command-line syntax to
        // the user.
        sharedData.IPEPrint("\n\nEach option must be immediately preceeded by a switch, Which can\n");
        sharedData.IPEPrint("be either a dash <-> or a slash </> and options must be separated\n");
        sharedData.IPEPrint("by a single space.\n\n");
        sharedData.IPEPrint("Example:   PM3CMD /5 /P16F877 /Fc:\\mycode /M\n");
        sharedData.IPEPrint("                               or\n");
        sharedData.IPEPrint("           PM3CMD -5 -P16F877 -Fc:\\mycode -M\n\n");
        sharedData.IPEPrint("\n\nCommands and their parameters are not case sensitive. Commands will\n"
                + "be processed according to command order of precedence, not the order\n"
                + "in which they appear on the command line.\n\n"
                + "The program will return an exit code upon completion which will\n"
                + "indicate either successful completion, or describe the reason for \n"
                + "failure.");
        // The version string comes from sharedData at run time; the rest of the help is constant
        // text.
        sharedData.IPEPrint("\n\nVersion " + sharedData.getVersion() + "\n");

        sharedData.IPEPrint("\nCopyright (C) Microchip Technology Inc. 2013 ");
    }

    /**
     * Prints the per-tool option table. The banner depends on activeToolSelection, but the table
     * below prints for every selection. With the default empty string, or any code that matches no
     * branch, the table appears with no banner. activeToolSelection must not be null, because
     * equalsIgnoreCase is called on it.
     */
    private void displayOtherToolsHelp() {
        // Matching is case-insensitive, so "rice", "Rice" and "RICE" all choose this banner. The
        // first matching branch wins, so at most one banner is printed.
        if (activeToolSelection.equalsIgnoreCase("RICE")) {
            sharedData.IPEPrint("REALICE COMMAND LINE HELP");
        } else if (activeToolSelection.equalsIgnoreCase("PK3")) {
            sharedData.IPEPrint("PICKIT3 COMMAND LINE HELP");
        } else if (activeToolSelection.equalsIgnoreCase("ICD3")) {
            sharedData.IPEPrint("ICD3 COMMAND LINE HELP");
        } else if (activeToolSelection.equalsIgnoreCase("ICD4")) {
            sharedData.IPEPrint("ICD4 COMMAND LINE HELP");
        } else if (activeToolSelection.equalsIgnoreCase("ICD5")) {
            sharedData.IPEPrint("ICD5 COMMAND LINE HELP");
        } else if (activeToolSelection.equalsIgnoreCase("ICE4")) {
            sharedData.IPEPrint("ICE4 COMMAND LINE HELP");
        } else if (activeToolSelection.equalsIgnoreCase("PK4")) {
            sharedData.IPEPrint("PK4 COMMAND LINE HELP");
        } else if (activeToolSelection.equalsIgnoreCase("PK5")) {
            sharedData.IPEPrint("PK5 COMMAND LINE HELP");
        } else if (activeToolSelection.equalsIgnoreCase("AICE")) {
            sharedData.IPEPrint("ATMEL ICE COMMAND LINE HELP");
        } else if (activeToolSelection.equalsIgnoreCase("SNAP")) {
            sharedData.IPEPrint("SNAP COMMAND LINE HELP");
        } else if (activeToolSelection.equalsIgnoreCase("J32")) {
            sharedData.IPEPrint("J32 COMMAND LINE HELP");
        } else if (activeToolSelection.equalsIgnoreCase("PKBASIC")) {
            sharedData.IPEPrint("PKBASIC COMMAND LINE HELP");
        }


       
        // The option column is 21 characters wide ("Options" plus 14 spaces), so descriptions
        // start at column 22. Continuation lines inside the multi-line strings below are indented
        // 21 spaces to line up under them. Keep that width when adding rows.
        sharedData.IPEPrint("Options              Description                              Default\n");
        sharedData.IPEPrint("----------------------------------------------------------------------------\n");
        sharedData.IPEPrint("B                    Batch Mode Operation                     None\n");
        sharedData.IPEPrint("C                    Blank Check Device                       Do not Blank Check\n");
        sharedData.IPEPrint("E                    Erase Flash Device                       Do Not Erase\n");
        sharedData.IPEPrint("F< file>              Hex File Selection                       None\n");
        // A single call carries a whole multi-line entry. The embedded newlines and 21-space
        // indents keep the sub-lines under the description column.
        sharedData.IPEPrint("G<Type><range/path>  Read functions                           None\n                        Type F: = read into hex file, \n                     path = full file path,\n                     range is not used\n                     Types P,E,I,C,B: = ouput read of Program,\n                     EEPROM, ID ,Boot and/or Configuration\n                     Memory to the screen. P and E \n                     must be followed by an address \n                     range in the form of x-y where\n                     x is the start address and y is\n                     the end address both in hex,\n                     path is not used\n                     ");
        sharedData.IPEPrint("H                    Hold in reset                            Hold in reset\n");
        sharedData.IPEPrint("I                    High Voltage MCLR                        Not Selected  \n");
        sharedData.IPEPrint("L                    Release from reset                       Do Not Release\n");
        sharedData.IPEPrint("M<memory region>     Program Device                           Do Not Program\n");
        sharedData.IPEPrint("                     memory regions:\n");
        sharedData.IPEPrint("                     P = Program memory\n                     E = EEPROM\n                     I = ID memory\n                     C = Configuration memory\n                     B = Boot memory\n                     If no region is entered, the entire\n                     device will be programmed.\n                     ");
        sharedData.IPEPrint("N####,####           Program memory range                     None\n");
        sharedData.IPEPrint("                     #### is a hexdecimal number    ");
        sharedData.IPEPrint("                     representing Start and End Address   ");
        sharedData.IPEPrint("                     in sequence  ");
        sharedData.IPEPrint("P<part>              Part Selection. Example: 16f877          None\n");
        sharedData.IPEPrint("R< file>              Reprogram                                Do Not Reprogram\n");
        sharedData.IPEPrint("S< file>              SQTP File Selection                      None\n");
		// The V row is left out only for the RICE selection. It uses the same case-insensitive
		// comparison as the banner above, so "rice" hides it too. Every other selection, including
		// the empty default, shows it.
		if(!activeToolSelection.equalsIgnoreCase("RICE"))
		{
        sharedData.IPEPrint("V                    Power from tool                          Externally power target\n");
		}
        sharedData.IPEPrint("Y<memory region>     Verify Device                            Do Not Verify\n");
        sharedData.IPEPrint("                     P = Program memory\n                     E = EEPROM\n                     I = ID memory\n                     C = Configuration memory\n                     B = Boot memory\n                     If no region is entered, the entire\n                     device will be verified.\n                     ");
        sharedData.IPEPrint("?                    Help Screen                              Not Shown\n\n");
 
        // This footer on switches, case and exit codes is repeated word for word in
        // displayIpecmdHelp. A change to the described syntax has to be made in both places.
        sharedData.IPEPrint("\n\nEach option must be immediately preceeded by a switch, Which can\n");
        sharedData.IPEPrint("be either a dash <-> or a slash </> and options must be separated\n");
        sharedData.IPEPrint("by a single space.\n\n");
        sharedData.IPEPrint("\n\nCommands and their parameters are not case sensitive. Commands will\nbe processed according to command order of precedence, not the order\nin which they appear on the command line.\n\nThe program will return an exit code upon completion which will\nindicate either successful completion, or describe the reason for \nfailure.");
        
        // The version is fetched from sharedData each time help is printed, not fixed in the text.
        sharedData.IPEPrint("\n\nVersion " + sharedData.getVersion() + "\n");
        sharedData.IPEPrint("\nCopyright (C) Sample Vendor Co. 2013 ");

    }

    /**
     * Prints the general ipecmd help. Unlike displayOtherToolsHelp, it never looks at
     * activeToolSelection, so its output is the same for every selection.
     */
    private void displayIpecmdHelp() {

        sharedData.IPEPrint("------------------------------------------------------------------------------------------------------\n");
        sharedData.IPEPrint("                                    IPECMD COMMAND LINE HELP                                          \n");
        sharedData.IPEPrint("------------------------------------------------------------------------------------------------------\n");
        sharedData.IPEPrint("Usage: ipecmd <deviceName> <toolName> [Options] \n");
        sharedData.IPEPrint("Note: More examples available in [Readme for IPECMD.html] under installation docs folder\n");
        sharedData.IPEPrint("------------------------------------------------------------------------------------------------------\n");
        // The option column is again 21 characters wide, but the Default column sits further right
        // than in displayOtherToolsHelp. Rows copied between the two tables need their padding
        // adjusted.
        sharedData.IPEPrint("Options              Description                                            Default\n");
        sharedData.IPEPrint("------------------------------------------------------------------------------------------------------\n");
        
        sharedData.IPEPrint("#                    Communication Ports 1 thru 255 supported.  \n");
        sharedData.IPEPrint("                     Com Port 5 indicates USB.\n");
        sharedData.IPEPrint("                     Other Com ports indicates RS232\n");
		sharedData.IPEPrint("A                    VDDAPP(Applicable only for PM3)                         Device Specific\n");
        sharedData.IPEPrint("B<Operation><path>   Environment Operation                                   None\n                     Operation L: = Load Environment,\n                     All paths = full file\n                     path. All paths located\n                     on the PM3Card must be\n                     preceeded by a 'P' All\n                     Paths on the computer\n                     must be preceeded by a\n                      'C'\n                     ");
        sharedData.IPEPrint("                     Operation S: = Save Environment,\n                     All paths = full environment\n                     path. All paths located\n                     on the PM3Card must be\n                     preceeded by a 'P' All\n                     Paths on the computer\n                     must be preceeded by a\n                     'C'\n                     ");
        sharedData.IPEPrint("                     Operation D: = Delete Environment,\n                     All paths = full file\n                     path. All paths located\n                     on the PM3Card must be\n                     preceeded by a 'P' All\n                     Paths on the computer\n                     must be preceeded by a\n                     'C'\n                     ");
        sharedData.IPEPrint("                     Operation C: = Copy Environment,\n                     path = full file path to\n                     the environment file of\n                     the environemnt to be copied,\n                     followed by the path to\n                     the destination directory.\n                     The two paths must be\n                     separated by an asterisk\n                     (*), and each path must\n                     be preceded by either 'C'\n                     if the path is on the\n                     computer or 'P' if the\n                     path is on the PM3.\n                     ");
        sharedData.IPEPrint("                     Operation V: = View Environment,\n                     path = full file path to\n                     the environment file of\n                     the environemnt to be viewed.\n                     All paths located\n                     on the PM3Card must be\n                     preceeded by a 'P' All\n                     Paths on the computer\n                     must be preceeded by a\n                     'C'\n                     ");
        sharedData.IPEPrint("C                    Blank Check Device                                       Do not Blank Check\n");
        sharedData.IPEPrint("D< file>              OSSuite File Selection                                   None\n");
        sharedData.IPEPrint("E                    Erase Flash Device                                       Do Not Erase\n");
        sharedData.IPEPrint("F< file>              Hex File Selection                                       None\n");
        sharedData.IPEPrint("G<Type><range/path>  Read functions                                           None\n                     Type F: = read into hex file, \n                     path = full file path,\n                     range is not used\n                     Types P,E,I,C,B,A,D: = ouput read of Program,\n                     EEPROM, ID ,Configuration\n                     Boot and Auxiliary,\n          Device Information Area\n                   Memory to the screen. P and E \n                     must be followed by an address \n                     range in the form of x-y where\n                     x is the start address and y is\n                     the end address both in hex,\n                     path is not used\n                     ");
        sharedData.IPEPrint("I                    Display Device ID                                         Do Not Display\n");
        sharedData.IPEPrint("J                    High voltage MCLR(Not Selected)                           Selected\n");
        sharedData.IPEPrint("K                    Display Hex File Checksum                                 Do Not Display\n");
        sharedData.IPEPrint("L                    Low voltage programming(For devices that support PGM pin) Not Selected\n");
        sharedData.IPEPrint("M<memory region>     Program Device                                            Do Not Program\n");
        sharedData.IPEPrint("                     memory regions:\n");
        sharedData.IPEPrint("                       P = Program memory\n                       E = EEPROM\n                       I = ID memory\n                       C = Configuration memory\n                       B = Boot memory\n                       A = Auxiliary memory\n                      If no region is entered, the entire\n                     device will be programmed.\n                     ");
        sharedData.IPEPrint("N                    VDD Nominal(Applicable only for PM3)                      Device Specific\n");
        // Options starting with O take one or two more letters to pick the function. For example,
        // OG, OGS and OGM are separate options, not one option with different arguments.
        sharedData.IPEPrint("OA<Type><Value>      ICD4, ICD5 and ICE4 Setting                                              None\n");
        sharedData.IPEPrint("                     Types:\n");
        sharedData.IPEPrint("                       A = PGC resistor value in Kohms\n                       B = PGC resistor value in Kohms\n                       C =PGC Config 0-None, 1-Pull up, 2-Pull down\n                       D =PGD Config 0-None, 1-Pull up, 2-Pull down\n                       S =Programming Speed 0-Minimum, 1-Medium, 2-Maximum\n                       L =LED Brightness 1-10\n                       ");
        sharedData.IPEPrint("OB                   Batch Mode Operation                                      None \n");
        sharedData.IPEPrint("OD                   VDD First(Applicable only for PICKIT3, ICD3, ICD4, ICD5 and ICE4)           VPP First \n");
        sharedData.IPEPrint("OE                   Description file for saving environment                   None \n");
        sharedData.IPEPrint("OK                   Just Connect                                              None \n");
        sharedData.IPEPrint("OL                   Release from Reset(Not Applicable for PM3)                Hold in reset \n");
        sharedData.IPEPrint("OM                   Miscellaneous file for saving environment                 None \n");
        sharedData.IPEPrint("OP<range>            Preserve Program memory                                   Do Not Preserve \n");
        sharedData.IPEPrint("                     E.g - OP0-1FF");
        sharedData.IPEPrint("OG<imagename>        PICKIT3/PICKIT4/PICKIT5 Programmer-to-go(Applicable only for PICKIT3/PICKIT4/PICKIT5)     None");
        sharedData.IPEPrint("OGS<imagename>       PICKIT4/PICKIT5 Programmer-to-go(Applicable only for PICKIT4/PICKIT5 Send Image alone)     None");
        sharedData.IPEPrint("OGM<imagename>       PICKIT4/PICKIT5 Programmer-to-go(Applicable only for PICKIT4/PICKIT5 Program Device alone)     None");
        sharedData.IPEPrint("OGL                  PICKIT4/PICKIT5 Programmer-to-go(Applicable only for PICKIT4/PICKIT5 Lists the PTG images from SDCard)     None");
        sharedData.IPEPrint("OGA<imagename>       PICKIT4/PICKIT5 Programmer-to-go(Applicable only for PICKIT4/PICKIT5 Sets given image as active image)     None");
        sharedData.IPEPrint("OGD<imagename>       PICKIT4/PICKIT5 Programmer-to-go(Applicable only for PICKIT4/PICKIT5 Delete the given image)     None");
        sharedData.IPEPrint("OGR<imagename>       PICKIT4/PICKIT5 Programmer-to-go(Applicable only for PICKIT4/PICKIT5 Reset the statistics for the given image)     None");
        sharedData.IPEPrint("OGG                  PICKIT4/PICKIT5 Programmer-to-go(Applicable only for PICKIT4/PICKIT5 Gets the current active image)     None");
        sharedData.IPEPrint("OH                   Erase All Before Programming (Not Selected)               Selected");
        sharedData.IPEPrint("OC<memory region>    Select memory regions(Applicable with Programmer-to-go)   All regions selected\n");
        sharedData.IPEPrint("                     memory regions:\n");
        sharedData.IPEPrint("                       P = Program memory\n                       E = EEPROM\n                       I = ID memory\n                       C = Configuration memory\n                       ");
        sharedData.IPEPrint("OI                   Display Device ID Revision(Applicable only for PM3)       Do Not Display\n");
        sharedData.IPEPrint("OID                  Preserve User ID memory on Program                                Do Not Preserve\n");
        sharedData.IPEPrint("OJ<Value>            JTAG interface selection 2wire or 4wire                   None\n");
        sharedData.IPEPrint("ORI<Value>           Interface setting for AVR/ SAM devices Interfaces: [JTAG, SWD, UPDI, ISP, TPI, PDI, HVPP, HVSP] \n");
        sharedData.IPEPrint("ORS<Value>           Speed setting for AVR/ SAM devices Speed in MHz\n");
        sharedData.IPEPrint("ORN                  No high voltage activation mode");
        sharedData.IPEPrint("ORH                  Simple pulse activation mode");
        sharedData.IPEPrint("ORU                  User Power Toggle");
        sharedData.IPEPrint("OSC                  CP=OFF Checksum.\n");
        sharedData.IPEPrint("OSB                  Disable bluetooth from PICkit5.\n");
        // The level names are those of java.util.logging.Level, numbered from 0 for OFF to 7 for
        // FINEST.
        sharedData.IPEPrint("OSL<Level0..7><Path> Enable diagnostics log Levels: [0=OFF, 1=SEVERE, 2=WARNING, 3=INFO, 4=CONFIG, 5=FINE, 6=FINER, 7=FINEST] \n");
        sharedData.IPEPrint("OGP                  PTG-Go-To.\n");
        sharedData.IPEPrint("OSO                  Enable OTP Program\n");
        sharedData.IPEPrint("OSF                  Enable OTP Fuse Config bit programming\n");
        sharedData.IPEPrint("OT                   Switches the memory from single partition to dual partition mode.    Do Not Overwrite\n");
        sharedData.IPEPrint("OU                   Overwrite Calibration memory                                 Do Not Overwrite\n");
        sharedData.IPEPrint("OV                   Verify Device ID before program                              None\n");
        // OWD and OWT each appear twice. Given alone they list installed packs; given a version
        // argument they select one.
        sharedData.IPEPrint("OWD                  Lists installed device packs                                 None\n");
        sharedData.IPEPrint("OWD<DFP VERSION>     Set specific device pack                                     None\n");
        sharedData.IPEPrint("OWT                  Lists installed tool packs                                   None\n");
        sharedData.IPEPrint("OWT<TOOLPACK VER>    Set specific tool pack                                       None\n");
        sharedData.IPEPrint("OZ                   CRC32 Checksum                                               None\n");
        sharedData.IPEPrint("ORR                  Reset Before and After Programming for J32Debug Probe       Selected\n");        
        sharedData.IPEPrint("P<part>              Part Selection. Example: 16f877                           None\n");
        sharedData.IPEPrint("Q                    Quiet Mode, no screen output(Applicable only for PM3)     Quiet mode off\n");
        sharedData.IPEPrint("R<on> <off>          Safe/Restricted Mode(Applicable only for PM3)             None\n");
        sharedData.IPEPrint("S< file>              SQTP File Selection                                       None\n");
        // T takes a second letter. P selects a tool by the short codes listed below, and S selects
        // one by serial number, as in the printed examples.
        sharedData.IPEPrint("T                    P = Tool Selection.\n                      E.g -TPRICE for RealICE -TPPK3 for PICKIT3 \n");
        sharedData.IPEPrint("                     S = Specific Tool Selection using Serial No.\n                      E.g -TSBUR1234566 \n");
        // The left column is the tool's display name and the right column is the short code given
        // after -TP. Several of these codes, such as RICE, PK3 and SNAP, are the same strings
        // displayOtherToolsHelp compares to choose its banner.
        sharedData.IPEPrint("                     Short Name for Tools\n");
        sharedData.IPEPrint("                     REALICE - RICE      \n");
        sharedData.IPEPrint("                     ICD3    - ICD3      \n");
        sharedData.IPEPrint("                     PICKIT3 - PK3       \n");
        sharedData.IPEPrint("                     PM3     - PM3       \n");
        sharedData.IPEPrint("                     ICD4     - ICD4       \n");
        sharedData.IPEPrint("                     ICD5     - ICD5       \n");
        sharedData.IPEPrint("                     ICE4     - ICE4       \n");
        sharedData.IPEPrint("                     PICKIT4  - PK4       \n");
        sharedData.IPEPrint("                     PICKIT5  - PK5       \n");
        sharedData.IPEPrint("                     SNAP    - SNAP       \n");
        sharedData.IPEPrint("                     PKOB3    - PKOB       \n");
        sharedData.IPEPrint("                     PKOB4    - PKOB4       \n");
         sharedData.IPEPrint("                     PICKITBASIC  -  PKBASIC       \n");
        sharedData.IPEPrint("                     J-32      - J32       \n");
        sharedData.IPEPrint("V                    VPP(Applicable only for PM3)                              Device Specific\n");
        sharedData.IPEPrint("W                    Power target from tool                                  Externally power target\n ");
        sharedData.IPEPrint("X                    VDD Max(Applicable only for PM3)                          Device Specific\n");
        sharedData.IPEPrint("Y<memory region>     Verify Device                                             Do Not Verify\n");
        sharedData.IPEPrint("                     P = Program memory\n                     E = EEPROM\n                     I = ID memory\n                     C = Configuration memory\n                     B = Boot memory\n                     A = Auxiliary memory\n                     If no region is entered, the entire\n                     device will be verified.\n                     ");
        sharedData.IPEPrint("Z                    Preserve EEData on Program                                Do Not Preserve\n");
        sharedData.IPEPrint("?                    Help Screen                                               Not Shown\n\n");

        
        // This is the same footer as in displayOtherToolsHelp. Keep both copies in step.
        sharedData.IPEPrint("\n\nEach option must be immediately preceeded by a switch, Which can\n");
        sharedData.IPEPrint("be either a dash <-> or a slash </> and options must be separated\n");
        sharedData.IPEPrint("by a single space.\n\n");
        sharedData.IPEPrint("\n\nCommands and their parameters are not case sensitive. Commands will\nbe processed according to command order of precedence, not the order\nin which they appear on the command line.\n\nThe program will return an exit code upon completion which will\nindicate either successful completion, or describe the reason for \nfailure.");
        
        // As in the other table, the version comes from sharedData at print time.
        sharedData.IPEPrint("\n\nVersion " + sharedData.getVersion() + "\n");
        sharedData.IPEPrint("\nCopyright (C) Sample Vendor Co. 2013 ");

    }


    /**
     * The -OT option is accepted only with read, verify or read-partition-config operations. The
     * device counts as multi-partition when getIDOntoPartition() is non-empty. Returns false only
     * on the two -OT error paths; the PROGRAM_DEVICE path always returns true.
     */
    private boolean switchToDualPartitionMode() {
        boolean args_pass = true;
        if (isOperationFlagSet(CommandCodes.SWITCH_TO_DUAL_PARTITION)) {
            if((!isOperationFlagSet(CommandCodes.READ_TARGET)) && (!isOperationFlagSet(CommandCodes.VERIFY_DEVICE)) && (!isOperationFlagSet(CommandCodes.READ_PARTITION_CONFIG))){
                String sError = "-OT argument can be used only for read and verification operations in dual partition mode -" + m_FormatedDeviceString;
                sharedData.quitAndSendErrorCode(sError, CommandCodes.INVALID_CMDLINE_ARG);
                args_pass =  false;
            }
            else if(!ipeLibrary.getXPICDeviceInfo().getIDOntoPartition().isEmpty()) /* multi-partition device */{
                Assembly activeAssembly = ipeLibrary.getAssemblySession();
                // The lookup holds one MemoryModel per registered class. Only those that are also
                // MultiPartition get their mode changed, and every such model is switched, not
                // just the first.
                Collection<? extends Class> c = activeAssembly.getLookup().lookupResult(MemoryModel.class).allClasses();
                Iterator<? extends Class> iterator = c.iterator();

                while(iterator.hasNext())
                {
                    Class clazz = iterator.next();

                    MemoryModel mem = (MemoryModel)activeAssembly.getLookup().lookup(clazz);

                    if(mem instanceof MultiPartition)
                    {
                        ((MultiPartition)mem).SetMode(MultiPartition.MODE.MULTIPLE);
                    }
                }
            }
            else {
                String sError = sharedData.getStringFromBundle("IPECMD.DEVICE_MULTIPARTITIONED") + " -" + m_FormatedDeviceString;
                sharedData.quitAndSendErrorCode(sError, CommandCodes.INVALID_DEVICE);
                args_pass =  false;
            }
        }
        else if(isOperationFlagSet(CommandCodes.PROGRAM_DEVICE)){
            // Without -OT, programming still uses multiple-partition mode when the device is both
            // partition-capable and currently partitioned. Partition 1 is made the active target.
            if(!ipeLibrary.getXPICDeviceInfo().getIDOntoPartition().isEmpty()){ /* multipartition device */
                if(ipeLibrary.isPartitioned()){
                    Assembly activeAssembly = ipeLibrary.getAssemblySession();
                    Collection<? extends Class> c = activeAssembly.getLookup().lookupResult(MemoryModel.class).allClasses();
                    Iterator<? extends Class> iterator = c.iterator();

                    while(iterator.hasNext())
                    {
                        Class clazz = iterator.next();

                        MemoryModel mem = (MemoryModel)activeAssembly.getLookup().lookup(clazz);

                        if(mem instanceof MultiPartition)
                        {
                            ((MultiPartition)mem).SetMode(MultiPartition.MODE.MULTIPLE);
                            ((MultiPartition)mem).SetActivePartition(1);
                        }
                    }
                }
            }   
        }
        return args_pass;
	}
	
	/**
	 * JTAG is mapped to a plugin board only for PIC32MX, PIC32MZ and PIC32WK device names. Any
	 * other device returns false without calling quitAndSendErrorCode, so the caller must report
	 * it. Without the JTAG flag this always returns true.
	 */
	private boolean updatePluginBoard(){
        boolean args_pass = true;
        if (isOperationFlagSet(CommandCodes.JTAG_SUPPORT)) {
            if(ipeLibrary.getAssemblySession().GetDeviceName().startsWith("PIC32MX")) {
                ipeLibrary.getAssemblySession().SetPluginBoard("PIC32JTAG");
            }
            else if(ipeLibrary.getAssemblySession().GetDeviceName().startsWith("PIC32MZ")) {
                ipeLibrary.getAssemblySession().SetPluginBoard("PIC32MZJTAG");
            }
            else if(ipeLibrary.getAssemblySession().GetDeviceName().startsWith("PIC32WK")) {
                ipeLibrary.getAssemblySession().SetPluginBoard("PIC32WKJTAG");
            }
            else {
                args_pass = false;
            }
        }
        return args_pass;
	}

    /*
     *Sanity of EE Range addresses to check if the addresses are same or invalid
     */    
    private boolean ValidateEERangeAddresses(String EERange)
    {
        String EESplitRange[] = EERange.toLowerCase().split("-");
        String startAddress = EESplitRange[0];//Start Address for EE Range
        String endAddress = EESplitRange[1];//End Address for EE Range
        return ipeLibrary.isValidRange(Long.parseLong(startAddress, 16), Long.parseLong(endAddress, 16), "eeprom");
    }
    
    private void checkIfDeviceIsPartitioned()
    {
        if(isOperationFlagSet(CommandCodes.CHECK_PARTITION))
        {
            if(m_FormatedDeviceString!=null)
            {
                if(ipeLibrary.CheckAssemblySessionActive())
                {
                    if(!ipeLibrary.getXPICDeviceInfo().getIDOntoPartition().isEmpty())
                        sharedData.IPEPrint(m_FormatedDeviceString+" is a partitioned device");
                    else
                        sharedData.IPEPrint(m_FormatedDeviceString+" is not a partitioned device");
                }
                else
                {
                    sharedData.quitAndSendErrorCode("Error in fetching assembly session for the device", CommandCodes.DEVICE_ERROR);
                }
            }
            else
            {
                sharedData.quitAndSendErrorCode("Device seems to be null", CommandCodes.DEVICE_ERROR);
            }
        }
    }
    private void listDeviceActions()
    {
        Map<String, String> devActions = ipeLibrary.getDeviceActionsMap();
        if (!devActions.isEmpty()) {
            Set entrySet = devActions.entrySet();
            Iterator it = entrySet.iterator();
            Map.Entry me;
            while (it.hasNext()) {
                me = (Map.Entry) it.next();
                // Keys are printed with all whitespace removed, which is the same form that
                // validateDeviceActions compares against.
                sharedData.IPEPrint("Device Actions : " + ((String) me.getKey()).replaceAll("\\s+",""));
            }
        }
        else
        {
            sharedData.IPEPrint("Device Actions Not found");
        }
    }
    /**
     * Matching ignores case and all whitespace on both sides, so "Erase All" and "eraseall" are
     * equal. The first matching entry wins, and its value, not its key, is kept as the function
     * name.
     */
    private boolean validateDeviceActions(String devActionName) {
        Map<String, String> devActions = ipeLibrary.getDeviceActionsMap();
        boolean validate = false;
        Set entrySet = devActions.entrySet();
        Iterator it = entrySet.iterator();
        Map.Entry me;
        while (it.hasNext()) {
            me = (Map.Entry) it.next();
            if (((String) me.getKey()).replaceAll("\\s+", "").equalsIgnoreCase(devActionName.replaceAll("\\s+", ""))) {
                m_DevActionFuncName = (String) me.getValue();
                validate = true;
                break;
            }
        }
        return validate;
    }
    /**
     * The PTG sub-commands run in a fixed order within one call: list, set active, delete, reset,
     * get active, press GO. One invocation can therefore combine them, for example setting an
     * image active and then reading it back.
     */
    private boolean browsePTGImage()
    {
        boolean args_pass = true;
        if (isOperationFlagSet(CommandCodes.PTG_SUPPORT))
        {
            if (IsPTGImageFlagSet(CommandCodes.LIST_PTGIMAGES))
                getPK5PTGImageList();

            if (IsPTGImageFlagSet(CommandCodes.SETACTIVE_PTGIMG))
            {
                if (m_PTGImageName == null || m_PTGImageName.isEmpty())
                {
                    sharedData.IPEPrint(sharedData.getStringFromBundle("IPECMD.PTGIMAGE_NOTFOUND"));
                    args_pass = false;
                }
                else
                {
                    PtgImageInfo img = new PtgImageInfo(m_PTGImageName);
                    // An unknown image name here ends through quitAndSendErrorCode with OPFAILURE
                    // while args_pass stays true.
                    if (validatePTGImages(m_PTGImageName))
                    {
                        ipeLibrary.setPK5PTGActiveImage(img);
                        try {
                            if (ipeLibrary.getPK5PTGActiveImage().getImageName() == null)
                                sharedData.IPEPrint(sharedData.getStringFromBundle("IPECMD.ACTIVEIMAGE_NOTFOUND"));
                            else
                                sharedData.IPEPrint(sharedData.getStringFromBundle("IPECMD.ACTIVEIMAGE") + ipeLibrary.getPK5PTGActiveImage().getImageName());
                        } catch (Exception ex) {
                            MPLABLogger.mplog.log(Level.WARNING, "Exception ", ex);
                        }
                    }
                    else
                    {
                        sharedData.quitAndSendErrorCode(sharedData.getStringFromBundle("IPECMD.PTGIMAGE_NOTFOUND"), CommandCodes.OPFAILURE);

                    }
                }
            }

            if (IsPTGImageFlagSet(CommandCodes.DELETE_PTGIMAGE))
            {
                if (m_PTGImageName == null || m_PTGImageName.isEmpty())
                {
                    sharedData.IPEPrint(sharedData.getStringFromBundle("IPECMD.PTGIMAGE_NOTFOUND"));
                    args_pass = false;
                }
                else
                {
                    PtgImageInfo img = new PtgImageInfo(m_PTGImageName);
                    // Deletion requires the image to exist and an active image to be set. If no
                    // active image is set, the request falls to CANNOT_DELETEIMAGE.
                    if (validatePTGImages(m_PTGImageName) && ipeLibrary.getPK5PTGActiveImage().getImageName() != null)
                    {
                        // The active image is never deleted; only a warning is printed.
                        if (m_PTGImageName.equals(ipeLibrary.getPK5PTGActiveImage().getImageName())) {
                            sharedData.IPEPrint(sharedData.getStringFromBundle("IPECMD.PTG_DEL_WARNING"));
                        }
                        else {
                            ipeLibrary.deletePK5PTGImage(img);
                            sharedData.IPEPrint(m_PTGImageName + " " + sharedData.getStringFromBundle("IPECMD.DELETEIMAGE"));
                        }
                    }
                    else
                    {
                        sharedData.IPEPrint(sharedData.getStringFromBundle("IPECMD.CANNOT_DELETEIMAGE"));
                    }
                }
            }

            if(IsPTGImageFlagSet(CommandCodes.RESET_PTGIMG))
            {
                PtgImageInfo img = new PtgImageInfo(m_PTGImageName);

                if (m_PTGImageName == null || m_PTGImageName.isEmpty())
                {
                    sharedData.IPEPrint(sharedData.getStringFromBundle("IPECMD.PTGIMAGE_NOTFOUND"));
                    args_pass = false;
                }
                else
                {
                    if (validatePTGImages(m_PTGImageName))
                    {
                        ipeLibrary.resetPK5PTGStats(img);
                        sharedData.IPEPrint(sharedData.getStringFromBundle("IPECMD.RESETSTATS") + m_PTGImageName);
                    }
                    else
                    {
                        sharedData.IPEPrint(sharedData.getStringFromBundle("IPECMD.PTGIMAGE_NOTFOUND"));
                        args_pass = false;
                    }
                }
            }

            if(IsPTGImageFlagSet(CommandCodes.GETACTIVE_PTGIMG))
            {
                try {
                    if (ipeLibrary.getPK5PTGImageList() != null && ipeLibrary.getPK5PTGActiveImage().getImageName() != null)
                    {
                        sharedData.IPEPrint(sharedData.getStringFromBundle("IPECMD.ACTIVEIMAGE") + ipeLibrary.getPK5PTGActiveImage().getImageName());
                    }
                    else
                    {
                        sharedData.IPEPrint(sharedData.getStringFromBundle("IPECMD.PTGIMAGE_NOTFOUND"));
                        args_pass = false;
                    }
                } catch(NullPointerException | RIExceptions ex)
                {
                    MPLABLogger.mplog.log(Level.INFO, "Exception ", ex);
                }
            }
            if(IsPTGImageFlagSet(CommandCodes.PRESS_PTG_GO))
            {
                try {
                    // GO is pressed only after connectAsPTG succeeds. Any exception is logged and
                    // does not change args_pass.
                    if (ipeLibrary.connectAsPTG()) {
                        ipeLibrary.runPtgGoButton();
                        sharedData.IPEPrint("Programmed Succesfully in PTG mode");
                    }
                } catch (Exception ex) {
                    MPLABLogger.mplog.log(Level.INFO, "Exception ", ex);
                }

            }
        }
        return args_pass;
	}

    /**
     * Names are compared exactly and case-sensitively. A null image list ends through
     * quitAndSendErrorCode. An RIExceptions is logged and the method returns false. A match
     * returns true directly, so imgFound is only the not-found result.
     */
    private boolean validatePTGImages(String imgName)
    {
        boolean imgFound = false;
        List<PtgImageInfo> imageList;
        try
        {
            imageList = ipeLibrary.getPK5PTGImageList();
            if (imageList != null)
            {
                for (int i = 0; i < imageList.size(); i++)
                {
                    if (imageList.get(i).getImageName().equals(imgName))
                    {
                        return true;
                    }
                }
            }
            else
                sharedData.quitAndSendErrorCode(sharedData.getStringFromBundle("IPECMD.PTGIMAGE_NOTFOUND"), CommandCodes.OPFAILURE);
        }
        catch(RIExceptions ex)
        {
            MPLABLogger.mplog.log(Level.WARNING,"Exception",ex);
        }
        return imgFound;
    }

    private void SubmitDeviceAction() {
        ipeLibrary.runner.submitFunctionCall(m_DevActionFuncName, new Object[]{});
    }
    /**
     * The local adaptersList hides the field of the same name. With no serial given, exactly one
     * attached adapter must exist. With one serial, it must be among the attached adapters, and
     * the field then receives the full discovered list. More than one serial is rejected.
     */
    private boolean adapterSanity(List<String> toolSerial) throws ServiceQueryException {
        boolean args_pass = true;
        List<String> adaptersList = ipeLibrary.listAdapters();
        if (toolSerial.isEmpty()) {
            if (adaptersList.isEmpty()) {
                parseErrorMsg = sharedData.getStringFromBundle("IPECMD.PM5PA_NOT_FOUND");
                sharedData.quitAndSendErrorCode(parseErrorMsg, CommandCodes.INVALID_CMDLINE_ARG);
                args_pass = false;
            } else if (adaptersList.size() == 1) {
                this.adaptersList = adaptersList;
            } else if (adaptersList.size() > 1) {
                parseErrorMsg = sharedData.getStringFromBundle("IPECMD.MULTIPLE_ADAPTER_AVL");
                sharedData.quitAndSendErrorCode(parseErrorMsg, CommandCodes.INVALID_CMDLINE_ARG);
                args_pass = false;
            }
        } else if (toolSerial.size() == 1) {
            boolean matchSerial = false;
            for (String toolSerial1 : toolSerial) {
                if (adaptersList.contains(toolSerial1)) {
                    matchSerial = true;
                }
            }
            if (!matchSerial) {
                parseErrorMsg = sharedData.getStringFromBundle("IPECMD.INCORRECT_ADAPTER_SERIAL");
                sharedData.quitAndSendErrorCode(parseErrorMsg, CommandCodes.INVALID_CMDLINE_ARG);
                args_pass = false;
            } else {
                this.adaptersList = adaptersList;
            }
        } else if (toolSerial.size() > 1) {
            parseErrorMsg = sharedData.getStringFromBundle("IPECMD.MULTIPLE_ADAPTER");
            sharedData.quitAndSendErrorCode(parseErrorMsg, CommandCodes.INVALID_CMDLINE_ARG);
            args_pass = false;
        }
        return args_pass;
    }

    /**
     * Resolves pm5MainSerial, which pm5MainAdapterSanity and the PM5 listings depend on. With no
     * serial given, exactly one PM5 unit must be attached; a single given serial must match an
     * attached unit. ServiceQueryException from the listing is handled here with LIST_PM5_ERROR.
     */
    private boolean pm5MainSerialSanity(List<String> toolSerial) throws ServiceQueryException {
        boolean args_pass = true;
        try {
            List<String> pm5List = ipeLibrary.listPM5Units();
            if (toolSerial.isEmpty()) {
                if (pm5List.isEmpty()) {
                    parseErrorMsg = sharedData.getStringFromBundle("IPECMD.PM5_NOT_FOUND");
                    sharedData.quitAndSendErrorCode(parseErrorMsg, CommandCodes.INVALID_CMDLINE_ARG);
                    args_pass = false;
                } else if (pm5List.size() == 1) {
                    pm5MainSerial = pm5List.get(0);
                } else if (pm5List.size() > 1) {
                    parseErrorMsg = sharedData.getStringFromBundle("IPECMD.MULTIPLE_PM5_AVL");
                    sharedData.quitAndSendErrorCode(parseErrorMsg, CommandCodes.INVALID_CMDLINE_ARG);
                    args_pass = false;
                }
            } else if (toolSerial.size() == 1) {
                boolean matchSerial = false;
                for (String toolSerial1 : toolSerial) {
                    if (pm5List.contains(toolSerial1)) {
                        matchSerial = true;
                    }
                }
                if (!matchSerial) {
                    parseErrorMsg = sharedData.getStringFromBundle("IPECMD.INCORRECT_PM5_SERIAL");
                    sharedData.quitAndSendErrorCode(parseErrorMsg, CommandCodes.INVALID_CMDLINE_ARG);
                    args_pass = false;
                } else {
                    pm5MainSerial = toolSerial.get(0);
                }
            } else if (toolSerial.size() > 1) {
                parseErrorMsg = sharedData.getStringFromBundle("IPECMD.MULTIPLE_PM5");
                sharedData.quitAndSendErrorCode(parseErrorMsg, CommandCodes.INVALID_CMDLINE_ARG);
                args_pass = false;
            }
        }
        catch (ServiceQueryException serv) {
            sharedData.quitAndSendErrorCode(serv.getErrorMessage(), CommandCodes.LIST_PM5_ERROR);
            args_pass = false;
        }
        return args_pass;
    }

    /**
     * pm5MainSerial must already be resolved. Every given serial must be a sub-unit of that main
     * unit; the first miss fails the check. An empty serial list always fails, with one message
     * when no sub-units exist and another when some exist but none were named. On success the
     * field holds exactly the given serials.
     */
    private boolean pm5MainAdapterSanity(String pm5MainSerial, List<String> toolSerial) {
        boolean args_pass = true;
        try {
            List<String> adpList = ipeLibrary.listPM5MainSubUnits(pm5MainSerial);
            if (!toolSerial.isEmpty()) {
                boolean matchSerial = false;
                for (String toolSerial1 : toolSerial) {
                    if (adpList.contains(toolSerial1)) {
                        matchSerial = true;
                    } else {
                        matchSerial = false;
                        break;
                    }
                }
                if (!matchSerial) {
                    parseErrorMsg = sharedData.getStringFromBundle("IPECMD.INCORRECT_ADAPTER_SERIAL");
                    sharedData.quitAndSendErrorCode(parseErrorMsg, CommandCodes.INVALID_CMDLINE_ARG);
                    args_pass = false;
                } else {
                    this.adaptersList = toolSerial;
                }
            } else {
                if (adpList.isEmpty()) {
                    parseErrorMsg = sharedData.getStringFromBundle("IPECMD.PM5PA_NOT_FOUND");
                    sharedData.quitAndSendErrorCode(parseErrorMsg, CommandCodes.INVALID_CMDLINE_ARG);
                    args_pass = false;
                } else {
                    parseErrorMsg = sharedData.getStringFromBundle("IPECMD.NO_ADAPTER_SERIAL");
                    sharedData.quitAndSendErrorCode(parseErrorMsg, CommandCodes.INVALID_CMDLINE_ARG);
                    args_pass = false;
                }
            }
        }
        catch (ServiceQueryException serv) {
            sharedData.quitAndSendErrorCode(serv.getErrorMessage(), CommandCodes.LIST_ADAPTER_ERROR);
            args_pass = false;
        }
        return args_pass;
    }

    private boolean listAdapters(List<String> toolSerial) {
        boolean args_pass = true;
        try {
            // Runs only when the list-adapters command was requested. For PM5 the main unit is
            // resolved first, and its sub-units are listed.
            if (isLaCmdActive) {
                if (activeToolSelection.equalsIgnoreCase("PM5PA")) {
                    List<String> adaptersList = ipeLibrary.listAdapters();
                    sharedData.IPEPrint("\nAdapters:");
                    for (int i = 0; i < adaptersList.size(); i++) {
                        sharedData.IPEPrint((i + 1) + ") " + adaptersList.get(i));
                    }
                }
                if (activeToolSelection.equalsIgnoreCase("PM5") && pm5MainSerialSanity(toolSerial)) {
                    List<String> adaptersList = ipeLibrary.listPM5MainSubUnits(pm5MainSerial);
                    sharedData.IPEPrint("\nAdapters:");
                    for (int i = 0; i < adaptersList.size(); i++) {
                        sharedData.IPEPrint((i + 1) + ") " + adaptersList.get(i));
                    }
                }
            }
        } catch (ServiceQueryException serv) {
            sharedData.quitAndSendErrorCode(serv.getErrorMessage(), CommandCodes.LIST_ADAPTER_ERROR);
            args_pass = false;
        }
        return args_pass;
    }

    /**
     * Runs only when the list-environments command was requested. For PM5PA, adapterSanity must
     * run first because it fills the adaptersList field passed to listEnvironments.
     */
    private boolean listEnvironments(List<String> toolSerial, List<String> adaptSerial) {
        boolean args_pass = true;
        try {
            if (isLeCmdActive) {
                if (activeToolSelection.equalsIgnoreCase("PM5PA") && adapterSanity(adaptSerial)) {
                    Map<String, List<String>> environment = ipeLibrary.listEnvironments(adaptersList);
                    for (String adapter : environment.keySet()) {
                        sharedData.IPEPrint("\nAdapter: " + adapter);
                        for (int i = 0; i < environment.get(adapter).size(); i++) {
                            String env = environment.get(adapter).get(i);
                            sharedData.IPEPrint((i + 1) + ") " + env);
                        }
                    }
                } else if (activeToolSelection.equalsIgnoreCase("PM5") && adaptSerial.isEmpty() && pm5MainSerialSanity(toolSerial)) {
                    List<String> envList = ipeLibrary.listPM5MainEnvironments(pm5MainSerial);
                    sharedData.IPEPrint("PM5 Environments:");
                    for (int i = 0; i < envList.size(); i++) {
                        sharedData.IPEPrint((i + 1) + ") " + envList.get(i));
                    }
                } else if (activeToolSelection.equalsIgnoreCase("PM5") && pm5MainSerialSanity(toolSerial) && pm5MainAdapterSanity(pm5MainSerial, adaptSerial)) {
                    Map<String, List<String>> environment = ipeLibrary.listPM5MainSubEnvironments(pm5MainSerial, adaptersList);
                    sharedData.IPEPrint("PM5 Environments:");
                    for (String adapter : environment.keySet()) {
                        sharedData.IPEPrint("\nAdapter: " + adapter);
                        for (int i = 0; i < environment.get(adapter).size(); i++) {
                            String env = environment.get(adapter).get(i);
                            sharedData.IPEPrint((i + 1) + ") " + env);
                        }
                    }
                }
            }
        } catch (ServiceQueryException serv) {
            sharedData.quitAndSendErrorCode(serv.getErrorMessage(), CommandCodes.LIST_ENVIRONMENT_ERROR);
            args_pass = false;
        }
        return args_pass;
    }

    private boolean getActiveEnvironments(List<String> genericResult, List<String> subAdapterResult){
        boolean status = true;
        try {
            if (isGaeCmdActive) {
                if(activeToolSelection.equalsIgnoreCase("PM5PA") && adapterSanity(subAdapterResult)){
                    Map<String, String> activeEnvironment = ipeLibrary.getActiveEnvironments(adaptersList);
                    for(String adapter: activeEnvironment.keySet()){
                        sharedData.IPEPrint("\nAdapter: " + adapter);
                        sharedData.IPEPrint(activeEnvironment.get(adapter));
                    }
                } else if(activeToolSelection.equalsIgnoreCase("PM5") && pm5MainSerialSanity(genericResult) && pm5MainAdapterSanity(pm5MainSerial, subAdapterResult)){
                    Map<String, String> pm5SubActiveEnvironment = ipeLibrary.getPM5MainSubActiveEnvironments(pm5MainSerial, adaptersList);
                    for(String adapter: pm5SubActiveEnvironment.keySet()){
                        sharedData.IPEPrint("\nAdapter: " + adapter);
                        sharedData.IPEPrint(pm5SubActiveEnvironment.get(adapter));
                    }
                } 

            }
        } catch(ServiceQueryException ex){
            status = false;
            sharedData.quitAndSendErrorCode(ex.getErrorMessage(), CommandCodes.GET_ACTIVE_ENVIRONMENT_ERROR);
        }
        return status;
    }

    private boolean getFirmwareInfo(List<String> genericResult, List<String> subAdapterResult){
        boolean status = true;
        try {
            if (isGfiCmdActive) {
                if(activeToolSelection.equalsIgnoreCase("PM5PA") && adapterSanity(subAdapterResult)){
                    Map<String, ?> firmwareInfo = ipeLibrary.getFirmwareInfo(adaptersList);

                    ObjectMapper objectMapper = new ObjectMapper();
                    for (String key : firmwareInfo.keySet()){
                        sharedData.IPEPrint("\nAdapter: " + key);
                        Object value = firmwareInfo.get(key);

                        // Serialising and re-reading turns an arbitrary response object into a
                        // tree whose top-level fields can be listed generically. A nested object
                        // or array value gives empty text from asText, so only scalar fields show
                        // a value here.
                        String jsonString = objectMapper.writeValueAsString(value);
                        JsonNode rootNode = objectMapper.readTree(jsonString);
                        rootNode.fields().forEachRemaining(field -> {
                            // Keys are upper-cased on this path only; the main-plus-adapter path
                            // below prints them as returned.
                            sharedData.IPEPrint(field.getKey().toUpperCase() + ": " + field.getValue().asText());
                        });
                    }
                } else if(activeToolSelection.equalsIgnoreCase("PM5") && subAdapterResult.isEmpty() && pm5MainSerialSanity(genericResult)) {
                    Pm5Versions pm5MainFirmwareInfo = ipeLibrary.getPM5MainFirmwareInfo(pm5MainSerial);

                    sharedData.IPEPrint("PM5 Firmware Info:");
                    ObjectMapper objectMapper = new ObjectMapper();
                    String jsonString = objectMapper.writeValueAsString(pm5MainFirmwareInfo);
                    JsonNode jsonNode = objectMapper.readTree(jsonString);
                    sharedData.IPEPrint("---");
                    traverseJsonNode(jsonNode);

                } else if(activeToolSelection.equalsIgnoreCase("PM5") && pm5MainSerialSanity(genericResult) && pm5MainAdapterSanity(pm5MainSerial, subAdapterResult)) {
                    Map<String, ?> pm5MainSubFirmwareInfo = ipeLibrary.getPM5MainSubFirmwareInfo(pm5MainSerial, adaptersList);

                    sharedData.IPEPrint("PA Firmware Info:");
                    ObjectMapper objectMapper = new ObjectMapper();
                    for(String key: pm5MainSubFirmwareInfo.keySet()){
                        sharedData.IPEPrint("\nAdapter: " + key);
                        Object value = pm5MainSubFirmwareInfo.get(key);
                        String jsonString = objectMapper.writeValueAsString(value);
                        JsonNode rootNode = objectMapper.readTree(jsonString);

                        rootNode.fields().forEachRemaining(field -> {
                            sharedData.IPEPrint(field.getKey() + ": " + field.getValue().asText());
                        });
                    }
                    
                }
            }
        } catch (ServiceQueryException ex){
            status = false;
            sharedData.quitAndSendErrorCode(ex.getErrorMessage(), CommandCodes.GET_FIRMWARE_INFORMATION_ERROR);
        } catch (JsonProcessingException e) {
            status = false;
            sharedData.quitAndSendErrorCode(e.getMessage(), CommandCodes.GET_FIRMWARE_INFORMATION_ERROR);
        }
        return status;
    }

    private boolean setActiveEnvironments(List<String> genericResult, List<String> subAdapterResult, String environemntName){
        boolean status = true;
        try {
            if (isSaeCmdActive) {
                if(activeToolSelection.equalsIgnoreCase("PM5PA") && adapterSanity(subAdapterResult)){
                    ipeLibrary.setActiveEnvironments(adaptersList, environemntName);
                } else if(activeToolSelection.equalsIgnoreCase("PM5") && pm5MainSerialSanity(genericResult) && pm5MainAdapterSanity(pm5MainSerial, subAdapterResult)){
                    ipeLibrary.setPM5MainSubActiveEnvironments(pm5MainSerial, adaptersList, environemntName);
                }
            }
        } catch (ServiceQueryException ex){
            status = false;
            sharedData.quitAndSendErrorCode(ex.getErrorMessage(), CommandCodes.SET_ACTIVE_ENVIRONMENT_ERROR);
        }
        return status;
    }

    private boolean deleteEnvironments(List<String> genericResult, List<String> subAdapterResult, String environemntName){
        boolean status = true;
        try {
            if (isDeCmdActive) {
                if(activeToolSelection.equalsIgnoreCase("PM5PA") && adapterSanity(subAdapterResult)){
                    ipeLibrary.deleteEnvironments(environemntName, adaptersList);
                } else if(activeToolSelection.equalsIgnoreCase("PM5") && subAdapterResult.isEmpty() && pm5MainSerialSanity(genericResult)){
                    ipeLibrary.deletePM5MainEnvironments(environemntName, pm5MainSerial);
                } else if(activeToolSelection.equalsIgnoreCase("PM5") && pm5MainSerialSanity(genericResult) && pm5MainAdapterSanity(pm5MainSerial, subAdapterResult)){
                    ipeLibrary.deletePM5MainSubEnvironments(environemntName, pm5MainSerial, adaptersList);
                }
            }
        } catch (ServiceQueryException ex){
            status = false;
            sharedData.quitAndSendErrorCode(ex.getErrorMessage(), CommandCodes.DELETE_ENVIRONEMNT_ERROR);
        }
        return status;
    }

    private boolean transferEnvironment(List<String> genericResult, List<String> subAdapterResult, String envPath){
        boolean status = true;
        try {
            if (isTeCmdActive) {
                // The path must already exist as a directory, and this is checked before any tool
                // branch. A file path or a missing path is reported as a transfer error.
                if(isValidDirectoryPath(envPath)){
                    if(activeToolSelection.equalsIgnoreCase("PM5PA") && adapterSanity(subAdapterResult)){
                        ipeLibrary.transferEnvironment(envPath, adaptersList);
                    } else if(activeToolSelection.equalsIgnoreCase("PM5") && subAdapterResult.isEmpty() && pm5MainSerialSanity(genericResult)){
                        ipeLibrary.transferPM5MainEnvironment(envPath, pm5MainSerial);
                    } else if(activeToolSelection.equalsIgnoreCase("PM5") && pm5MainSerialSanity(genericResult) && pm5MainAdapterSanity(pm5MainSerial, subAdapterResult)){
                        ipeLibrary.transferEnvironmentToPM5MainSub(envPath, pm5MainSerial, adaptersList);
                    }
                } else {
                    status = false;
                    sharedData.quitAndSendErrorCode("The provided environment path is incorrect for transfer.", CommandCodes.TRANSFER_ENVIRONMENT_ERROR);
                }
            }
        } catch (ServiceQueryException ex){
            status = false;
            sharedData.quitAndSendErrorCode(ex.getErrorMessage(), CommandCodes.TRANSFER_ENVIRONMENT_ERROR);
        }
        return status;
    }

    private boolean listPM5PgmStats(List<String> genericResult, List<String> subAdapterResult, String environment){
        boolean status = true;
        try {
            if (isPrgStatsCmdActive) {
                // Statistics are only available through a PM5 main unit and its adapters; a PM5PA
                // selection falls through and returns true without output.
                if(activeToolSelection.equalsIgnoreCase("PM5") && pm5MainSerialSanity(genericResult) && pm5MainAdapterSanity(pm5MainSerial, subAdapterResult)){
                    Map<String, String> programSatus = ipeLibrary.listPM5MainSubPgmStats(environment, pm5MainSerial, adaptersList);
                    sharedData.IPEPrint("PM5 Environments Stats:");

                    for (Map.Entry<String, String> entry : programSatus.entrySet()) {
                        sharedData.IPEPrint("\nAdapter: "+entry.getKey());
                        String lists = entry.getValue();
                        // Worked example: "env,Pass,10,Fail,2" splits into 5 items, so the loop
                        // visits indices 1 and 3 and prints "Pass : 10" and "Fail : 2". If an odd
                        // item is left after the pairs, it is dropped, and a value with only the
                        // leading field prints nothing for that adapter.
                        List<String> valueList = Arrays.asList(lists.trim().split(","));
                        // after the leading field, values come as label/value pairs
                        for(int ij = 1; ij < valueList.size() - 1; ij+= 2){
                            String label = valueList.get(ij);
                            String value = valueList.get(ij + 1);
                            sharedData.IPEPrint(label+" : "+value);
                        }      
                    }

                }
            }
        } catch (ServiceQueryException e) {
            status = false;
            sharedData.quitAndSendErrorCode(e.getErrorMessage(), CommandCodes.GET_PRG_STATS_ERROR);
        }
        return status;
    }

    private boolean listPM5Units(){
        boolean status = true;
        try {
            if(isLpm5CmdActive){
                List<String> pm5Units = ipeLibrary.listPM5Units();
                sharedData.IPEPrint("PM5 Main:");
                for(int ik = 0; ik < pm5Units.size(); ik ++) {
                    // Numbering is 1-based for display; an empty list prints only the heading.
                    sharedData.IPEPrint((ik + 1) +") "+pm5Units.get(ik));
                }
            }
        } catch (ServiceQueryException e) {
            status = false;
            sharedData.quitAndSendErrorCode(e.getErrorMessage(), CommandCodes.LIST_PM5_ERROR);
        }
        return status;
    }

   private boolean getPM5Logs(List<String> genericResult){
    boolean status = true;
    try {
        if(isGetLogCmdActive && activeToolSelection.equalsIgnoreCase("PM5") && pm5MainSerialSanity(genericResult)) {
            String logs = ipeLibrary.getPM5Logs(pm5MainSerial);
            sharedData.IPEPrint("\n"+logs);
        }
        
    } catch (ServiceQueryException e) {
        status = false;
        sharedData.quitAndSendErrorCode(e.getErrorMessage(), CommandCodes.LIST_ADAPTER_ERROR);
    }
    return status;
   }

   private boolean checkFakeAssemblyRequirement(){
    // PTG support takes precedence, so when it is set the PM5 and PA selection is not considered.
    // Nothing here resets the flag to false, so once set it stays set for later calls.
    if(isOperationFlagSet(CommandCodes.PTG_SUPPORT)){
        if(IsPTGImageFlagSet(CommandCodes.LIST_PTGIMAGES) || IsPTGImageFlagSet(CommandCodes.SETACTIVE_PTGIMG) || 
           IsPTGImageFlagSet(CommandCodes.DELETE_PTGIMAGE) || IsPTGImageFlagSet(CommandCodes.RESET_PTGIMG) ||
           IsPTGImageFlagSet(CommandCodes.GETACTIVE_PTGIMG) || IsPTGImageFlagSet(CommandCodes.PRESS_PTG_GO)){
            isFakeAssemblyRequired = true;
        }

    } else if(isPM5orPACommand){
        if(activeToolSelection.equalsIgnoreCase("PM5PA") || activeToolSelection.equalsIgnoreCase("PM5")) {
            isFakeAssemblyRequired = true;
        } 
    }

    return isFakeAssemblyRequired;
   }

   /**
    * Container fields print their key, then their contents, then a "---" separator. Scalar values
    * print through JsonNode.toString, so text values keep their JSON quotes. A scalar root node
    * prints nothing.
    */
   public void traverseJsonNode(JsonNode node) {
    if (node.isObject()) {
        node.fields().forEachRemaining(field -> {
            if (field.getValue().isObject() || field.getValue().isArray()) {
                sharedData.IPEPrint(field.getKey());
                traverseJsonNode(field.getValue());
                sharedData.IPEPrint("---");
            } else {
                sharedData.IPEPrint(field.getKey() + ": " + field.getValue());
            }
        });
    } else if (node.isArray()) {
        node.elements().forEachRemaining(arrayElement -> {
            // Each array element is printed whole first and then walked if it is a container, so
            // nested content appears twice.
            sharedData.IPEPrint("Array value: " + arrayElement);
            if (arrayElement.isObject() || arrayElement.isArray()) {
                traverseJsonNode(arrayElement);
            }
        });
    }
   }

   public boolean isValidDirectoryPath(String path) {
    try {
        // A malformed path makes Paths.get throw and a null path throws too. Both land in the
        // catch and yield false rather than an error.
        Path dirPath = Paths.get(path);
        return Files.exists(dirPath) && Files.isDirectory(dirPath);
    } catch (Exception e) {
        return false;
    }
   }

}
