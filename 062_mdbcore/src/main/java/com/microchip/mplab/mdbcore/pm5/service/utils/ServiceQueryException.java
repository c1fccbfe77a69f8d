/*
 * Checked exception that holds an error text.
 */
package com.microchip.mplab.mdbcore.pm5.service.utils;

public class ServiceQueryException extends Exception{
    private String errorMsg = null;

    /**
     * The message is not passed to super, so getMessage() returns null.
     */
    public ServiceQueryException(String message) {
        errorMsg = message;
    }

    public String getErrorMessage() {
        return errorMsg;
    }
}
