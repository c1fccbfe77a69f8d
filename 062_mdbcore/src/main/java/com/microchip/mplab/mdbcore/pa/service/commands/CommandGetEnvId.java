package com.microchip.mplab.mdbcore.pa.service.commands;

/**
 * The serial list has no default and stays null unless set.
 */
public class CommandGetEnvId extends PaCommandBase {
    public String[] serialNumbers;  // list of serial numbers that this command should collect environment ids from
}
