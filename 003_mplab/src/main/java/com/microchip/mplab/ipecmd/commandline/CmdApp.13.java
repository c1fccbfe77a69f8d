package com.microchip.mplab.ipecmd.commandline;

import com.microchip.crownking.Pair;
import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.crownkingx.xMemTraits;
import com.microchip.mplab.crownkingx.xMemoryPartition;
import com.microchip.mplab.ipecmd.common.SharedData;
import com.microchip.mplab.ipelib.IPELibrary;
import com.microchip.mplab.ipelib.PackUtils;
import com.microchip.mplab.libs.packmanagerservice.interfaces.MPLABPackContext;
import com.microchip.mplab.libs.toolpacksupport.interfaces.ToolPackRelease;
import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.memory.memorytypes.ProgramMemory;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;

public class CmdApp {

    private IPELibrary ipeLibrary;
    private long m_OperationFlags = 0;   // Stores operational bit flags
    private String activeToolSelection = "";

    private SharedData sharedData;

    // Voltages
    private String m_vddMinVoltage = "0.0";
    private String m_vddMaxVoltage = "0.0";
    private String m_vddNominalVoltage = "0.0";
    private String m_vddAppVoltage = "0.0";
    private String m_vppVoltage = "0.0";
    private String m_voltageValue = "0.0";
    private String parseErrorMsg = "";

    // Pack information
    private String packInfo = "";   //Comma seperated Format: [name,version,vendor]
    private String toolPackVersion = "";

    // Bigger memory size values
    private long m_BigpgmMemRangeStartAddress = 0;
    private long m_BigpgmMemRangeEndAddress = 0;
    private boolean BigA = false;

    private String sCustomDFPDirPath = "";
    private boolean isFakeAssemblyRequired = false;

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
        String dfpSource = System.getProperty("progcli.dfp", "").trim();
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
            voltageVal = (float) ipeLibrary.getXPICDeviceInfo().getVddDefaultVoltage();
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
        if ((Long) ipeLibrary.getXPICDeviceInfo().getMainPartition().getCalibrationRange().first < (Long) ipeLibrary.getXPICDeviceInfo().getMainPartition().getCodeRange().second) {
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
        byte octetsPerMau = (byte) ((long) (traits.getWordSize() / traits.getAddrInc()));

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

}
