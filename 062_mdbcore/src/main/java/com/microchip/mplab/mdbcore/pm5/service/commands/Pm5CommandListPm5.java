/*
 * PM5 listing request whose IPv4 address starts as an empty string rather than null.
 */
package com.microchip.mplab.mdbcore.pm5.service.commands;

public class Pm5CommandListPm5 extends Pm5CommandBase{
    public String ipv4_address = "";
}
