package com.microchip.mplab.libs.AtmelIceNative.protocols.avr32genericprotocol;

/**
 * Parameter ids used with SET and GET in the AVR32_CONTEXT_PHYSICAL context.
 */
public final class Avr32GenericPhysicalContextParameters {

    /**
     * Takes one of the values in Avr32GenericPhysicalInterfaces.
     */
    public static final int AVR32_PHYSICAL_PHYSICAL = 0x00;         // Interface used
    public static final int AVR32_PHYSICAL_JTAG_CLOCK = 0x01;       // JTAG; clock frequency
    public static final int AVR32_PHYSICAL_AWIRE_MAX_BAUD = 0x02;   // AWIRE; max baud rate
    public static final int AVR32_PHYSICAL_DAISY = 0x03;
    public static final int AVR32_PHYSICAL_AWIRE_BAUD = 0x04;       // awire baud
    public static final int AVR32_PHYSICAL_AWIRE_VERSION = 0x05;    // awire switchover version 0/initial else v1
    public static final int AVR32_PHYSICAL_EXTERNAL_RESET = 0x0C;   // External reset input
}
