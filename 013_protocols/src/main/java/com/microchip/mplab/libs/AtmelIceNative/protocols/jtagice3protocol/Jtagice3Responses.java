/*
 * Holds response codes; RSP_OK 0x80 and RSP_FAILED 0xA0 have the same values as the like-named
 * codes in JtagicemkiiReponses.
 */
package com.microchip.mplab.libs.AtmelIceNative.protocols.jtagice3protocol;

public final class Jtagice3Responses {
    public static final int RSP_OK     = 0x80; // 80
    public static final int RSP_LIST   = 0x81;
    public static final int RSP_DATA   = 0x84;
    public static final int RSP_FAILED = 0xA0; // A0
}
