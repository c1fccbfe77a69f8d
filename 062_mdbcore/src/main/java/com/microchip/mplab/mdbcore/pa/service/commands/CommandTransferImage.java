package com.microchip.mplab.mdbcore.pa.service.commands;

/**
 * Both fields default to empty values, so neither is null when serialized.
 */
public class CommandTransferImage extends PaCommandBase {
    public String[] serialNumbers = new String[0];     // serial numbers of the PAs
    public String environment = "";                      // intended target environment name
}
