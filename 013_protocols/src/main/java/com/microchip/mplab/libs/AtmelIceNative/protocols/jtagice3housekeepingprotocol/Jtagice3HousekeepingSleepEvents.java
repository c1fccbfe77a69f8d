/*
 * Sleep states: awake is 0x00 and asleep is 0x01.
 */
package com.microchip.mplab.libs.AtmelIceNative.protocols.jtagice3housekeepingprotocol;

public final class Jtagice3HousekeepingSleepEvents {
    public static final int HOUSEKEEPING_AWAKE = 0x00;
    public static final int HOUSEKEEPING_SLEEP = 0x01;
}
