package com.microchip.mplab.mdbcore.RI4Tool.EtmItm;

/**
 * Exception for errors in the ETM/ITM trace configuration.
 */
public class EtmException extends Exception {
    /**
     * Package-private constructors: only this package creates these exceptions.
     */
    EtmException(String errorMessage) {
        super(errorMessage);
    }
    EtmException(String errorMessage, Throwable cause){
        super(errorMessage,cause);
    }
}
