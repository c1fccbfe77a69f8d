package com.microchip.mplab.mdbcore.pm5.service.commands.responses;

import com.microchip.mplab.mdbcore.pm5.service.commands.CommandResult;

/**
 * Data transfer object definition for the {@code TransferEnvironmentPm5} command  
 *
 */

public class Pm5TransferEnvironmentPm5Return implements CommandResult {
    /**
     * Return data
     */
    public Pm5cmdTransferEnvironmentPm5[] pm5cmd;

    /**
     * @return Concatenated string of {@link CommandResult} messages of {@code Pm5cmdTransferEnvironmentPm5} array.
     */
    @Override
    public String getResultMessage() {
        // Concatenates the request message and the element's own message for every entry, in array
        // order and without separators.
        String msg = "";
        for(Pm5cmdTransferEnvironmentPm5 cmd:pm5cmd){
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
        // One failed request or failed element is enough to report failure; an empty array is
        // treated as success.
        for(Pm5cmdTransferEnvironmentPm5 cmd:pm5cmd){
            if(cmd.pm5_main.getFailed() || cmd.getFailed())
                return true;
        }
        return false;
    }
}
