/*
 * Collects an array of adapter listing results into one CommandResult, concatenating messages in
 * array order and reporting failure if any entry or its pm5_main fails.
 */
package com.microchip.mplab.mdbcore.pm5.service.commands.responses;

import com.microchip.mplab.mdbcore.pm5.service.commands.CommandResult;

public class Pm5ListAdaptersReturn implements CommandResult {

    public Pm5CmdListAdapters[] pm5cmd;

    @Override
    public String getResultMessage() {
        String msg = "";
        for ( Pm5CmdListAdapters cmd : pm5cmd ){
            msg += cmd.pm5_main.getResultMessage();
            msg += cmd.getResultMessage();
        }
        return msg;
    }

    @Override
    public boolean getFailed() {
        // The first failing entry ends the scan and returns true.
        for ( Pm5CmdListAdapters cmd : pm5cmd ){
            if(cmd.pm5_main.getFailed() || cmd.getFailed())
                return true;
        }
        return false;
    }
}
