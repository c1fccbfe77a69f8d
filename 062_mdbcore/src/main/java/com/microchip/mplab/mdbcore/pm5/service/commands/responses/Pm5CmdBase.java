/*
 * Common response fields: operation_state decides failure, while message and error make up the
 * result text.
 */
package com.microchip.mplab.mdbcore.pm5.service.commands.responses;

import com.microchip.mplab.mdbcore.pm5.service.commands.CommandResult;

public class Pm5CmdBase implements CommandResult{

    public boolean operation_state;
    public String message;
    public String error;
    public String pm5cmd_version;

    @Override
    public String getResultMessage() {
        String msg = "";
        // Joined with one space, so message done and an empty error give "done "; a null field
        // shows up as the text null.
        msg = message + " " + error;
        return msg;
    }

    @Override
    public boolean getFailed() {
        // A boolean field defaults to false, so an object whose operation_state was never set
        // reports failed.
        return !operation_state;
    }
}
