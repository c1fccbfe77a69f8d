package com.microchip.mplab.nbide.embedded.spi;

/**
 * Where a licence comes from: an activation key of this machine or a licence server.
 */
public enum LicenseSource {
    /**
     * XCLMLicense reads any source other than "network" as ACT_KEY.
     */
    ACT_KEY,
    NETWORK
}
