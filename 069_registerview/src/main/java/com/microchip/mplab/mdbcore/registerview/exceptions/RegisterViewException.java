package com.microchip.mplab.mdbcore.registerview.exceptions;

/**
 * Thrown to indicate that the RegisterView could not satisfy a request for
 *  device register and/or memory information.
 *  May be instantiated in any of four forms:
 *  new RegisterViewException();
 *  new RegisterViewException(Throwable cause);
 *  new RegisterViewException(String message, Throwable cause);
 *  new RegisterViewException(String message);
 */

public class RegisterViewException extends Exception {

    /**
     * The no-argument form has a null message and a null cause.
     */
    public RegisterViewException() {
    }

    /**
     * The message is taken from the cause, as Exception(Throwable) does.
     */
    public RegisterViewException(Throwable cause) {
        super(cause);
    }

    public RegisterViewException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Constructs an instance of <code>RegisterViewException</code> with the
     * specified detail message.
     * @param message the detail message.
     */
    public RegisterViewException(String message) {
        super(message);
    }
}
