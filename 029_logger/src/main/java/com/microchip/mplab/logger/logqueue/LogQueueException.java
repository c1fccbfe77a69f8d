package com.microchip.mplab.logger.logqueue;

/**
 * Exception for LogQueue handling. Contains an error enum indicating appropriate
 * context for this exception.
 */
public class LogQueueException extends Exception
{
    /** Enums for queue errors
     * <p> None;</p>
     * <p> BadFile;</p>
     * <p> ElementNotFound;</p>
     */
    public enum logQueueEnums{None, BadFile, ElementNotFound};
    
    /**
     * Stays None only until the constructor assigns the supplied value, which may itself be null.
     */
    private logQueueEnums errorEnum = logQueueEnums.None;
    /**
     * Initialize the error exception
     * @param message Description of the file error
     * @param error Enumerated type indicating the cause of the file error
     */
    public   LogQueueException( String message, logQueueEnums error )
    {
        super( message );
        errorEnum = error;
    }
    /**
     * Retrieve the enumerated error code
     * @return enumerated error eg {None, BadFile,...}
     */
    public logQueueEnums getError()
    {
        return errorEnum;
    }
}
