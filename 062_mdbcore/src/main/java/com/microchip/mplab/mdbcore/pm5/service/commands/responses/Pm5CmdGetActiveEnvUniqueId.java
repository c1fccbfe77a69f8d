/*
 * Response adding an active-environment unique-id pm5_main part to the common status fields.
 */
package com.microchip.mplab.mdbcore.pm5.service.commands.responses;

public class Pm5CmdGetActiveEnvUniqueId extends Pm5CmdBase{
    public Pm5MainGetActiveEnvUniqueIdRequest pm5_main;
}
