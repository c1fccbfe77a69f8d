/*
 * Merges an array of programming-statistics command results into one CommandResult: text is
 * concatenated entry by entry, and one failed entry makes the whole fail.
 */
package com.microchip.mplab.mdbcore.pm5.service.commands.responses;

import com.microchip.mplab.mdbcore.pm5.service.commands.CommandResult;

public class Pm5GetPgmStatsReturn implements CommandResult {

    public Pm5CmdGetPgmStats[] pm5cmd;

    @Override
    public String getResultMessage() {
        String msg = "";
        for ( Pm5CmdGetPgmStats cmd : pm5cmd ){
            msg += cmd.pm5_main.getResultMessage();
            msg += cmd.getResultMessage();
        }
        return msg;
    }

    @Override
    public boolean getFailed() {
        // Returns on the first failure; an empty array reports false.
        for ( Pm5CmdGetPgmStats cmd : pm5cmd ){
            if(cmd.pm5_main.getFailed() || cmd.getFailed())
                return true;
        }
        return false;
    }
}
