package com.microchip.mplab.libs.AtmelIceNative.protocols.amprotocol;

/**
 * AVR Prog failure reasons
 */
public final class AmFailureCodes {

    /**
     * This is the code to be used if the operation finished successfully.
     */
    public static final int AM_FAILED_OK = 0x00;                     // Operation completed successful
    /**
     * Used to indicate that the currently requested operation is not
     * supported in the debugger.
     */
    public static final int AM_FAILED_NOT_SUPPORTED = 0x10;          // Operation not supported or implemented
    /**
     * One of the supplied parameters to an operation is invalid.
     * Pointers to NULL, wrong parameter Id etc.
     */
    public static final int AM_FAILED_INVALID_PARAMETER = 0x12;      // Invalid parameter
    /**
     * Supplied parameter value is outside the valid range.
     */
    public static final int AM_FAILED_INVALID_PARAMETER_VALUE = 0x13;// Out of range parameter value
}
