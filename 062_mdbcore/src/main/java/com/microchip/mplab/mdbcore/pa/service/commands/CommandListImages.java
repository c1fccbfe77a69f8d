package com.microchip.mplab.mdbcore.pa.service.commands;

/**
 * An empty serial list by default, so the field is never null when serialized.
 */
public class CommandListImages extends PaCommandBase {
    public String[] serialNumbers = new String[0];    // list of serial numbers that this command should collect environment info from
    
}
