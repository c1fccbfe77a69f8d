/*
 * Folds an array of log command results into one CommandResult, joining messages in order and
 * flagging failure if any entry fails.
 */
package com.microchip.mplab.mdbcore.pm5.service.commands.responses;

import com.microchip.mplab.mdbcore.pm5.service.commands.CommandResult;

public class Pm5GetLogReturn implements CommandResult {

    public Pm5CmdGetLog[] pm5cmd;

    @Override
    public String getResultMessage() {
        String msg = "";
        // A null pm5cmd array throws NullPointerException here; an empty one gives "".
        for ( Pm5CmdGetLog cmd: pm5cmd ){
            msg += cmd.pm5_main.getResultMessage();
            msg += cmd.getResultMessage();
        }
        return msg;
    }

    @Override
    public boolean getFailed() {
        for ( Pm5CmdGetLog cmd: pm5cmd ){
            if(cmd.pm5_main.getFailed() || cmd.getFailed())
                return true;
        }
        return false;
    }
}
