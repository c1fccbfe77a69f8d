/*
 * Status result for the single serial number named in the CommandGetStatus request.
 */
package com.microchip.mplab.mdbcore.pa.service.commands;

public class CommandGetStatusReturn extends CommandReturnBase {
    public CommandGetStatus request;

}
