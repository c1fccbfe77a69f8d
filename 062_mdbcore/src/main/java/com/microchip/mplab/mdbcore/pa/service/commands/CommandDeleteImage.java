package com.microchip.mplab.mdbcore.pa.service.commands;

/**
 * Targets the PAs by serial number and names the environment to delete.
 */
public class CommandDeleteImage extends PaCommandBase {
    public String[] serialNumbers;  // list of serial numbers that this command should affect
    public String environment;                      // intended environment name
}
