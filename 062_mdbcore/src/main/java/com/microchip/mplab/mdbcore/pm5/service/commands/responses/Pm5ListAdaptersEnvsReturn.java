/*
 * Turns an array of adapter-environment listing results into one CommandResult whose message
 * concatenates each entry's pm5_main and own text, and which fails if any entry fails.
 */
package com.microchip.mplab.mdbcore.pm5.service.commands.responses;

import com.microchip.mplab.mdbcore.pm5.service.commands.CommandResult;

public class Pm5ListAdaptersEnvsReturn implements CommandResult {

    public Pm5CmdListAdaptersEnvs[] pm5cmd;

    @Override
    public String getResultMessage() {
        String msg = "";
        for ( Pm5CmdListAdaptersEnvs cmd : pm5cmd ){
            msg += cmd.pm5_main.getResultMessage();
            msg += cmd.getResultMessage();
        }
        return msg;
    }

    @Override
    public boolean getFailed() {
        // An empty array reports false; a null array throws NullPointerException.
        for ( Pm5CmdListAdaptersEnvs cmd : pm5cmd ){
            if(cmd.pm5_main.getFailed() || cmd.getFailed())
                return true;
        }
        return false;
    }
}
