/*
 * Set-active-image result holding the request with the serials and environment name.
 */
package com.microchip.mplab.mdbcore.pa.service.commands;

public class CommandSetActiveImageReturn extends CommandReturnBase {
    public CommandSetActiveImage request;

}
