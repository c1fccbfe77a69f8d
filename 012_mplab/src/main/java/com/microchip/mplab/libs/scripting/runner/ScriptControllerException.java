package com.microchip.mplab.libs.scripting.runner;

/**
 *
 * ScriptControllerException signals that there was an error in the functioning
 * of ScriptController, e.g., a ScriptDescriptor was not defined correctly.
 */
public class ScriptControllerException extends RuntimeException {
    
    /**
     * Constructor with a single string descriptor of this exception.
     * @param s The description of the error
     */
    public ScriptControllerException(String s)
        {
        // This is an unchecked exception, so callers need not declare it.
        super(s);
        }
    
        /**
     * Constructor with a string descriptor and the cause of this exception.
     * @param s The description of the error
     * @param ex The cause
     */
    public ScriptControllerException(String s, Throwable ex)
        {
        super(s, ex);
        }
    
}
