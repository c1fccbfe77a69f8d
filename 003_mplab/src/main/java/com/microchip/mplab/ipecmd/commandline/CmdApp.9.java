package com.microchip.mplab.ipecmd.commandline;

import com.microchip.mplab.ipecmd.common.SharedData;
import com.microchip.mplab.ipecmd.displays.MemoryView;
import com.microchip.mplab.ipelib.IPELibrary;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CmdApp {
    private MemoryView memoryView;
    private IPELibrary ipeLibrary;
    private long m_OperationFlags = 0L;
    private boolean displayToolList = false;

    private String activeToolSelection = "";
    private String activeToolSerialNo = "";
    private boolean activeToolSelected = false;
    private String m_EnvironmentString = "";
    private boolean m_SnoSelected = false;
    private SharedData sharedData;
    private boolean m_isToolMustFlag = false;
    private String parseErrorMsg = "";
    private boolean bRedoFlag = false;
    private boolean exe_flag = false;
    private boolean jar_flag = false;
    private boolean m_SerialNoExist = false;
    private String serialport = "";
    private boolean isSerialcom = false;
    private boolean BigA = false;
    private String m_DeviceActions = "";
    private int m_OTPPgmmingSupport = 0;
    // PM5 / PA specific command-line switches
    private final List<String> pCommands = Arrays.asList("-ula", "-ulp", "-ule", "-ugae", "-usae", "-ude",
            "-ugfi", "-ute", "-ups", "-ugl", "/ula", "/ulp", "/ule", "/ugae", "/usae", "/ude", "/ugfi", "/ute", "/ups",
            "/ugl");
    private boolean isPM5orPACommand = false;
    private List<String> paramsAdaptersList = new ArrayList<>();
    private String pm5orPaEnvironment = "";
    private List<String> paramsPm5MainSerialList = new ArrayList<>();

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
            String st = s.toLowerCase();
            if (this.pCommands.contains(st)) {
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
}
