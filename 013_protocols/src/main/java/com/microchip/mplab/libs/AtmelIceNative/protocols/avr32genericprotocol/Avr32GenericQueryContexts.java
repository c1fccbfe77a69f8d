/*
 * Nine consecutive integer codes, 0x00 through 0x08, each selecting what a query asks about:
 * commands, families, functions, interfaces, device, configuration, readable or writable memory
 * types, and command versions.
 */
package com.microchip.mplab.libs.AtmelIceNative.protocols.avr32genericprotocol;

public final class Avr32GenericQueryContexts {

    public static final int AVR32_QUERY_COMMANDS = 0x00;
    public static final int AVR32_QUERY_FAMILIES = 0x01;
    public static final int AVR32_QUERY_FUNCTIONS = 0x02;
    public static final int AVR32_QUERY_INTERFACES = 0x03;
    public static final int AVR32_QUERY_DEVICE = 0x04;
    public static final int AVR32_QUERY_CONFIGURATION = 0x05;
    public static final int AVR32_QUERY_READ_MEMTYPES = 0x06;
    public static final int AVR32_QUERY_WRITE_MEMTYPES = 0x07;
    public static final int AVR32_QUERY_COMMAND_VERSIONS = 0x08;
}
