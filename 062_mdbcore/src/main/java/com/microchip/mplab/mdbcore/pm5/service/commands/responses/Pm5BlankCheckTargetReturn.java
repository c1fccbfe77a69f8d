/*
 * Aggregates blank-check results over the pm5cmd entries, joining every entry's text and reporting
 * failure if any entry or its pm5_main part failed.
 */
package com.microchip.mplab.mdbcore.pm5.service.commands.responses;

import com.microchip.mplab.mdbcore.pm5.service.commands.CommandResult;

public class Pm5BlankCheckTargetReturn implements CommandResult {

    /**
     * Both methods need this array and every entry's pm5_main to be non-null, or they throw
     * NullPointerException; an empty array gives empty text and no failure.
     */
    public Pm5CmdBlankCheckTarget[] pm5cmd;

    @Override
    public String getResultMessage() {
        String msg = "";
        // pm5_main text goes before the entry's own, with no separator: pm5_main texts A and C
        // with own texts B and D give ABCD.
        for(Pm5CmdBlankCheckTarget cmd : pm5cmd) {
            msg += cmd.pm5_main.getResultMessage();
            msg += cmd.getResultMessage();
        }
        return msg;
    }

    @Override
    public boolean getFailed() {
        for (Pm5CmdBlankCheckTarget cmd: pm5cmd) {
            // Returns on the first failure found; the entry's own flag is not checked when
            // pm5_main already failed.
            if(cmd.pm5_main.getFailed() || cmd.getFailed()) {
                return true;
            }
        }
        return false;
    }
}
