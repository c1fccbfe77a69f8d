package com.microchip.mplab.debugger.mdb;

/**
 * Implementations must report user edits through isUserModified so they can be told apart from
 * values read from the target.
 */
public interface Variable {

    String getType();// variable type
    String getValue();
    String getName();
    String getDisplayName();
    String getAddress();
    void setValue(String value);

    /**
     *
     * @return True if the variable was modified by the user, false otherwise.
     */
    boolean isUserModified();
}
