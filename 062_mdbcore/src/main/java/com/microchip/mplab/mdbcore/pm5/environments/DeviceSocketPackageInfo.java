/*
 * Pairs a device name with the socket entries listed for it.
 */
package com.microchip.mplab.mdbcore.pm5.environments;

public class DeviceSocketPackageInfo {
    public String device_name;
    public DeviceSocketInfo[] packages;
}
