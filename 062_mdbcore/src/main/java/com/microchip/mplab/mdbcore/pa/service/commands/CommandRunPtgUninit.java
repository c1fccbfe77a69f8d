package com.microchip.mplab.mdbcore.pa.service.commands;

/**
 * CommandRunPtgInit extends this class, so fields added here reach init requests too.
 */
public class CommandRunPtgUninit extends PaCommandBase {
    public String[] serialNumbers;      // list of serial numbers that this command should affect
}
