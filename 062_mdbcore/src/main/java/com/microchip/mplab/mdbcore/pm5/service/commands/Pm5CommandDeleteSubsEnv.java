/*
 * Request with PM5 serial, IPv4 address, an environment name and a serial-number list that has no
 * default value.
 */
package com.microchip.mplab.mdbcore.pm5.service.commands;

public class Pm5CommandDeleteSubsEnv extends Pm5CommandBase{

    public String pm5_serial_number;
    public String ipv4_address;
    public String[] serial_numbers;
    public String environment;
}
