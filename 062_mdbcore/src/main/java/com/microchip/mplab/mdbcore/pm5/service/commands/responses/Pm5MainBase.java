/*
 * Holds one main response, with top-level status and per-adapter results, and reduces it to a
 * message and a failed flag. Each Pm5Main*Request class shown here adds the request it answers.
 */
package com.microchip.mplab.mdbcore.pm5.service.commands.responses;

import com.microchip.mplab.mdbcore.pm5.service.commands.CommandResult;

public class Pm5MainBase implements CommandResult {

    public Pm5Versions versions;
    public String path;
    public String pm5_serial_number;
    public String status;
    public Pm5Adapter[] adapters;
    public String[] environments;
    public String[] toolpacks;
    public String unique_id;
    public String message;
    public String error;


    @Override
    public String getResultMessage() {
        String msg = "";

        // String concatenation turns a null message or error into the text "null".
        msg = message + error;

        String adaptersMessage = "\n\nAdapters\n\n";
        boolean adaptersHaveMessage = false;
        // The adapter block is added only if some adapter has a non-empty message; for example,
        // serial X1 with message busy appends "\n\nAdapters\n\nSerial Number X1\nbusy\n\n".
        for( Pm5Adapter a : adapters ) {
            if (!a.message.isEmpty()) {
                adaptersHaveMessage = true;
                adaptersMessage += "Serial Number " + a.serial_number + "\n";
                adaptersMessage += a.message + "\n\n";
            }
        }
        if (adaptersHaveMessage){
            msg += adaptersMessage;
        }
        return msg;
    }

    @Override
    public boolean getFailed() {
        // Any adapter whose status is "failed" (case-sensitive) fails the result before the
        // top-level status is checked.
        for ( Pm5Adapter a : adapters ){
            if(a.status.equals("failed"))
                return true;
        }
        if(status.equals("failed"))
            return true;
        return false;
    }
}
