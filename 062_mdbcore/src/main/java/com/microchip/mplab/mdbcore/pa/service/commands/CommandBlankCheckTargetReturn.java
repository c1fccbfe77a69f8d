/*
 * Blank-check result holding the CommandBlankCheckTarget request, with status, error and
 * per-serial data inherited from CommandReturnBase.
 */
package com.microchip.mplab.mdbcore.pa.service.commands;

public class CommandBlankCheckTargetReturn extends CommandReturnBase {
    public CommandBlankCheckTarget request;

}
