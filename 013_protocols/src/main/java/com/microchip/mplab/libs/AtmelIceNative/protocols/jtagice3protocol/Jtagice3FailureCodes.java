/*
 * Holds general failure codes: FAILURE_OK is 0x00, and the two failure values sit high, at 0xE0
 * and 0xFF.
 */
package com.microchip.mplab.libs.AtmelIceNative.protocols.jtagice3protocol;

public final class Jtagice3FailureCodes {
    public static final int FAILURE_OK                      = 0x00;
    public static final int FAILURE_USB_PREVIOUS_UNDERRUN   = 0xE0; // E0
    public static final int FAILURE_UNKNOWN                 = 0xFF; // FF
}
