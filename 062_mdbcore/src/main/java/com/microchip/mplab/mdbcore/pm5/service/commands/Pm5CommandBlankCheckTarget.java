/*
 * Blank-check request: toolpack path and adapters from its parent, plus PM5 serial and IPv4
 * address.
 */
package com.microchip.mplab.mdbcore.pm5.service.commands;

public class Pm5CommandBlankCheckTarget extends Pm5CmdBaseWithPack {
    public String pm5_serial_number;
    public String ipv4_address;
}
