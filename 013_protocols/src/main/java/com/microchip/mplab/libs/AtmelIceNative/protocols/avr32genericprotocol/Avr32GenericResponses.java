/*
 * Response codes: failure is 0xA0, while the other six run from 0x80 to 0x85; the 0xA0, 0x80, 0x81
 * and 0x84 values match AmResponses.
 */
package com.microchip.mplab.libs.AtmelIceNative.protocols.avr32genericprotocol;

public final class Avr32GenericResponses {

    public static final int AVR32_RSP_FAILED = 0xA0, AVR32_RSP_OK = 0x80, AVR32_RSP_LIST = 0x81,
            AVR32_RSP_ID = 0x82, AVR32_RSP_PC = 0x83, AVR32_RSP_DATA = 0x84, AVR32_RSP_DATA_PROBED = 0x85;

}
