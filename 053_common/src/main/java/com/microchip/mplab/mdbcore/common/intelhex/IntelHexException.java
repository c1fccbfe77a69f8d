/*
 * Checked exception for a failure while parsing Intel HEX data, with an optional message.
 */
package com.microchip.mplab.mdbcore.common.intelhex;

/**
 * Intel HEX parsing exception.  
 * 
 */
public class IntelHexException extends Exception{

    public IntelHexException() {
    }

    public IntelHexException(String msg) {
        super(msg);
    }
    
}
