/*
 * Checked exception that keeps the wrapped exception in its own field, read through
 * getInnerException rather than as the standard cause.
 */
package com.microchip.mplab.mdbcore.pm5.environments;

public class Pm5EnvironmentException extends Exception{
    private Exception innnerException;
    
    public Pm5EnvironmentException(){
        
    };
    
    public Pm5EnvironmentException(Exception inner){
        innnerException = inner;
    }
    
    public Exception getInnerException(){
        return innnerException;
    }
}
