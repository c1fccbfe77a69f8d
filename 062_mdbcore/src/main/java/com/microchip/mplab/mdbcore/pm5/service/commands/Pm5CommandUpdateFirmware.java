/*
 * Firmware update request giving the firmware location plus PM5 serial and IPv4 address.
 */
package com.microchip.mplab.mdbcore.pm5.service.commands;

public class Pm5CommandUpdateFirmware extends Pm5CommandBase {
    public String firmware_location;
    public String pm5_serial_number;
    public String ipv4_address;
}
