package com.microchip.mplab.ipecmd.commandline;
import com.microchip.mplab.ipecmd.common.SharedData;

public class CmdApp {
    /**
     * Bit set of requested operations from CommandCodes. The parser only ORs bits in and never
     * clears them.
     */
    private long m_OperationFlags = 0L;
    private int m_EnvironmentSelectionFlags = 0; // contains environment flag
    private int m_MemorySelectionFlags = 0; // contains programming memory flags
    /**
     * Region bits for -G. -GC also sets a partition-config operation, and -N adds the program bit
     * only after -GF.
     */
    private int m_ReadMemorySelectionFlags = 0; // contains read operation memory flags
    /**
     * Region bits for -Y. These are kept apart from the program and read selections, so each
     * operation can name its own regions.
     */
    private int m_VerifyMemorySelectionFlags = 0; // contains verify operation memory flags

    private String m_DeviceString = "";
    private String activeToolSelection = "";
    private String activeToolSerialNo = "";
    private String m_HexFilePath = "";
    private String m_ReadHexFilePath = "";
    private String m_SQTPNumFilePath = "";
    private String m_EnvironmentString = "";

    private SharedData sharedData;

    // set when the requested command needs a connected tool
    private boolean m_isToolMustFlag = false;

    /**
     * Voltages stay as text, and "0.0" means not given. Only the PM3 voltages are checked with
     * isDouble.
     */
    private String m_vddMinVoltage = "0.0";
    private String m_vddMaxVoltage = "0.0";
    private String m_vddNominalVoltage = "0.0";
    private String m_vddAppVoltage = "0.0";
    private String m_vppVoltage = "0.0";
    private String m_voltageValue = "0.0";
    /**
     * Converted hex range ends, where 0 means not given. A -1 can remain after a failed
     * conversion.
     */
    private long m_PgmMemRangeStartAddress = 0L;
    private long m_PgmMemRangeEndAddress = 0L;
    private long m_EEMemRangeStartAddress = 0L;
    private long m_EEMemRangeEndAddress = 0L;
    private long m_bootMemRangeStartAddress = 0L;
    private long m_bootMemRangeEndAddress = 0L;
    private long m_AuxMemRangeStartAddress = 0L;
    private long m_AuxMemRangeEndAddress = 0L;
    private String parseErrorMsg = "";
    private boolean setDefaultValue = false;
    private String manualFirmwarePath = "";
    private boolean m_SafeMode = false;
    private String m_ReprogramFilePath = "";
    /**
     * Read only under "-?" with no value, to choose whether a tool-specific help flag is added.
     */
    private boolean exe_flag = false;
    private String m_PgmMemSpecificRangeStartAddress = "";
    private String m_PgmMemSpecificRangeEndAddress = "";
    /**
     * Hex calibration value from -U, where -1 marks text that could not be read.
     */
    private long calibration_data = 0L;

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

}
