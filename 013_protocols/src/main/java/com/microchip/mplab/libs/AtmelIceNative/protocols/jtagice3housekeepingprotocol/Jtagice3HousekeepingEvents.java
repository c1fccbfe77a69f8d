/*
 * Event codes: power, sleep and external reset at 0x10 to 0x12, and a statement request at 0x20.
 */
package com.microchip.mplab.libs.AtmelIceNative.protocols.jtagice3housekeepingprotocol;

public final class Jtagice3HousekeepingEvents {
    public static final int EVT_HOUSEKEEPING_POWER = 0x10;
    public static final int EVT_HOUSEKEEPING_SLEEP = 0x11;
    public static final int EVT_HOUSEKEEPING_EXT_RESET = 0x12;
    public static final int EVT_HOUSEKEEPING_MORE_STATEMENTS_PLEASE = 0x20;
}
