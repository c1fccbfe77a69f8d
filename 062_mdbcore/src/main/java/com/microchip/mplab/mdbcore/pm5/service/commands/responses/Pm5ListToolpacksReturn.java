/*
 * Gathers an array of toolpack listing results into a single CommandResult, with messages
 * concatenated in order and failure reported if any entry fails.
 */
package com.microchip.mplab.mdbcore.pm5.service.commands.responses;

import com.microchip.mplab.mdbcore.pm5.service.commands.CommandResult;

public class Pm5ListToolpacksReturn implements CommandResult {

    public Pm5CmdListToolpacks[] pm5cmd;

    @Override
    public String getResultMessage() {
        String msg = "";
        for ( Pm5CmdListToolpacks cmd : pm5cmd ){
            msg += cmd.pm5_main.getResultMessage();
            msg += cmd.getResultMessage();
        }
        return msg;
    }

    @Override
    public boolean getFailed() {
        // Returns false only after every entry and its pm5_main report no failure.
        for ( Pm5CmdListToolpacks cmd : pm5cmd ){
            if(cmd.pm5_main.getFailed() || cmd.getFailed())
                return true;
        }
        return false;
    }
}
