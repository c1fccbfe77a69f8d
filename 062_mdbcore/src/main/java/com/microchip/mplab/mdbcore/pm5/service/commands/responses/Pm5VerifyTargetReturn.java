package com.microchip.mplab.mdbcore.pm5.service.commands.responses;

import com.microchip.mplab.mdbcore.pm5.service.commands.CommandResult;

/**
 * Data transfer object definition for the {@code VerifyProgramTarget} command  
 *
 */

public class Pm5VerifyTargetReturn implements CommandResult {
    /**
     * Return data
     */
    public Pm5CmdVerifyTarget[] pm5cmd;

    /**
     * @return Concatenated string of {@link CommandResult} messages of {@code Pm5CmdVerifyTarget} array.
     */
    @Override
    public String getResultMessage() {
        // Each entry contributes its request message followed by its own message, joined directly
        // with no separator.
        String msg = "";
        for(Pm5CmdVerifyTarget cmd:pm5cmd){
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
        // Fails on the first failed request or element result; with no elements the verify counts
        // as passed.
        for(Pm5CmdVerifyTarget cmd:pm5cmd){
            if(cmd.pm5_main.getFailed() || cmd.getFailed())
                return true;
        }
        return false;
    }
}
