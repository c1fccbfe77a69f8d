/*
 * Supplies localized message text for the controllers in this package. Each static method fetches
 * the resource key that matches its own name through NetBeans NbBundle.getMessage, looking it up
 * in the Bundle resources of this class's package. Object arguments fill the message's numbered
 * placeholders in the order given, first argument as {0}. Methods without parameters return the
 * stored text as it is, and a key absent from the resources makes the call throw
 * MissingResourceException.
 */
package com.microchip.mplab.libs.atmelice.implementations;

import org.openide.util.NbBundle;

/**
 * Package-private, so only classes in this package can request these messages.
 */
class Bundle {

    /**
     * Four values fill {0} to {3}: the memory type, the start of the failing block, the expected
     * value and the actual value, in that order.
     */
    static String BlankcheckFailed(Object Memory_type_that_failed, java.lang.Object Start_of_block_with_error, java.lang.Object Expacted_value_at_error, java.lang.Object Actual_value_at_error) {
        return NbBundle.getMessage(Bundle.class, "BlankcheckFailed", Memory_type_that_failed, Start_of_block_with_error, Expacted_value_at_error, Actual_value_at_error);
    }

    /**
     * The two breakpoint types become {0} and {1}.
     */
    static String BreakpointCombinationUnsupported2(Object Breakpoint_type_1, java.lang.Object Breakpoint_type_2) {
        return NbBundle.getMessage(Bundle.class, "BreakpointCombinationUnsupported2", Breakpoint_type_1, Breakpoint_type_2);
    }

    static String CannotAttach() {
        return NbBundle.getMessage(Bundle.class, "CannotAttach");
    }

    static String ChunkSizeIsZero() {
        return NbBundle.getMessage(Bundle.class, "ChunkSizeIsZero");
    }

    static String CouldNotReadPCFromPICFile() {
        return NbBundle.getMessage(Bundle.class, "CouldNotReadPCFromPICFile");
    }

    static String DW_CannotFindDWENInXML() {
        return NbBundle.getMessage(Bundle.class, "DW_CannotFindDWENInXML");
    }

    static String DW_CannotFindRSTDISBLInXML() {
        return NbBundle.getMessage(Bundle.class, "DW_CannotFindRSTDISBLInXML");
    }

    static String DW_CannotOpenATDF() {
        return NbBundle.getMessage(Bundle.class, "DW_CannotOpenATDF");
    }

    static String DW_CouldNotDecodeFuseValue() {
        return NbBundle.getMessage(Bundle.class, "DW_CouldNotDecodeFuseValue");
    }

    static String DW_RSTIDSBLProgrammendWhenActivatingDW() {
        return NbBundle.getMessage(Bundle.class, "DW_RSTIDSBLProgrammendWhenActivatingDW");
    }

    static String DW_SPINotEnabled() {
        return NbBundle.getMessage(Bundle.class, "DW_SPINotEnabled");
    }

    static String DW_TryingToDisableDWEN() {
        return NbBundle.getMessage(Bundle.class, "DW_TryingToDisableDWEN");
    }

    static String DwenSetNeedToToggleTargetPower() {
        return NbBundle.getMessage(Bundle.class, "DwenSetNeedToToggleTargetPower");
    }

    /**
     * {0} is the device family name and {1} the erase mode.
     */
    static String EraseModeNotSupportedFor(Object Name_of_device_family, Object Erase_mode) {
        return NbBundle.getMessage(Bundle.class, "EraseModeNotSupportedFor", Name_of_device_family, Erase_mode);
    }

    static String FailedModifyFuse(Object Name_of_fuse) {
        return NbBundle.getMessage(Bundle.class, "FailedModifyFuse", Name_of_fuse);
    }

    static String FailedToDecodeMask(Object Name_of_fuse) {
        return NbBundle.getMessage(Bundle.class, "FailedToDecodeMask", Name_of_fuse);
    }

    static String FlipBoot_UnableToUpgradeFirmwareType(Object Internal_type_of_firmware_image) {
        return NbBundle.getMessage(Bundle.class, "FlipBoot_UnableToUpgradeFirmwareType", Internal_type_of_firmware_image);
    }

    static String ISPProtocolDoesNotSupportDebugging() {
        return NbBundle.getMessage(Bundle.class, "ISPProtocolDoesNotSupportDebugging");
    }

    static String IncorrectAlignment() {
        return NbBundle.getMessage(Bundle.class, "IncorrectAlignment");
    }

    /**
     * The voltage fills {0} unconverted, so units and number format come from the pattern text.
     */
    static String LowVoltage(Object Measured_target_voltage_in_mV) {
        return NbBundle.getMessage(Bundle.class, "LowVoltage", Measured_target_voltage_in_mV);
    }

    /**
     * {0} is the current address, and {1} and {2} are the lowest and highest addresses of the
     * application image.
     */
    static String MegaDfu_AddressOutsideApplicationRange(Object Current_address, java.lang.Object Min_address_of_application_image, java.lang.Object Max_address_of_application_image) {
        return NbBundle.getMessage(Bundle.class, "MegaDfu_AddressOutsideApplicationRange", Current_address, Min_address_of_application_image, Max_address_of_application_image);
    }

    static String MegaDfu_AddressOutsideShort(Object Current_address) {
        return NbBundle.getMessage(Bundle.class, "MegaDfu_AddressOutsideShort", Current_address);
    }

    /**
     * {0} carries the text of the DFU exception behind the failure.
     */
    static String MegaDfu_FailedToEnterAndErase(Object String_from_DFU_exception) {
        return NbBundle.getMessage(Bundle.class, "MegaDfu_FailedToEnterAndErase", String_from_DFU_exception);
    }

    static String MegaDfu_FailedToVerifyPage(Object Base_address_of_the_current_page) {
        return NbBundle.getMessage(Bundle.class, "MegaDfu_FailedToVerifyPage", Base_address_of_the_current_page);
    }

    /**
     * {0} is the firmware id asked for and {1} the id read back from the target.
     */
    static String MegaDfu_FirmwareIdWrong(Object Firmware_id_asked_to_upgrade, java.lang.Object Firmware_id_read_from_target) {
        return NbBundle.getMessage(Bundle.class, "MegaDfu_FirmwareIdWrong", Firmware_id_asked_to_upgrade, Firmware_id_read_from_target);
    }

    static String MemoryTypeNotSupported(Object Internal_name_of_memory_type) {
        return NbBundle.getMessage(Bundle.class, "MemoryTypeNotSupported", Internal_name_of_memory_type);
    }

    static String NativeController_CanOnlyUpdateCoprocessorsInAppMode() {
        return NbBundle.getMessage(Bundle.class, "NativeController_CanOnlyUpdateCoprocessorsInAppMode");
    }

    static String NoCoprocessorAvailable() {
        return NbBundle.getMessage(Bundle.class, "NoCoprocessorAvailable");
    }

    static String NoDeviceContextSet() {
        return NbBundle.getMessage(Bundle.class, "NoDeviceContextSet");
    }

    /**
     * Used by AvrBootController as the detail text when a download starts before any
     * UpdateFirmwareInfo was supplied.
     */
    static String NoFirmwareInformationAvailable() {
        return NbBundle.getMessage(Bundle.class, "NoFirmwareInformationAvailable");
    }

    static String TPIProtocolDoesNotSupportDebugging() {
        return NbBundle.getMessage(Bundle.class, "TPIProtocolDoesNotSupportDebugging");
    }

    /**
     * {0} is the voltage that was set and waited for.
     */
    static String TimeoutWaitingForVoltage(Object Voltage_set) {
        return NbBundle.getMessage(Bundle.class, "TimeoutWaitingForVoltage", Voltage_set);
    }

    /**
     * {0} is how many breakpoints were set and {1} how many are available.
     */
    static String TooManyBreakpoints(Object Amount_of_breakpoints_set, java.lang.Object Amount_of_breakpoints_available) {
        return NbBundle.getMessage(Bundle.class, "TooManyBreakpoints", Amount_of_breakpoints_set, Amount_of_breakpoints_available);
    }

    static String UnknownBreakType(Object Breakpoint_type) {
        return NbBundle.getMessage(Bundle.class, "UnknownBreakType", Breakpoint_type);
    }

    static String UnknownBreakpointType(Object Breakpoint_type_requested) {
        return NbBundle.getMessage(Bundle.class, "UnknownBreakpointType", Breakpoint_type_requested);
    }

    /**
     * Used by AvrBootController when a download asks for any firmware type other than the
     * application image.
     */
    static String UnsupportedFirmwareType() {
        return NbBundle.getMessage(Bundle.class, "UnsupportedFirmwareType");
    }

    /**
     * Same argument order as BlankcheckFailed: memory type, block start, expected value, actual
     * value.
     */
    static String VerifyFailed(Object Memory_type_that_failed, java.lang.Object Start_of_block_with_error, java.lang.Object Expacted_value_at_error, java.lang.Object Actual_value_at_error) {
        return NbBundle.getMessage(Bundle.class, "VerifyFailed", Memory_type_that_failed, Start_of_block_with_error, Expacted_value_at_error, Actual_value_at_error);
    }

    private void Bundle() {}
}
