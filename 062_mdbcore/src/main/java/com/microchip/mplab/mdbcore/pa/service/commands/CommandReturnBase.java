package com.microchip.mplab.mdbcore.pa.service.commands;

import com.microchip.mplab.mdbcore.pm5.service.commands.CommandResult;

/**
 * Shared reply shape: top status and message, optional error, and one data entry per PA.
 */
public class CommandReturnBase implements CommandResult{ // loose return entity with a message getter for display
    protected boolean failed = false;
    protected String failureMessage = "";

    public String status;                           // failed or success
    public String message;                          // simple recap
    public ErrorResponse error;                     // error information appears here if the command fails
    
    public ReturnCommandData[] data;                // data response, command pass return the PA data here
    
    @Override
    public String getResultMessage() {
        // Starts from the top message; this may be null, which then appears as text when appended.
        String msg = message;
        if (error != null) {
            // An error replaces the top message rather than adding to it.
            msg = " " + error.message;
        }
        // Each per-PA message is appended with a space, so two entries give "msg m1 m2".
        if (data != null) {
            for (ReturnCommandData d : data) {
                msg += (" " + d.message);
            }
        }
        return msg;
    }

    @Override
    public boolean getFailed() {
        // Throws if status is null; replies must always carry a status.
        boolean retVal = status.equals(PaCommandBase.OP_FAILED);
        // A top-level pass can still hide a failure on one PA, so each entry's status is checked
        // too.
        if(!retVal && data != null) { // if the top level command is good, check individual statuses in case one of the PAs is having problems
            for(ReturnCommandData rd : data) {
                retVal = rd.status.equals(PaCommandBase.OP_FAILED);
                // Stops at the first failed PA; a null status on an entry throws before that.
                if(retVal)
                    return retVal;
            }
        }
        return retVal;
    }

}
