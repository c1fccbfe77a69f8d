/*
 * Erase result holding the CommandEraseTarget request; getFailed also checks each data entry's
 * status.
 */
package com.microchip.mplab.mdbcore.pa.service.commands;

public class CommandEraseTargetReturn extends CommandReturnBase {
    public CommandEraseTarget request;

}
