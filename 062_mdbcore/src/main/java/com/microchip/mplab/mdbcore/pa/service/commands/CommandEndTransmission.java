package com.microchip.mplab.mdbcore.pa.service.commands;

/**
 * A marker command with no payload; only the base command id is sent.
 */
public class CommandEndTransmission extends PaCommandBase {
    // no values required
}
