/*
 * Checked exception for assembly failures; the cause-only constructor reuses the cause's message,
 * so that cause must not be null.
 */
package com.microchip.mplab.mdbcore.assemblies;

public class PartyException extends Exception {

    public PartyException(String string) {
        super(string);
    }

    public PartyException(Throwable cause) {
        super(cause.getMessage(), cause);
    }

    public PartyException(String string, Throwable cause) {
        super(string, cause);
    }

}
