/*
 * Turns a housekeeping failure code into a localized message and an exception tagged with handler
 * id 1. Mk3HousekeepingProtocol creates one through its getException override from the code byte
 * of a FAILED response. The constructor takes its text from this class's own statusToString rather
 * than from the shared SET/GET table.
 */
package com.microchip.mplab.libs.atmelice.implementations.protocol;

/**
 * Exception for failures reported by the housekeeping handler (1).
 */
public class Mk3HousekeepingProtocolException extends Mk3ProtocolException {

    /**
     * Codes are compared against an unsigned byte, 0 to 255. Some values overlap the shared
     * SET/GET codes with other meanings: 0x10 is not-supported here but not-implemented in
     * Mk3ProtocolException, and 0x11 is invalid-key here but not-supported there.
     */
    public static final int HOUSEKEEPING_FAILED_OK = 0x00;
    public static final int HOUSEKEEPING_FAILED_NOT_SUPPORTED = 0x10;
    public static final int HOUSEKEEPING_FAILED_INVALID_KEY = 0x11;
    public static final int HOUSEKEEPING_FAILED_INVALID_PARAMETER = 0x12;
    public static final int HOUSEKEEPING_FAILED_INVALID_PARAMETER_VALUE = 0x13;
    public static final int HOUSEKEEPING_FAILED_STATEMENT_TABLE_CONFIG = 0x20;
    public static final int HOUSEKEEPING_FAILED_STATEMENT_TABLE_WRITE = 0x21;
    public static final int HOUSEKEEPING_FAILED_STATEMENT_READ_ERROR = 0x22;
    public static final int HOUSEKEEPING_FAILED_JTAG_DETECT_NO_DEVICES = 0x30;
    public static final int HOUSEKEEPING_FAILED_JTAG_DETECT_TOO_MANY_DEVICES = 0x31;
    public static final int HOUSEKEEPING_FAILED_JTAG_DETECT_JTAGM_INIT_ERROR = 0x32;
    public static final int HOUSEKEEPING_FAILED_JTAG_DETECT_JTAGM_ERROR = 0x33;
    public static final int HOUSEKEEPING_FAILED_NO_TARGET_POWER = 0x38;
    public static final int HOUSEKEEPING_FAILED_OSCCAL_INVALID_MODE = 0x40;
    public static final int HOUSEKEEPING_FAILED_OSCCAL_INVALID_PHYSICAL = 0x41;
    public static final int HOUSEKEEPING_FAILED_OSCCAL_FW_ERROR = 0x42;
    public static final int HOUSEKEEPING_FAILED_OSCCAL_FAILED = 0x43;

    /**
     * A switch over every listed code, each with its own bundle message that receives the code
     * itself. Being static, it hides rather than overrides the base class's statusToString, so it
     * applies only where it is called by name.
     */
    public static String statusToString(int failureCode) {
        switch (failureCode) {
            // Code 0 is mapped too, so even an exception built for a success code carries readable
            // text.
            case HOUSEKEEPING_FAILED_OK:
                return Bundle.EXC_Jtagice3HousekeepingFailureCodes_HOUSEKEEPING_FAILED_OK(failureCode);
            case HOUSEKEEPING_FAILED_NOT_SUPPORTED:
                return Bundle.EXC_Jtagice3HousekeepingFailureCodes_HOUSEKEEPING_FAILED_NOT_SUPPORTED(failureCode);
            case HOUSEKEEPING_FAILED_INVALID_KEY:
                return Bundle.EXC_Jtagice3HousekeepingFailureCodes_HOUSEKEEPING_FAILED_INVALID_KEY(failureCode);
            case HOUSEKEEPING_FAILED_INVALID_PARAMETER:
                return Bundle.EXC_Jtagice3HousekeepingFailureCodes_HOUSEKEEPING_FAILED_INVALID_PARAMETER(failureCode);
            case HOUSEKEEPING_FAILED_INVALID_PARAMETER_VALUE:
                return Bundle.EXC_Jtagice3HousekeepingFailureCodes_HOUSEKEEPING_FAILED_INVALID_PARAMETER_VALUE(failureCode);
            case HOUSEKEEPING_FAILED_STATEMENT_TABLE_CONFIG:
                return Bundle.EXC_Jtagice3HousekeepingFailureCodes_HOUSEKEEPING_FAILED_STATEMENT_TABLE_CONFIG(failureCode);
            case HOUSEKEEPING_FAILED_STATEMENT_TABLE_WRITE:
                return Bundle.EXC_Jtagice3HousekeepingFailureCodes_HOUSEKEEPING_FAILED_STATEMENT_TABLE_WRITE(failureCode);
            case HOUSEKEEPING_FAILED_STATEMENT_READ_ERROR:
                return Bundle.EXC_Jtagice3HousekeepingFailureCodes_HOUSEKEEPING_FAILED_STATEMENT_READ_ERROR(failureCode);
            case HOUSEKEEPING_FAILED_JTAG_DETECT_NO_DEVICES:
                return Bundle.EXC_Jtagice3HousekeepingFailureCodes_HOUSEKEEPING_FAILED_JTAG_DETECT_NO_DEVICES(failureCode);
            case HOUSEKEEPING_FAILED_JTAG_DETECT_TOO_MANY_DEVICES:
                return Bundle.EXC_Jtagice3HousekeepingFailureCodes_HOUSEKEEPING_FAILED_JTAG_DETECT_TOO_MANY_DEVICES(failureCode);
            case HOUSEKEEPING_FAILED_JTAG_DETECT_JTAGM_INIT_ERROR:
                return Bundle.EXC_Jtagice3HousekeepingFailureCodes_HOUSEKEEPING_FAILED_JTAG_DETECT_JTAGM_INIT_ERROR(failureCode);
            case HOUSEKEEPING_FAILED_JTAG_DETECT_JTAGM_ERROR:
                return Bundle.EXC_Jtagice3HousekeepingFailureCodes_HOUSEKEEPING_FAILED_JTAG_DETECT_JTAGM_ERROR(failureCode);
            case HOUSEKEEPING_FAILED_NO_TARGET_POWER:
                return Bundle.EXC_Jtagice3HousekeepingFailureCodes_HOUSEKEEPING_FAILED_NO_TARGET_POWER(failureCode);
            case HOUSEKEEPING_FAILED_OSCCAL_INVALID_MODE:
                return Bundle.EXC_Jtagice3HousekeepingFailureCodes_HOUSEKEEPING_FAILED_OSCCAL_INVALID_MODE(failureCode);
            case HOUSEKEEPING_FAILED_OSCCAL_INVALID_PHYSICAL:
                return Bundle.EXC_Jtagice3HousekeepingFailureCodes_HOUSEKEEPING_FAILED_OSCCAL_INVALID_PHYSICAL(failureCode);
            case HOUSEKEEPING_FAILED_OSCCAL_FW_ERROR:
                return Bundle.EXC_Jtagice3HousekeepingFailureCodes_HOUSEKEEPING_FAILED_OSCCAL_FW_ERROR(failureCode);
            case HOUSEKEEPING_FAILED_OSCCAL_FAILED:
                return Bundle.EXC_Jtagice3HousekeepingFailureCodes_HOUSEKEEPING_FAILED_OSCCAL_FAILED(failureCode);
            // Any other code, for example 0x50, falls through to the generic text that names both
            // the code and handler 1.
            default:
                // 1 is the housekeeping protocol handler
                return unknownError(failureCode, 1);
        }
    }

    /**
     * The message is computed inside the super argument because a constructor must call super
     * first. The protected three-argument base constructor is used so that the base class's
     * SET/GET lookup is skipped.
     */
    public Mk3HousekeepingProtocolException(int failureCode) {
        super(failureCode, 1, statusToString(failureCode));
    }

}
