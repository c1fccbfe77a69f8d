package com.microchip.mplab.mdbcore.pa.controller;

/**
 *
 * Message output for PaController messages
 */
public interface MessageOutput {
    
    /**
     * The error flag selects error output over normal output.
     */
    public void displayMessage(String message, boolean error);
    
    /* Used if user entered progress display is desired
     * e.g. - "\r Copying file 10%"
     */
    public void displayMessageDirect(String message);
}
