package com.microchip.mplab.libs.AtmelIceNative.protocols.coprocessorprotocol;

/**
 * Co-Processor Status Values and Definitions
 *
 */
public final class CoprocessorStatuses {

    /**
     * Ready Status
     */
    public static final int STATUS_COPROCESSOR_READY = 0x00;
    /**
     * Busy Status
     */
    public static final int STATUS_COPROCESSOR_BUSY = 0x01;
    /**
     * Error Status
     */
    public static final int STATUS_COPROCESSOR_ERROR = 0x02;
    /**
     * Unknown Status
     */
    public static final int STATUS_COPROCESSOR_UNKNOWN = 0xff;
}
