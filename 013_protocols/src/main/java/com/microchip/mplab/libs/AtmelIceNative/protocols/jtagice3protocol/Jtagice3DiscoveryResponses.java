/*
 * Holds discovery response codes; RSP_DISCOVERY_LIST_VERSION reuses 0x00, the value of
 * RSP_DISCOVERY_FAILED, so only the field being read tells the two apart.
 */
package com.microchip.mplab.libs.AtmelIceNative.protocols.jtagice3protocol;

public final class Jtagice3DiscoveryResponses {
    public static final int RSP_DISCOVERY_FAILED = 0x00; // 00
    public static final int RSP_DISCOVERY_LIST = 0x01;

    public static final int RSP_DISCOVERY_LIST_VERSION = 0x00; // 00
}
