/*
 * Environment-info result whose request field is typed CommandGetEnvId, not CommandGetEnvInfo.
 */
package com.microchip.mplab.mdbcore.pa.service.commands;

public class CommandGetEnvInfoReturn extends CommandReturnBase {
    public CommandGetEnvId request;

}
