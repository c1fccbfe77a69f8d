/*
 * Mutable holder of three public string fields, with no logic.
 */
package com.microchip.mplab.mdbcore.pm5.service.utils;

public class SubUnitInfo {
    public String serialNumber;
    public String deviceName;
    public String filePath;
}
