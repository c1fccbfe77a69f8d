/*
 * Response adding a firmware-info pm5_main part for listed serial numbers to the common status
 * fields.
 */
package com.microchip.mplab.mdbcore.pm5.service.commands.responses;

public class Pm5CmdGetSubFWInfo extends Pm5CmdBase {

    public Pm5MainGetSubsFWInfoRequest pm5_main;
}
