package com.microchip.mplab.mdbcore.pa.service.commands;

/**
 * A payload-free query; only the base command id is sent.
 */
public class CommandGetServiceVersion extends PaCommandBase {
    // no values required
}
