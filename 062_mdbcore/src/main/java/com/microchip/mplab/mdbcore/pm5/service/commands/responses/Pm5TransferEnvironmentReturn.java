package com.microchip.mplab.mdbcore.pm5.service.commands.responses;

import com.microchip.mplab.mdbcore.pm5.service.commands.CommandResult;

/**
 * Data transfer object definition for the {@code TransferEnvironment} command  
 *
 */

public class Pm5TransferEnvironmentReturn implements CommandResult {
    /**
     * Return data
     */
    public Pm5CmdTransferEnvironment[] pm5cmd;

    /**
     * @return Concatenated string of {@link CommandResult} messages of {@code Pm5CmdTransferEnvironment} array.
     */
    @Override
    public String getResultMessage() {
        // For each element the request message is appended before its own message; nothing
        // separates consecutive messages.
        String msg = "";
        for(Pm5CmdTransferEnvironment cmd:pm5cmd){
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
        // The scan returns on the first failed request or element result, and an array with no
        // elements reports success.
        for(Pm5CmdTransferEnvironment cmd:pm5cmd){
            if(cmd.pm5_main.getFailed() || cmd.getFailed())
                return true;
        }
        return false;
    }
}
