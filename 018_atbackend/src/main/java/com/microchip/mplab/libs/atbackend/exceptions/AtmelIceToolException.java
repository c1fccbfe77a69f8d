/*
 * Checked exception that carries a message, an underlying exception as its cause, or both; the
 * tool interface methods declare it.
 */
package com.microchip.mplab.libs.atbackend.exceptions;

public class AtmelIceToolException extends Exception {

    public AtmelIceToolException(final Exception ex){
        super(ex);
    }

    public AtmelIceToolException(final String message){
        super(message);
    }

    /**
     * Keeps both the message and the cause, so getCause() returns ex.
     */
    public AtmelIceToolException(final String message, final Exception ex){
        super(message, ex);
    }
}
