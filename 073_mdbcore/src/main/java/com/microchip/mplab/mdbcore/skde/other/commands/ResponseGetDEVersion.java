/*
 * Reads a three-part version from reply bytes 3, 4 and 5; the cmdVal constructor lets another
 * command with the same layout, connect-to-debugger, reuse it.
 */
package com.microchip.mplab.mdbcore.skde.other.commands;

/**
 * Response to the  Get Debug Exec version command 
 * 
 */

public class ResponseGetDEVersion extends Response {
   
     public ResponseGetDEVersion(Command.CommandVal cmdVal) {
        super(cmdVal);
    }
    
    public ResponseGetDEVersion() {
        super(Command.CommandVal.MYSTAMP_CMD_GET_DEBUG_EXEC_VER);
    }

/*********************************************************************************************************************/
    public SKDEVersion getVersion() { 
      return new SKDEVersion(responseBuffer[3], responseBuffer[4], responseBuffer[5]);   
    }

}
