/*
 * Looks up a Device by name, optionally within a pack context, and checks whether a device depends
 * on CMSIS within that context.
 */
package com.microchip.mplab.libs.packmanagerservice.interfaces;

public interface DeviceProvider {
    public Device getDevice(String deviceName, MPLABPackContext context);

    @Deprecated
    public Device getDevice(String deviceName);

    boolean isCMSISDependent(String deviceName, MPLABPackContext context);
}
