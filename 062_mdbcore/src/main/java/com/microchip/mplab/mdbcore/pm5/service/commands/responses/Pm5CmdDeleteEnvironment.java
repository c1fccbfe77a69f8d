/*
 * Response adding a delete-environment pm5_main part to the common status fields.
 */
package com.microchip.mplab.mdbcore.pm5.service.commands.responses;

public class Pm5CmdDeleteEnvironment extends Pm5CmdBase {
    public Pm5MainDeleteEnvironmentRequest pm5_main;
}
