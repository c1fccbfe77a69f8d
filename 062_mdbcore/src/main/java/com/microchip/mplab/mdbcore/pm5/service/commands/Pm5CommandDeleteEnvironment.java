/*
 * Request naming an environment to delete, with the PM5 serial number and IPv4 address.
 */
package com.microchip.mplab.mdbcore.pm5.service.commands;

public class Pm5CommandDeleteEnvironment extends Pm5CommandBase{

    public String pm5_serial_number;
    public String ipv4_address;
    public String environment;
}
