package com.microchip.crownking;

/**
 * Thrown when the device database cannot give what was asked for: a missing device or document,
 * or content that does not fit the reader.
 */
public class Anomaly extends Exception {

    public Anomaly() {
        super();
    }

    public Anomaly(String message) {
        super(message);
    }

    /**
     * Keeps the parse or I/O failure as the cause, so its stack trace is not lost.
     */
    public Anomaly(String message, Throwable cause) {
        super(message, cause);
    }
}
