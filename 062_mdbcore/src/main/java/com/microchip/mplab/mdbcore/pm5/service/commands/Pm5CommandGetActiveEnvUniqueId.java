/*
 * Request for the active environment's unique id, holding only PM5 serial and IPv4 address.
 */
package com.microchip.mplab.mdbcore.pm5.service.commands;

public class Pm5CommandGetActiveEnvUniqueId  extends Pm5CommandBase {

    public String pm5_serial_number;
    public String ipv4_address;
}
