package com.microchip.mplab.mdbcore.skde.other.commands;

/**
 * Response to the Connect To Debugger command 
 * 
 */

public class ResponseConnectToDebugger extends ResponseGetDEVersion {

        @SuppressWarnings("empty-statement")
    public ResponseConnectToDebugger() {
       // Same layout as the Debug Exec version reply, so only the expected echo differs.
       super(Command.CommandVal.MYSTAMP_CMD_CONNECT_TO_DEBUGGER);
    }

}
