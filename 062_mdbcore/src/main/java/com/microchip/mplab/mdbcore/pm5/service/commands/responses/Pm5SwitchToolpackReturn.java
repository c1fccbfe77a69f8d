package com.microchip.mplab.mdbcore.pm5.service.commands.responses;

import com.microchip.mplab.mdbcore.pm5.service.commands.CommandResult;

/**
 * Data transfer object definition for the {@code SwitchToolpack} command  
 *
 */

public class Pm5SwitchToolpackReturn implements CommandResult {
    public pm5cmdSwitchToolpack[] pm5cmd;

    /**
     * @return Concatenated string of {@link CommandResult} messages of {@code pm5cmdSwitchToolpack} array.
     */
    @Override
    public String getResultMessage() {
        // The request message comes before the element's own message for each entry, joined with
        // no separator.
        String msg = "";
        for(pm5cmdSwitchToolpack cmd:pm5cmd){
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
        // Stops at the first element whose request or own result failed; with no elements the
        // command counts as succeeded.
        for(pm5cmdSwitchToolpack cmd:pm5cmd){
            if(cmd.pm5_main.getFailed() || cmd.getFailed())
                return true;
        }
        return false;
    }
}
