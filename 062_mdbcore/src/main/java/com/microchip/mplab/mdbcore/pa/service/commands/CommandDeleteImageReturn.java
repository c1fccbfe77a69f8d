/*
 * Delete-image result holding the CommandDeleteImage request next to the inherited status and
 * data.
 */
package com.microchip.mplab.mdbcore.pa.service.commands;

public class CommandDeleteImageReturn extends CommandReturnBase {
    public CommandDeleteImage request;

}
