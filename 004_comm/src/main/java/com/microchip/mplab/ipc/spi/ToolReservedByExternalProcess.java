package com.microchip.mplab.ipc.spi;

/**
 * Thrown when a tool cannot be reserved because another process on this machine holds it.
 */
public class ToolReservedByExternalProcess extends RuntimeException {

    /**
     * Raised by ToolReservationResult.throwOnError; the message names the tool and, when it could
     * be read, the holding process.
     */
    public ToolReservedByExternalProcess(String message) {
        super(message);
    }
}
