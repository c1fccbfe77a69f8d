/*
 * Lists int codes for discovery requests in two blocks: 0x00 to 0x04 for command handlers,
 * families, functions, interfaces and device, and 0x80 to 0x84 for tool name, serial number,
 * manufacturing date, factory id and chip id.
 */
package com.microchip.mplab.libs.AtmelIceNative.protocols.jtagice3protocol;

public final class Jtagice3Discovery {
    public static final int DISCOVERY_COMMAND_HANDLERS = 0x00; // 00
    public static final int DISCOVERY_FAMILIES         = 0x01;
    public static final int DISCOVERY_FUNCTIONS        = 0x02;
    public static final int DISCOVERY_INTERFACES       = 0x03;
    public static final int DISCOVERY_DEVICE           = 0x04;

    /**
     * Every code from here on has the high bit set, which keeps it apart from the 0x00 to 0x04
     * block above.
     */
    public static final int DISCOVERY_TOOL_NAME      = 0x80; // 80
    public static final int DISCOVERY_SERIAL_NUMBER  = 0x81;
    public static final int DISCOVERY_MNF_DATE       = 0x82;
    public static final int DISCOVERY_FACTORY_ID     = 0x83;
    public static final int DISCOVERY_CHIP_ID        = 0x84;
}
