/*
 * Defines start-of-frame bytes, but command, response and event all use 0x0E, so this byte alone
 * cannot tell them apart.
 */
package com.microchip.mplab.libs.AtmelIceNative.protocols.jtagice3protocol;

public final class Jtagice3Framing {
    public static final int SOF_CMD = 0x0E; // 0E
    public static final int SOF_RSP = 0x0E;
    public static final int SOF_EVT = 0x0E;
}
