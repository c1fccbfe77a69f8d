package com.microchip.mplab.ipecmd.commandline;

import com.microchip.crownking.mplabinfo.DeviceSupport;
import com.microchip.crownking.mplabinfo.DeviceSupportException;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.ipecmd.common.SharedData;
import com.microchip.mplab.ipecmd.displays.MemoryView;
import com.microchip.mplab.ipelib.IPELibrary;
import com.microchip.mplab.ipelib.device.CDevice;
import com.microchip.mplab.libs.packmanagerservice.interfaces.PackRelease;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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

}
