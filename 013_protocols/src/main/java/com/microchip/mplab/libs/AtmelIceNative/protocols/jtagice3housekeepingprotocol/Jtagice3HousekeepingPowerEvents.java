/*
 * Two power states, off 0x00 and on 0x01, used as values with the power event.
 */
package com.microchip.mplab.libs.AtmelIceNative.protocols.jtagice3housekeepingprotocol;

public final class Jtagice3HousekeepingPowerEvents {
    public static final int HOUSEKEEPING_POWER_OFF = 0x00;
    public static final int HOUSEKEEPING_POWER_ON = 0x01;
}
