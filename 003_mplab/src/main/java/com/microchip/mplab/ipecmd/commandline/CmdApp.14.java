package com.microchip.mplab.ipecmd.commandline;

import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.ipecmd.common.SharedData;
import com.microchip.mplab.ipelib.IPELibrary;
import java.io.File;

public class CmdApp {

    private IPELibrary ipeLibrary;

    private String m_DeviceString = "";
    private String activeToolSelection = "";
    private boolean activeToolSelected = false;
    private String m_HexFilePath = "";
    private String m_SQTPNumFilePath = "";
    private SharedData sharedData;
    private String parseErrorMsg = "";
    private String m_ReprogramFilePath = "";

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
}
