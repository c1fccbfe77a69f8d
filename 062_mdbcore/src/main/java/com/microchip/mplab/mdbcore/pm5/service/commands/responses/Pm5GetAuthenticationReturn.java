/*
 * Combines an array of authentication command results into one CommandResult: messages are joined
 * in array order, and the whole fails if any element or its pm5_main part fails.
 */
package com.microchip.mplab.mdbcore.pm5.service.commands.responses;

import com.microchip.mplab.mdbcore.pm5.service.commands.CommandResult;

public class Pm5GetAuthenticationReturn implements CommandResult {

    public Pm5CmdGetAuthentication[] pm5cmd;

    @Override
    public String getResultMessage() {
        String msg = "";
        // Each entry adds its pm5_main text first, then its own; an empty array yields "".
        for ( Pm5CmdGetAuthentication cmd : pm5cmd ){
            msg += cmd.pm5_main.getResultMessage();
            msg += cmd.getResultMessage();
        }
        return msg;
    }

    @Override
    public boolean getFailed() {
        for ( Pm5CmdGetAuthentication cmd : pm5cmd ){
            if(cmd.pm5_main.getFailed() || cmd.getFailed())
                return true;
        }
        return false;
    }
}
