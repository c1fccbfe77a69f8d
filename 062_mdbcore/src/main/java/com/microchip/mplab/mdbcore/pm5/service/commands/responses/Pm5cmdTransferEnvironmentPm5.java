package com.microchip.mplab.mdbcore.pm5.service.commands.responses;

/**
 * Data transfer object definition for the {@code TransferEnvironmentPm5} command
 */
public class Pm5cmdTransferEnvironmentPm5 extends Pm5CmdBase {

    /**
     * Main request object containing details about the launched request
     */
    public Pm5MainTransferEnvironmentPm5Request pm5_main;
}
