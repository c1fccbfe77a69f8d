/*
 * Service-version result holding the request, with only the inherited reply fields.
 */
package com.microchip.mplab.mdbcore.pa.service.commands;

public class CommandGetServiceVersionReturn extends CommandReturnBase {
    public CommandGetServiceVersion request;

}
