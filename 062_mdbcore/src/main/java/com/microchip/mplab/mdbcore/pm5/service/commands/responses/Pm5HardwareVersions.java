/*
 * Holds a single hardware version string as a public field.
 */
package com.microchip.mplab.mdbcore.pm5.service.commands.responses;

public class Pm5HardwareVersions {
    public String hardware_version;
}
