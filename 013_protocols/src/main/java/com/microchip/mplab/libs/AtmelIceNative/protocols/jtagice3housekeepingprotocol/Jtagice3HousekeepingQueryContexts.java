/*
 * Three query contexts, 0x00 to 0x02, choosing what a query lists.
 */
package com.microchip.mplab.libs.AtmelIceNative.protocols.jtagice3housekeepingprotocol;

public final class Jtagice3HousekeepingQueryContexts {
    public static final int HOUSEKEEPING_QUERY_COMMANDS = 0x00;
    public static final int HOUSEKEEPING_QUERY_ANALOG_CHANNELS = 0x01;
    public static final int HOUSEKEEPING_QUERY_SPECIAL_ABILITIES = 0x02;
}
