/*
 * Wraps any exception raised during PTG work, keeping it as the cause and reusing its message.
 */
package com.microchip.mplab.mdbcore.RI4Tool.ptg;

public class PTGException extends Exception{
    
    Exception cause;
    
    public PTGException(Exception ex){
        super(ex.getMessage(),ex);
        cause = ex;
    }
    
    public Exception getExceptionCause()
    {
        return cause;
    }
}
