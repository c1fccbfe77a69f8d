package com.microchip.mplab.mdbcore.pm5.service.commands.responses;

import com.microchip.mplab.mdbcore.pm5.service.commands.CommandResult;

/**
 * Data transfer object definition for the {@code SetSubsActiveEnv} command  
 *
 */

public class Pm5SetSubActiveEnvReturn implements CommandResult {
    /**
     * Return data
     */
    public Pm5CmdSetSubsActiveEnv[] pm5cmd;

    /**
     * @return Concatenated string of {@link CommandResult} messages of {@code Pm5CmdSetSubsActiveEnv} array.
     */
    @Override
    public String getResultMessage() {
        // Messages are joined in array order, request part before result part, with no separator;
        // an empty array gives an empty string.
        String msg = "";
        for(Pm5CmdSetSubsActiveEnv cmd:pm5cmd){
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
        for(Pm5CmdSetSubsActiveEnv cmd:pm5cmd){
            // Failure of either the request or the element's own result fails the whole return,
            // and an empty array reports no failure.
            if(cmd.pm5_main.getFailed() || cmd.getFailed())
                return true;
        }
        return false;
    }
}
