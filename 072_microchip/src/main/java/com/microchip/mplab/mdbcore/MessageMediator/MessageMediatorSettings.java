package com.microchip.mplab.mdbcore.MessageMediator;

/**
 * Per output window title switch for clearing that window when a new session starts.
 */
public interface MessageMediatorSettings
{
    /**
     * Call this method to clear OutputWindow when a new session is established
     */
    public void SetClearOutputWindowOnNewSession(String windowTitle) ;
    
    /**
     * Call this method to remove clear OutputWindow when a new session is established for a particular session
     */
    public void RemoveClearOutputWindowOnNewSession(String windowTitle) ;
}
