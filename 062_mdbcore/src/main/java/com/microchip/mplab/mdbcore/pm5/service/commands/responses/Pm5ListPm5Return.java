/*
 * Combines an array of listing results into one CommandResult by appending each entry's pm5_main
 * and own messages, and fails when any part fails.
 */
package com.microchip.mplab.mdbcore.pm5.service.commands.responses;

import com.microchip.mplab.mdbcore.pm5.service.commands.CommandResult;

public class Pm5ListPm5Return implements CommandResult {

    public Pm5CmdListPm5[] pm5cmd;

    @Override
    public String getResultMessage() {
        String msg = "";
        for ( Pm5CmdListPm5 cmd : pm5cmd ){
            msg += cmd.pm5_main.getResultMessage();
            msg += cmd.getResultMessage();
        }
        return msg;
    }

    @Override
    public boolean getFailed() {
        // The short-circuit || skips cmd.getFailed() when pm5_main has already failed.
        for ( Pm5CmdListPm5 cmd : pm5cmd ){
            if(cmd.pm5_main.getFailed() || cmd.getFailed())
                return true;
        }
        return false;
    }
}
