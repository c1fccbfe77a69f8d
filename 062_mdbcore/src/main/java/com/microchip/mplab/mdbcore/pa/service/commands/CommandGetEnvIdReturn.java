/*
 * Environment-id result; each inherited data entry may carry an environments array.
 */
package com.microchip.mplab.mdbcore.pa.service.commands;

public class CommandGetEnvIdReturn extends CommandReturnBase {
    public CommandGetEnvId request;

}
