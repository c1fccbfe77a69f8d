/*
 * Holds one discovery failure code, 0x10, which has the same value as
 * SETGET_FAILURE_NOT_IMPLEMENTED.
 */
package com.microchip.mplab.libs.AtmelIceNative.protocols.jtagice3protocol;

public final class Jtagice3DiscoveryFailureCodes {
    public static final int DISCOVERY_FAILED_NOT_SUPPORTED = 0x10; // 10
}
