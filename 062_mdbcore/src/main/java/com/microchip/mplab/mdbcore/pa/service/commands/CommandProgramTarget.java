package com.microchip.mplab.mdbcore.pa.service.commands;

/**
 * CommandVerifyTarget extends this class, so field changes here change verify requests too.
 */
public class CommandProgramTarget extends PaCommandBase {
    public String[] serialNumbers = new String[0];      // list of serial numbers that this command should affect
    public String environment;               // intended environment name
}
