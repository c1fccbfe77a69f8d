/*
 * Holds three int codes, 0x00 to 0x02, naming the query, set and get commands.
 */
package com.microchip.mplab.libs.AtmelIceNative.protocols.jtagice3protocol;

public final class Jtagice3Commands {
    public static final int CMD_QUERY = 0x00; // 00
    public static final int CMD_SET   = 0x01;
    public static final int CMD_GET   = 0x02;
}
