/*
 * Active-environment query for the listed serial numbers, plus PM5 serial and IPv4 address.
 */
package com.microchip.mplab.mdbcore.pm5.service.commands;

public class Pm5CommandGetSubsActiveEnv extends Pm5CommandBase {

    public String pm5_serial_number;
    public String ipv4_address;
    public String[] serial_numbers;
}
