/*
 * Combines an array of active-environment query results into one CommandResult, joining each
 * entry's pm5_main and own messages and reporting failure when any of them fails.
 */
package com.microchip.mplab.mdbcore.pm5.service.commands.responses;

import com.microchip.mplab.mdbcore.pm5.service.commands.CommandResult;

public class Pm5GetSubsActiveEnvReturn implements CommandResult {

    public Pm5CmdGetSubsActiveEnv[] pm5cmd;

    @Override
    public String getResultMessage() {
        String msg = "";
        for ( Pm5CmdGetSubsActiveEnv cmd : pm5cmd ){
            msg += cmd.pm5_main.getResultMessage();
            msg += cmd.getResultMessage();
        }
        return msg;
    }

    @Override
    public boolean getFailed() {
        for ( Pm5CmdGetSubsActiveEnv cmd : pm5cmd ){
            // Stops at the first entry that fails.
            if(cmd.pm5_main.getFailed() || cmd.getFailed())
                return true;
        }
        return false;
    }
}
