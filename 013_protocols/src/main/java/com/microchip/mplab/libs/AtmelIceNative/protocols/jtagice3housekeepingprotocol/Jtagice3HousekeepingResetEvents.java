/*
 * Reset states: released is 0x00 and applied is 0x01.
 */
package com.microchip.mplab.libs.AtmelIceNative.protocols.jtagice3housekeepingprotocol;

public final class Jtagice3HousekeepingResetEvents {
    public static final int HOUSEKEEPING_RESET_RELEASED = 0x00;
    public static final int HOUSEKEEPING_RESET_APPLIED = 0x01;
}
