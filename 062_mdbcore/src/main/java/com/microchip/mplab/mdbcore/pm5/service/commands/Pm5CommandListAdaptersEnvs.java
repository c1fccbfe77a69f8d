/*
 * Environment-listing request for the listed serial numbers, plus PM5 serial and IPv4 address.
 */
package com.microchip.mplab.mdbcore.pm5.service.commands;

public class Pm5CommandListAdaptersEnvs extends Pm5CommandBase {

    public String[] serial_numbers;
    public String pm5_serial_number;
    public String ipv4_address;
}
