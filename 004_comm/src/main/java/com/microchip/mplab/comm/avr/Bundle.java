/*
 * Returns localized message texts for this package. Each static method looks up one fixed key with
 * NbBundle.getMessage against the Bundle.properties resource in this class's package. Methods that
 * take arguments pass them on, and the lookup fills the numbered placeholders such as {0} in
 * argument order. The methods share no state and can be called in any order. A key missing from
 * the resource makes the lookup throw MissingResourceException at call time.
 */
package com.microchip.mplab.comm.avr;

import org.openide.util.NbBundle;

class Bundle {

    /**
     * Returns the stored text for this key as is, because the no-argument form of
     * NbBundle.getMessage does not run MessageFormat. Quotes and braces in such entries therefore
     * appear literally.
     */
    static String BadMessageStart() {
        return NbBundle.getMessage(Bundle.class, "BadMessageStart");
    }

    /**
     * Each method's key string matches its own name. Renaming a method or a property entry needs
     * the other changed in step, or the lookup fails when the method is called.
     */
    static String CmdDoesNotAcceptData() {
        return NbBundle.getMessage(Bundle.class, "CmdDoesNotAcceptData");
    }

    static String CmdResponseHasUnexpectedId() {
        return NbBundle.getMessage(Bundle.class, "CmdResponseHasUnexpectedId");
    }

    static String CmdResponseHasUnexpectedLength() {
        return NbBundle.getMessage(Bundle.class, "CmdResponseHasUnexpectedLength");
    }

    static String CmdResponseIntegrityError() {
        return NbBundle.getMessage(Bundle.class, "CmdResponseIntegrityError");
    }

    /**
     * The text is fetched on each call, and nothing is cached in this class. NbBundle picks the
     * entry variant for the current default locale.
     */
    static String DataTooLargeToSendOverDAP() {
        return NbBundle.getMessage(Bundle.class, "DataTooLargeToSendOverDAP");
    }

    /**
     * Starts the housekeeping failure family. Each method takes one value that fills {0} of its
     * pattern through MessageFormat, so a literal apostrophe in these entries must be written as
     * two.
     */
    static String EXC_Jtagice3HousekeepingFailureCodes_HOUSEKEEPING_FAILED_INVALID_KEY(Object Failure_code) {
        return NbBundle.getMessage(Bundle.class, "EXC_Jtagice3HousekeepingFailureCodes_HOUSEKEEPING_FAILED_INVALID_KEY", Failure_code);
    }

    static String EXC_Jtagice3HousekeepingFailureCodes_HOUSEKEEPING_FAILED_INVALID_PARAMETER(Object Failure_code) {
        return NbBundle.getMessage(Bundle.class, "EXC_Jtagice3HousekeepingFailureCodes_HOUSEKEEPING_FAILED_INVALID_PARAMETER", Failure_code);
    }

    static String EXC_Jtagice3HousekeepingFailureCodes_HOUSEKEEPING_FAILED_INVALID_PARAMETER_VALUE(Object Failure_code) {
        return NbBundle.getMessage(Bundle.class, "EXC_Jtagice3HousekeepingFailureCodes_HOUSEKEEPING_FAILED_INVALID_PARAMETER_VALUE", Failure_code);
    }

    static String EXC_Jtagice3HousekeepingFailureCodes_HOUSEKEEPING_FAILED_JTAG_DETECT_JTAGM_ERROR(Object Failure_code) {
        return NbBundle.getMessage(Bundle.class, "EXC_Jtagice3HousekeepingFailureCodes_HOUSEKEEPING_FAILED_JTAG_DETECT_JTAGM_ERROR", Failure_code);
    }

    static String EXC_Jtagice3HousekeepingFailureCodes_HOUSEKEEPING_FAILED_JTAG_DETECT_JTAGM_INIT_ERROR(Object Failure_code) {
        return NbBundle.getMessage(Bundle.class, "EXC_Jtagice3HousekeepingFailureCodes_HOUSEKEEPING_FAILED_JTAG_DETECT_JTAGM_INIT_ERROR", Failure_code);
    }

    static String EXC_Jtagice3HousekeepingFailureCodes_HOUSEKEEPING_FAILED_JTAG_DETECT_NO_DEVICES(Object Failure_code) {
        return NbBundle.getMessage(Bundle.class, "EXC_Jtagice3HousekeepingFailureCodes_HOUSEKEEPING_FAILED_JTAG_DETECT_NO_DEVICES", Failure_code);
    }

    static String EXC_Jtagice3HousekeepingFailureCodes_HOUSEKEEPING_FAILED_JTAG_DETECT_TOO_MANY_DEVICES(Object Failure_code) {
        return NbBundle.getMessage(Bundle.class, "EXC_Jtagice3HousekeepingFailureCodes_HOUSEKEEPING_FAILED_JTAG_DETECT_TOO_MANY_DEVICES", Failure_code);
    }

    static String EXC_Jtagice3HousekeepingFailureCodes_HOUSEKEEPING_FAILED_NOT_SUPPORTED(Object Failure_code) {
        return NbBundle.getMessage(Bundle.class, "EXC_Jtagice3HousekeepingFailureCodes_HOUSEKEEPING_FAILED_NOT_SUPPORTED", Failure_code);
    }

    static String EXC_Jtagice3HousekeepingFailureCodes_HOUSEKEEPING_FAILED_NO_TARGET_POWER(Object Failure_code) {
        return NbBundle.getMessage(Bundle.class, "EXC_Jtagice3HousekeepingFailureCodes_HOUSEKEEPING_FAILED_NO_TARGET_POWER", Failure_code);
    }

    /**
     * Has the same one-argument shape as its neighbours. MessageFormat formats a Number argument
     * with locale grouping, so 1234 renders as 1,234 in an English locale unless the pattern gives
     * a format such as {0,number,#}.
     */
    static String EXC_Jtagice3HousekeepingFailureCodes_HOUSEKEEPING_FAILED_OK(Object Failure_code) {
        return NbBundle.getMessage(Bundle.class, "EXC_Jtagice3HousekeepingFailureCodes_HOUSEKEEPING_FAILED_OK", Failure_code);
    }

    static String EXC_Jtagice3HousekeepingFailureCodes_HOUSEKEEPING_FAILED_OSCCAL_FAILED(Object Failure_code) {
        return NbBundle.getMessage(Bundle.class, "EXC_Jtagice3HousekeepingFailureCodes_HOUSEKEEPING_FAILED_OSCCAL_FAILED", Failure_code);
    }

    static String EXC_Jtagice3HousekeepingFailureCodes_HOUSEKEEPING_FAILED_OSCCAL_FW_ERROR(Object Failure_code) {
        return NbBundle.getMessage(Bundle.class, "EXC_Jtagice3HousekeepingFailureCodes_HOUSEKEEPING_FAILED_OSCCAL_FW_ERROR", Failure_code);
    }

    static String EXC_Jtagice3HousekeepingFailureCodes_HOUSEKEEPING_FAILED_OSCCAL_INVALID_MODE(Object Failure_code) {
        return NbBundle.getMessage(Bundle.class, "EXC_Jtagice3HousekeepingFailureCodes_HOUSEKEEPING_FAILED_OSCCAL_INVALID_MODE", Failure_code);
    }

    static String EXC_Jtagice3HousekeepingFailureCodes_HOUSEKEEPING_FAILED_OSCCAL_INVALID_PHYSICAL(Object Failure_code) {
        return NbBundle.getMessage(Bundle.class, "EXC_Jtagice3HousekeepingFailureCodes_HOUSEKEEPING_FAILED_OSCCAL_INVALID_PHYSICAL", Failure_code);
    }

    static String EXC_Jtagice3HousekeepingFailureCodes_HOUSEKEEPING_FAILED_STATEMENT_READ_ERROR(Object Failure_code) {
        return NbBundle.getMessage(Bundle.class, "EXC_Jtagice3HousekeepingFailureCodes_HOUSEKEEPING_FAILED_STATEMENT_READ_ERROR", Failure_code);
    }

    static String EXC_Jtagice3HousekeepingFailureCodes_HOUSEKEEPING_FAILED_STATEMENT_TABLE_CONFIG(Object Failure_code) {
        return NbBundle.getMessage(Bundle.class, "EXC_Jtagice3HousekeepingFailureCodes_HOUSEKEEPING_FAILED_STATEMENT_TABLE_CONFIG", Failure_code);
    }

    static String EXC_Jtagice3HousekeepingFailureCodes_HOUSEKEEPING_FAILED_STATEMENT_TABLE_WRITE(Object Failure_code) {
        return NbBundle.getMessage(Bundle.class, "EXC_Jtagice3HousekeepingFailureCodes_HOUSEKEEPING_FAILED_STATEMENT_TABLE_WRITE", Failure_code);
    }

    /**
     * Starts the set/get failure family, built the same way as the housekeeping group: one
     * argument into {0} and a separate key per failure.
     */
    static String EXC_Jtagice3SetGetFailureCodes_SETGET_FAILURE_ILLEGAL_STATE(Object Failure_code) {
        return NbBundle.getMessage(Bundle.class, "EXC_Jtagice3SetGetFailureCodes_SETGET_FAILURE_ILLEGAL_STATE", Failure_code);
    }

    static String EXC_Jtagice3SetGetFailureCodes_SETGET_FAILURE_INVALID_CLOCK_SPEED(Object Failure_code) {
        return NbBundle.getMessage(Bundle.class, "EXC_Jtagice3SetGetFailureCodes_SETGET_FAILURE_INVALID_CLOCK_SPEED", Failure_code);
    }

    static String EXC_Jtagice3SetGetFailureCodes_SETGET_FAILURE_INVALID_VALUE(Object Failure_code) {
        return NbBundle.getMessage(Bundle.class, "EXC_Jtagice3SetGetFailureCodes_SETGET_FAILURE_INVALID_VALUE", Failure_code);
    }

    static String EXC_Jtagice3SetGetFailureCodes_SETGET_FAILURE_JTAGM_INIT_ERROR(Object Failure_code) {
        return NbBundle.getMessage(Bundle.class, "EXC_Jtagice3SetGetFailureCodes_SETGET_FAILURE_JTAGM_INIT_ERROR", Failure_code);
    }

    static String EXC_Jtagice3SetGetFailureCodes_SETGET_FAILURE_NOT_IMPLEMENTED(Object Failure_code) {
        return NbBundle.getMessage(Bundle.class, "EXC_Jtagice3SetGetFailureCodes_SETGET_FAILURE_NOT_IMPLEMENTED", Failure_code);
    }

    static String EXC_Jtagice3SetGetFailureCodes_SETGET_FAILURE_NOT_SUPPORTED(Object Failure_code) {
        return NbBundle.getMessage(Bundle.class, "EXC_Jtagice3SetGetFailureCodes_SETGET_FAILURE_NOT_SUPPORTED", Failure_code);
    }

    /**
     * This key in the set/get family also takes the failure value, filled into {0}, so its text
     * can show the number that had no other entry.
     */
    static String EXC_Jtagice3SetGetFailureCodes_UNKNOWN(Object Failure_code) {
        return NbBundle.getMessage(Bundle.class, "EXC_Jtagice3SetGetFailureCodes_UNKNOWN", Failure_code);
    }

    /**
     * The only accessor with two arguments. The failure value fills {0} and the handler value
     * fills {1}, so swapping the call's arguments swaps them in the text.
     */
    static String EXC_Mk3FailureCodes_UNKNOWN(Object Failure_code, Object Handler_code) {
        return NbBundle.getMessage(Bundle.class, "EXC_Mk3FailureCodes_UNKNOWN", Failure_code, Handler_code);
    }

    static String EmptyMk3Response() {
        return NbBundle.getMessage(Bundle.class, "EmptyMk3Response");
    }

    /**
     * Places the value returned by a receive call at {0}. A negative int such as -1 is printed by
     * MessageFormat as -1.
     */
    static String ExecErrorReceivingResponse(Object Return_value_of_receive) {
        return NbBundle.getMessage(Bundle.class, "ExecErrorReceivingResponse", Return_value_of_receive);
    }

    /**
     * Counterpart for the send side, with the send return value at {0}.
     */
    static String ExecErrorSendingCommand(Object Return_value_of_send) {
        return NbBundle.getMessage(Bundle.class, "ExecErrorSendingCommand", Return_value_of_send);
    }

    static String NoSpaceInPacketForData() {
        return NbBundle.getMessage(Bundle.class, "NoSpaceInPacketForData");
    }

    static String RspHasUnexpectedFragmentLength() {
        return NbBundle.getMessage(Bundle.class, "RspHasUnexpectedFragmentLength");
    }

    static String RspHasUnexpectedId() {
        return NbBundle.getMessage(Bundle.class, "RspHasUnexpectedId");
    }

    static String RspHasUnexpectedLength() {
        return NbBundle.getMessage(Bundle.class, "RspHasUnexpectedLength");
    }

    static String RspReturnsNoData() {
        return NbBundle.getMessage(Bundle.class, "RspReturnsNoData");
    }

    /**
     * A no-argument entry, returned without MessageFormat processing, so its text needs no quote
     * doubling.
     */
    static String ShortPacketReceived() {
        return NbBundle.getMessage(Bundle.class, "ShortPacketReceived");
    }

    /**
     * Takes the response code as its only argument, at {0}. Because an int is passed rather than a
     * preformatted hex string, MessageFormat prints it in decimal, so 0xA0 shows as 160.
     */
    static String UnexpectedMk3Response(Object Response_code) {
        return NbBundle.getMessage(Bundle.class, "UnexpectedMk3Response", Response_code);
    }

    /**
     * The last accessor, also without arguments, returned unformatted like the other no-argument
     * entries.
     */
    static String UnexpectedSequenceNumber() {
        return NbBundle.getMessage(Bundle.class, "UnexpectedSequenceNumber");
    }

    private void Bundle() {
    }
}
