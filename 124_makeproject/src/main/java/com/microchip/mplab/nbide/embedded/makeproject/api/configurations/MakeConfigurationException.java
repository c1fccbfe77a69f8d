/*
 * Checked exception for make-configuration errors, carrying only a message.
 */
package com.microchip.mplab.nbide.embedded.makeproject.api.configurations;

public class MakeConfigurationException extends Exception {

    public MakeConfigurationException(String message) {
        super(message);
    }

}
