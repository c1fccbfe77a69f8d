/*
 * Firmware-info result; each inherited data entry may carry a FirmwareInfo in info.
 */
package com.microchip.mplab.mdbcore.pa.service.commands;

public class CommandGetFirmwareInfoReturn extends CommandReturnBase {
    public CommandGetFirmwareInfo request;
}
