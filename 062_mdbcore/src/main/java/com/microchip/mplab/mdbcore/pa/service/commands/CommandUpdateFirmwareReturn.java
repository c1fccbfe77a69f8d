/*
 * Firmware-update result for the one serial number named in the request.
 */
package com.microchip.mplab.mdbcore.pa.service.commands;

public class CommandUpdateFirmwareReturn extends CommandReturnBase {
    public CommandUpdateFirmware request;

}
