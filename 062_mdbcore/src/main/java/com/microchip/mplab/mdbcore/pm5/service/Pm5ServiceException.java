/*
 * Exception whose errorMessage joins text looked up in Pm5Messages with a raw exception message,
 * placing ": " between them when both are non-empty; an empty argument is skipped, so ("", msg)
 * yields msg alone.
 */
package com.microchip.mplab.mdbcore.pm5.service;

import com.microchip.mplab.mdbcore.pm5.Pm5Messages;

public class Pm5ServiceException extends Exception
{
    String errorMessage = "";
    
    public Pm5ServiceException(String pm5ErrorMessage, String exceptionMessage)
    {   
        if(!pm5ErrorMessage.isEmpty())
        {
            errorMessage = Pm5Messages.getStringDirectly(pm5ErrorMessage);
        }
        if(!exceptionMessage.isEmpty())
        {
            if(!errorMessage.isEmpty())
            {
                errorMessage += ": " + exceptionMessage;
            }
            else
            {
                errorMessage = exceptionMessage;
            }
        }
    }
    
    public String getErrorMessage()
    {
        return errorMessage;
    }
}
