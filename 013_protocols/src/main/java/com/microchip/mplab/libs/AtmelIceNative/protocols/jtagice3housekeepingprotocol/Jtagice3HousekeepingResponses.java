/*
 * Response codes, all at 0x80 or above; success replies sit at 0x80, 0x81 and 0x84, failure
 * replies at 0xA0 and 0xA1.
 */
package com.microchip.mplab.libs.AtmelIceNative.protocols.jtagice3housekeepingprotocol;

public final class Jtagice3HousekeepingResponses {
    public static final int RSP_HOUSEKEEPING_OK    = 0x80;
    public static final int RSP_HOUSEKEEPING_LIST    = 0x81;
    public static final int RSP_HOUSEKEEPING_DATA    = 0x84;
    /**
     * The _WITH_DATA variant is one above the plain failure code.
     */
    public static final int RSP_HOUSEKEEPING_FAILED  = 0xA0;
    public static final int RSP_HOUSEKEEPING_FAILED_WITH_DATA  = 0xA1;
}
