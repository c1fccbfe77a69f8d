/*
 * Adapter-list result holding the CommandListAdapters request and the inherited reply fields.
 */
package com.microchip.mplab.mdbcore.pa.service.commands;

public class CommandListAdaptersReturn extends CommandReturnBase {

    public CommandListAdapters request;

}
