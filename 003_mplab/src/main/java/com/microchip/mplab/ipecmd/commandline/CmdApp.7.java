package com.microchip.mplab.ipecmd.commandline;
import com.microchip.crownking.Pair;
import com.microchip.mplab.ipecmd.common.SharedData;
import com.microchip.mplab.ipelib.IPELibrary;
import com.microchip.mplab.ipelib.PackUtils;
import com.microchip.mplab.libs.packmanagerservice.interfaces.MPLABPackContext;
import com.microchip.mplab.libs.packmanagerservice.interfaces.PackRelease;
import java.util.List;
import java.util.Map;

/**
 * Turns parsed command-line options into core parameters in sharedData and into ipeLibrary calls.
 * Each step checks its own operation flag and does nothing when that flag is not set.
 */
public class CmdApp {
    private ToolPackFinder finder;
    private IPELibrary ipeLibrary;

    // command line options variables
    private int m_MemorySelectionFlags = 0;
    private int m_ReadMemorySelectionFlags = 0;
    private int m_VerifyMemorySelectionFlags = 0;

    private String m_FormatedDeviceString = "";
    private String activeToolSelection = "";

    private SharedData sharedData;

    /**
     * Voltages are kept as strings, default "0.0", and are passed through unchanged as core
     * parameter values.
     */
    private String m_vddAppVoltage = "0.0";
    private String m_voltageValue = "0.0";

    private String manualFirmwarePath = "";
    private String m_PreservePgmAddrRange = "";
    private String m_PgmMemSpecificRangeStartAddress = "";
    private String m_PgmMemSpecificRangeEndAddress = "";
    private String m_PreserveEEPROMAddrRange = "";


    /**
     * Holds the releases fetched most recently by listDFPVersion or checkForValidDFP.
     */
    private List<PackRelease> packReleases;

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

}
