/*
 * Transfer request naming an environment, with PM5 serial and IPv4 address but no serial-number
 * list.
 */
package com.microchip.mplab.mdbcore.pm5.service.commands;

public class Pm5CommandTransferEnvironmentPm5 extends Pm5CommandBase {
    public String pm5_serial_number;
    public String ipv4_address;
    public String environment;
}
