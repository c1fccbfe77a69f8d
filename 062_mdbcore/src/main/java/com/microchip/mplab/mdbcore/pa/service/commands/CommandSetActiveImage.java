package com.microchip.mplab.mdbcore.pa.service.commands;

/**
 * Targets the PAs by serial number and names the environment to activate.
 */
public class CommandSetActiveImage extends PaCommandBase {
    public String[] serialNumbers;        // serial numbers of PAs to send the command to
    public String environment;                     // PA environment name to load (and become active)
}
