/*
 * Unchecked base exception carrying a message and optional cause. Subclasses must report a failure
 * code and a handler id.
 */
package com.microchip.mplab.comm.avr;

public abstract class Mk3Exception extends RuntimeException {

    public Mk3Exception(String message, Throwable cause) {
        super(message, cause);
    }

    public Mk3Exception(String message) {
        super(message);
    }

    public abstract int getFailureCode();

    public abstract int getHandlerId();

}
