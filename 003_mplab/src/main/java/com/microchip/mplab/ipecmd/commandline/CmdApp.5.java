package com.microchip.mplab.ipecmd.commandline;

import com.microchip.crownking.Pair;
import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.ipecmd.common.SharedData;
import com.microchip.mplab.ipecmd.displays.MemoryView;
import com.microchip.mplab.ipelib.IPELibrary;
import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CmdApp {

    private MemoryView memoryView;
    private xPIC picdevicedb;
    private IPELibrary ipeLibrary;
    private String m_DeviceString = "";
    private String activeToolSelection = "";
    private String activeToolSerialNo = "";
    private SharedData sharedData;
    private boolean exe_flag = false;
    private String m_PgmMemSpecificRangeStartAddress = "";
    private String m_PgmMemSpecificRangeEndAddress = "";
    private String ptgImage = "";
    private int m_MemorySelection = 0;
    private boolean isSerialcom = false;
    private long calibration_data = 0;
    private boolean displayProgMemRange = false;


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
            Long calibration_address = (Long) ipeLibrary.getMemoryRange("program").second - 1;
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

}
