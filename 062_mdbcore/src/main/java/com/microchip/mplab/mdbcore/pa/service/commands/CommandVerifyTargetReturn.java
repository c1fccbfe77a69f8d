/*
 * Verify result; CommandVerifyTarget reuses the serialNumbers and environment fields of
 * CommandProgramTarget.
 */
package com.microchip.mplab.mdbcore.pa.service.commands;

public class CommandVerifyTargetReturn extends CommandReturnBase {
    public CommandVerifyTarget request;

}
