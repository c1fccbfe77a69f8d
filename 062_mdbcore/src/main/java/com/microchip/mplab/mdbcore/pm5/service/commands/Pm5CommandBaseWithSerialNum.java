/*
 * Request base with PM5 serial, IPv4 address and a serial-number list that starts as an empty
 * array, not null.
 */
package com.microchip.mplab.mdbcore.pm5.service.commands;

public class Pm5CommandBaseWithSerialNum extends Pm5CommandBase{

    public String pm5_serial_number;
    public String ipv4_address;
    public String[] serial_numbers = new String[0];
}
