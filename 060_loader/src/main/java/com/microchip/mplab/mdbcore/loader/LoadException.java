package com.microchip.mplab.mdbcore.loader;

/**
 * LoadException: Exceptions related to loading the program off disk.
 */
public class LoadException extends Exception {

    /**
     * Construct an exception with a message string.
     *
     * @param what Message for describing the exception.
     */
    public LoadException(String what) {
        super(what);
    }

    /**
     * Construct an exception with another exception.
     *
     * @param e The original exception.
     */
    public LoadException(Throwable e) {
        // The message is copied from the cause, so a cause with no message yields an exception
        // whose own message is null.
        super(e.getMessage(), e);
    }

    /**
     * Construct an exception with a message string plus another exception.
     *
     * @param msg Message for describing the exception.
     * @param e   The original exception.
     */
    public LoadException(String msg, Throwable e) {
        super(msg, e);
    }
}
