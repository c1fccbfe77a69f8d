package com.microchip.mplab.mdbcore.pa.service.commands;

/**
 * Targets one PA; an empty toolpack path is the default.
 */
public class CommandUpdateFirmware extends PaCommandBase {
   public String serialNumber = "";      // serial number of the PA to update
   public String toolpackPath = "";      // location of the toolpack to use, empty by default
}
