/*
 * Context codes for set and get: USB and session sit below 0x80, while physical, device and test
 * use 0x80 and up.
 */
package com.microchip.mplab.libs.AtmelIceNative.protocols.avr32genericprotocol;

public final class Avr32GenericSetGetContexts {

    public static final int AVR32_CONTEXT_USB = 0x03;
    public static final int AVR32_CONTEXT_SESSION = 0x04;
    public static final int AVR32_CONTEXT_PHYSICAL = 0x80;
    public static final int AVR32_CONTEXT_DEVICE = 0x82;
    public static final int AVR32_CONTEXT_TEST = 0x8F;
}
