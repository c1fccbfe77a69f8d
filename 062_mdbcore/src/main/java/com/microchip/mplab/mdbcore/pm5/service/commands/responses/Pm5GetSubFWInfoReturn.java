/*
 * Wraps an array of sub-firmware-info command results as one CommandResult, concatenating each
 * entry's pm5_main and own messages and failing if any part fails.
 */
package com.microchip.mplab.mdbcore.pm5.service.commands.responses;

import com.microchip.mplab.mdbcore.pm5.service.commands.CommandResult;

public class Pm5GetSubFWInfoReturn implements CommandResult {

    public Pm5CmdGetSubFWInfo[] pm5cmd;

    @Override
    public String getResultMessage() {
        String msg = "";
        for ( Pm5CmdGetSubFWInfo cmd : pm5cmd ){
            // For each element, the pm5_main text comes before the entry's own text.
            msg += cmd.pm5_main.getResultMessage();
            msg += cmd.getResultMessage();
        }
        return msg;
    }

    @Override
    public boolean getFailed() {
        for ( Pm5CmdGetSubFWInfo cmd : pm5cmd ){
            if(cmd.pm5_main.getFailed() || cmd.getFailed())
                return true;
        }
        return false;
    }
}
