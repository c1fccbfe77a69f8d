package com.microchip.mplab.mdbcore.pm5.service.commands.responses;

/**
 * Data transfer object definition for the {@code DeleteSubsEnv} command
 */

public class Pm5cmdDeleteSubsEnv extends Pm5CmdBase {

    /**
     * Main request object containing details about the launched request
     */
    public Pm5MainDeleteSubsEnvRequest pm5_main;
}
