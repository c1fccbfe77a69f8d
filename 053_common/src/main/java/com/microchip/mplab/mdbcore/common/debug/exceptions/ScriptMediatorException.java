/*
 * Checked exception for script mediator errors, with a message and an optional cause passed
 * straight to Exception.
 */
package com.microchip.mplab.mdbcore.common.debug.exceptions;

public class ScriptMediatorException extends Exception {
    public ScriptMediatorException(final String message) {
        super(message);
    }
    
    public ScriptMediatorException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
