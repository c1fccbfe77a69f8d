package com.microchip.mplab.libs.AtmelIceNative.protocols.amprotocol;

/**
 * AVR Prog responses
 */
public final class AmResponses {

    /**
     * Bit 0x80 marks a success response and 0xA0 a failure; the low bits tell whether data
     * follows.
     */
    public static final int RSP_AM_OK = 0x80;                     // Incoming data interpreted fine. No data follows
    public static final int RSP_AM_LIST = 0x81;                   // Incoming data interpreted fine. List of data follows
    public static final int RSP_AM_DATA = 0x84;                   // Incoming data interpreted fine. Data follows
    /**
     * On failure, the codes in AmFailureCodes give the reason.
     */
    public static final int RSP_AM_FAILED = 0xA0;                 // Incoming data interpretation failed, No data follows
    public static final int RSP_AM_FAILED_WITH_DATA = 0xA1;       // Incoming data interpretation failed, Data follows
}
