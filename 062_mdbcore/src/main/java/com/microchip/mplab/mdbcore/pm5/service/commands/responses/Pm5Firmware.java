/*
 * Response record holding only a firmware version string.
 */
package com.microchip.mplab.mdbcore.pm5.service.commands.responses;

public class Pm5Firmware {
    public String firmware_version;
}
