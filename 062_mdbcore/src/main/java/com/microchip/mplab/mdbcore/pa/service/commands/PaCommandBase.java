package com.microchip.mplab.mdbcore.pa.service.commands;

public class PaCommandBase {
    /**
     * Status text that getFailed compares against, at top level and per PA.
     */
    public static final String OP_FAILED = "failed";
    
    /**
     * An empty id by default, so it is never null when serialized.
     */
    public String commandId = "";       // identifier used to keep track of the command
}
