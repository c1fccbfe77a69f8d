/*
 * Two shared byte values: 27, the ASCII escape code, and 14, named CHR_TOKEN.
 */
package com.microchip.mplab.libs.AtmelIceNative.protocols.jtagicemkiiprotocol;

public interface rootConstants {
    public static final int CHR_ESC = 27;
    public static final int CHR_TOKEN = 14;
}
