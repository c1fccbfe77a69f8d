/*
 * Builds the exception for the discovery handler, id 0, whose codes have no specific messages.
 */
package com.microchip.mplab.libs.atmelice.implementations.protocol;

public class Mk3DiscoveryProtocolException extends Mk3ProtocolException {
    
    public Mk3DiscoveryProtocolException(int failureCode) {
        super(failureCode, 0, statusToString(failureCode));
    }    
    
    public static String statusToString(int failureCode) {
        // The switch has only a default branch, so every code, including 0, gets the generic
        // unknownError text for handler 0.
        switch(failureCode) {
            default:
                // 0 is the discovery protocol handler
                return unknownError(failureCode, 0);
        }
    }

}
