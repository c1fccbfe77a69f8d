/*
 * Read result holding the CommandReadTarget request, whose adapters carry output paths.
 */
package com.microchip.mplab.mdbcore.pa.service.commands;

public class CommandReadTargetReturn extends CommandReturnBase {
    public CommandReadTarget request;

}
