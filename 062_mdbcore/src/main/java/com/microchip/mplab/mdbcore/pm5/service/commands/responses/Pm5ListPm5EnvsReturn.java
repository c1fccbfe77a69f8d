/*
 * Presents an array of environment listing results as one CommandResult: messages are appended
 * pm5_main first for each entry, and any failure fails the whole.
 */
package com.microchip.mplab.mdbcore.pm5.service.commands.responses;

import com.microchip.mplab.mdbcore.pm5.service.commands.CommandResult;

public class Pm5ListPm5EnvsReturn implements CommandResult {

    public Pm5CmdListPm5Envs[] pm5cmd;

    @Override
    public String getResultMessage() {
        // Starts empty, so an empty array yields "".
        String msg = "";
        for ( Pm5CmdListPm5Envs cmd : pm5cmd ){
            msg += cmd.pm5_main.getResultMessage();
            msg += cmd.getResultMessage();
        }
        return msg;
    }

    @Override
    public boolean getFailed() {
        for ( Pm5CmdListPm5Envs cmd : pm5cmd ){
            if(cmd.pm5_main.getFailed() || cmd.getFailed())
                return true;
        }
        return false;
    }
}
