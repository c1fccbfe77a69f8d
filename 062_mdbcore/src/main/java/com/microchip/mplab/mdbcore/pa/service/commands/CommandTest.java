package com.microchip.mplab.mdbcore.pa.service.commands;

/**
 * A payload-free command; only the base command id is sent.
 */
public class CommandTest extends PaCommandBase {
    // no values required
}
