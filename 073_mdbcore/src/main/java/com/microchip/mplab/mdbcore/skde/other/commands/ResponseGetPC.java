/*
 * Holds the program-counter reply, whose value is read as an int starting at byte 2.
 */
package com.microchip.mplab.mdbcore.skde.other.commands;

/**
 * Response to the Get Program Counter
 * 
 */

public class ResponseGetPC extends Response {


    ResponseGetPC() {
        super(Command.CommandVal.MYSTAMP_CMD_GET_PC);
    }
    
    int getPC() {
        return ExtractIntFromBuffer(responseBuffer, 2, true);
    }

}
