package com.microchip.mplab.mdbcore.RI4Tool.SecureJtag;

/**
 * Failure of the secure-JTAG unlock; the reason tells the caller which message to show.
 */
public class SecureJTagException extends Exception {

    public enum Reason {
        /** no particular reason known */
        none,
        /** no host provider computes the challenge response */
        nohost,
        /** another unlock is in progress */
        busy,
        /** the host provider is too old for this device (has no device-id aware response) */
        oldhost,
        /** the host provider failed computing the response */
        hostError
    }

    private final Reason reason;

    public SecureJTagException(Reason reason) {
        // The reason name serves as the message, e.g. "busy".
        super(reason.name());
        this.reason = reason;
    }

    public SecureJTagException(Reason reason, String message) {
        // The given text replaces the reason name as the message, while getReason still reports
        // the reason for choosing what to show.
        super(message);
        this.reason = reason;
    }

    public SecureJTagException(Reason reason, String message, Throwable cause) {
        super(message, cause);
        this.reason = reason;
    }

    public Reason getReason() {
        return reason;
    }
}
