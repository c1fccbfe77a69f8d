package com.microchip.mplab.mdbcore.pm5.service.commands.responses;

import com.microchip.mplab.mdbcore.pm5.service.commands.CommandResult;

/**
 * Data transfer object definition for the {@code UpdateFirmware} command  
 *
 */

public class Pm5UpdateFirmwareReturn implements CommandResult {
    /**
     * Return data
     */
    public Pm5CmdUpdateFirmware[] pm5cmd;

    /**
     * @return Concatenated string of {@link CommandResult} messages of {@code Pm5CmdUpdateFirmware} array.
     */
    @Override
    public String getResultMessage() {
        // Messages accumulate in array order, request text first and element text second, with no
        // separator added.
        String msg = "";
        for(Pm5CmdUpdateFirmware cmd:pm5cmd){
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
        // Returns true as soon as any request or element result fails; an empty array means no
        // failure.
        for(Pm5CmdUpdateFirmware cmd:pm5cmd){
            if(cmd.pm5_main.getFailed() || cmd.getFailed())
                return true;
        }
        return false;
    }
}
