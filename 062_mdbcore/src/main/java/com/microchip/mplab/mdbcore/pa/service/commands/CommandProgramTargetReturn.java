/*
 * Programming result; getFailed reports failure if any data entry has status "failed".
 */
package com.microchip.mplab.mdbcore.pa.service.commands;

public class CommandProgramTargetReturn extends CommandReturnBase {
    public CommandProgramTarget request;

}
