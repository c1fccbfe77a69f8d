/*
 * Read request with PM5 serial, IPv4 address, per-adapter read details and a toolpack path that
 * starts empty.
 */
package com.microchip.mplab.mdbcore.pm5.service.commands;

public class Pm5CommandRead extends Pm5CommandBase {
    public String pm5_serial_number;
    public String ipv4_address;
    public ReadInfo[] adapters;
    public String toolpack_path = "";
}
