package com.microchip.mplab.mdbcore.RI4Tool.SecureJtag;

import com.microchip.mplab.crownkingx.xPIC;

/**
 * Gives the secure-JTAG handler for a device, or null when the device has no secure JTAG.
 */
public class SecureJTagFactory {

    private SecureJTagFactory() {
    }

    public static SecureJTag getSecureJtagProvider(xPIC device) {
        // A null device counts as having no secure JTAG, so callers must check for null before
        // calling checkSecureJTag.
        if (device == null || !device.supportsSecureJTag()) {
            return null;
        }
        return new HostSecureJTag();
    }
}
