/*
 * Holds per-device package entries plus version and timestamp strings.
 */
package com.microchip.mplab.mdbcore.pm5.environments;

public class DevicePackages {
    public DeviceSocketPackageInfo[] data;

    public String version;
    public String timestamp;
}
