package com.microchip.mplab.mdbcore.pm5.service.commands.responses;

/**
 * Data transfer object definition for the {@code SwitchToolpack} command
 */
public class pm5cmdSwitchToolpack extends Pm5CmdBase {

    /**
     * Main request object containing details about the launched request
     */
    public Pm5MainSwitchToolpackRequest pm5_main;
}
