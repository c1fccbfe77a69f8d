/*
 * Combines an array of program command results into one CommandResult, concatenating messages per
 * entry and reporting failure as soon as any entry or its pm5_main fails.
 */
package com.microchip.mplab.mdbcore.pm5.service.commands.responses;

import com.microchip.mplab.mdbcore.pm5.service.commands.CommandResult;

public class Pm5ProgramReturn implements CommandResult {

    public Pm5CmdProgram[] pm5cmd;

    @Override
    public String getResultMessage() {
        String msg = "";
        // An empty array yields "".
        for ( Pm5CmdProgram cmd : pm5cmd ){
            msg += cmd.pm5_main.getResultMessage();
            msg += cmd.getResultMessage();
        }
        return msg;
    }

    @Override
    public boolean getFailed() {
        for ( Pm5CmdProgram cmd : pm5cmd ){
            if(cmd.pm5_main.getFailed() || cmd.getFailed())
                return true;
        }
        return false;
    }
}
