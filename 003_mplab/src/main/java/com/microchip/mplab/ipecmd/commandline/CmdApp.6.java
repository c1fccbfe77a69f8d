package com.microchip.mplab.ipecmd.commandline;

import com.microchip.crownking.edc.Region;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.crownkingx.xRegion;
import com.microchip.mplab.ipecmd.common.SharedData;
import com.microchip.mplab.ipelib.IPELibrary;
import com.microchip.mplab.ipelib.toolsupport.ToolType;
import com.microchip.mplab.lib.scripting.MapWithDefaults;
import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.checksum.common.BufferChecksumHelper;
import java.io.File;
import java.util.Map;
import java.util.Optional;
import java.util.logging.Level;

public class CmdApp {
    private xPIC picdevicedb;
    private IPELibrary ipeLibrary;
    private String activeToolSelection = "";
    private String m_HexFilePath = "";
    private char m_LogLevel = '0';
    private String m_LogFilePath = "";
    private SharedData sharedData;
    /**
     * Voltages are kept as strings and passed to core parameters unchanged. "0.0" is the value
     * used when no option sets them.
     */
    private String m_vddMinVoltage = "0.0", m_vddMaxVoltage = "0.0", m_vddNominalVoltage = "0.0", m_vppVoltage = "0.0";
    private String m_ICD4_or_PK4_LEDBrightnessValue = "5",m_ICD4_or_PK4_PGC = "Pull Down",
            m_ICD4_or_PK4_PGD = "Pull Down",m_ICD4_or_PK4_PGCValue="4.7",m_ICD4_or_PK4_PGDValue="4.7",m_ICD4_or_PK4_Speed = "Max";
    private String m_JTAG_interface = "JTAGComn",m_AVRHighVoltageActivationValue="",
    m_Commn_interface = "JTAG",m_CommSpeedValue = "0.100";
    private String m_ChipEraseDefaultKey = "0xffffffff,0xffffffff,0xffffffff,0xffffffff";
    private String m_ChipEraseType = "ChipEraseAll"; 
    private String m_DeviceActions = "";
    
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
}
