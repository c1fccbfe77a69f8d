/*
 * Maps handler groups to int codes grouped by high nibble: 0x0_ for discovery and housekeeping,
 * 0x1_ for SPI, AVR8, AVR32 and TPI, 0x2_ for EDBG, coprocessor and power, and 0x8_ for transport
 * loopback and self test.
 */
package com.microchip.mplab.libs.AtmelIceNative.protocols.jtagice3protocol;

public final class Jtagice3ProtocolHandlers {

    public static final int HANDLER_DISCOVERY         = 0x00; // 00
    public static final int HANDLER_HOUSEKEEPING      = 0x01;

    /**
     * No handler uses 0x02 to 0x10, so a value in that range matches none of these constants.
     */
    public static final int HANDLER_SPI               = 0x11; // 11
    public static final int HANDLER_AVR8_GENERIC      = 0x12;
    public static final int HANDLER_AVR32_GENERIC     = 0x13;
    public static final int HANDLER_TPI               = 0x14;

    public static final int HANDLER_EDBG              = 0x20; // 20
    public static final int HANDLER_COPROCESSOR       = 0x21;
    public static final int HANDLER_POWER             = 0x22;

    public static final int HANDLER_TRANSPORT_LOOPBACK= 0x80; // 80
    public static final int HANDLER_SELFTEST          = 0x81;
}
