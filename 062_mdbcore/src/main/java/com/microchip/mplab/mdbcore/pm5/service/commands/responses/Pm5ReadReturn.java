package com.microchip.mplab.mdbcore.pm5.service.commands.responses;

import com.microchip.mplab.mdbcore.pm5.service.commands.CommandResult;

/**
 * Data transfer object definition for the {@code ReadProgramTarget} command  
 *
 */

public class Pm5ReadReturn implements CommandResult {
    /**
     * Return data
     */
    public Pm5CmdRead[] pm5cmd;

    /**
     * @return Concatenated string of {@link CommandResult} messages of {@code Pm5CmdRead} array.
     */
    @Override
    public String getResultMessage() {
        // Each element adds its request message first, then its own result message, in array
        // order, with no separator between them; an empty array yields an empty string.
        String msg = "";
        for(Pm5CmdRead cmd:pm5cmd){
            msg += cmd.pm5_main.getResultMessage();
            msg += cmd.getResultMessage();
        }
        return msg;
    }
    /**
     * @return Returns true if command has failed
     */
    @Override
    public boolean getFailed() {
        for(Pm5CmdRead cmd:pm5cmd){
            // The first element whose request or own result reports failure ends the scan, so an
            // empty array counts as success.
            if(cmd.pm5_main.getFailed() || cmd.getFailed())
                return true;
        }
        return false;
    }
}
