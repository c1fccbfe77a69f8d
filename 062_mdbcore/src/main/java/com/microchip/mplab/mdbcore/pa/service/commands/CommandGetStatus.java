package com.microchip.mplab.mdbcore.pa.service.commands;

/**
 * Queries a single PA, unlike the commands that take a serial list.
 */
public class CommandGetStatus extends PaCommandBase {
    public String serialNumber;             // serial number of the PA to query
}
