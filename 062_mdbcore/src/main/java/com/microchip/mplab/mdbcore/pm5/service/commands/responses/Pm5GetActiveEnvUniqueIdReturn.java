/*
 * Aggregates active-environment unique-id results over the pm5cmd entries, joining all their text
 * and failing if any entry or its pm5_main part failed.
 */
package com.microchip.mplab.mdbcore.pm5.service.commands.responses;

import com.microchip.mplab.mdbcore.pm5.service.commands.CommandResult;

public class Pm5GetActiveEnvUniqueIdReturn implements CommandResult {

    /**
     * Both methods need this array and every entry's pm5_main to be non-null; an empty array
     * yields empty text and no failure.
     */
    public Pm5CmdGetActiveEnvUniqueId[] pm5cmd;

    @Override
    public String getResultMessage() {
        String msg = "";
        for(Pm5CmdGetActiveEnvUniqueId cmd : pm5cmd) {
            // pm5_main text precedes the entry's own for each entry: texts A and B from one entry
            // and C and D from the next give ABCD.
            msg += cmd.pm5_main.getResultMessage();
            msg += cmd.getResultMessage();
        }
        return msg;
    }

    @Override
    public boolean getFailed() {
        for (Pm5CmdGetActiveEnvUniqueId cmd: pm5cmd) {
            // A single failing entry makes the whole result failed; the loop returns as soon as it
            // finds one.
            if(cmd.pm5_main.getFailed() || cmd.getFailed()) {
                return true;
            }
        }
        return false;
    }

}
