/*
 * Combines an array of firmware-info command results into one CommandResult by concatenating their
 * messages and reporting failure when any entry fails.
 */
package com.microchip.mplab.mdbcore.pm5.service.commands.responses;

import com.microchip.mplab.mdbcore.pm5.service.commands.CommandResult;

public class Pm5GetFWInfoReturn implements CommandResult {

    public Pm5CmdGetFWInfo[] pm5cmd;

    @Override
    public String getResultMessage() {
        String msg = "";
        for ( Pm5CmdGetFWInfo cmd : pm5cmd ){
            msg += cmd.pm5_main.getResultMessage();
            msg += cmd.getResultMessage();
        }
        return msg;
    }

    @Override
    public boolean getFailed() {
        for ( Pm5CmdGetFWInfo cmd : pm5cmd ){
            // Because || short-circuits, the entry's own getFailed is not called once pm5_main
            // reports failure.
            if(cmd.pm5_main.getFailed() || cmd.getFailed())
                return true;
        }
        return false;
    }
}
