/*
 * Programming-statistics query with PM5 serial, IPv4 address, a serial-number list and an
 * environment name.
 */
package com.microchip.mplab.mdbcore.pm5.service.commands;

public class Pm5CommandGetPgmStats extends Pm5CommandBase{
    public String pm5_serial_number;
    public String ipv4_address;
    public String[] serial_numbers;
    public String environment;
}
