package com.microchip.mplab.mdbcore.memory;

/**
 * Thrown when a memory model cannot be built for the device, for example when the device has no
 * memory of the requested kind.
 */
public class MemoryException extends Exception {

    public MemoryException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying failure as the cause, so the reason no model could be built is not
     * lost.
     */
    public MemoryException(String message, Throwable cause) {
        super(message, cause);
    }
}
