package com.microchip.mplab.mdbcore.MessageMediator;

/**
 * Implementations return -1 to pass the message on to the next listener; any other value ends
 * dispatch.
 */
public interface MessageMediatorListener
{
    /**
     * This method is used to receive messages from the core. After MDBCore executing a
     * command or performing an action to be logged and displayed, MDBCore notifies the
     * listeners of these actions.
     * @param objMessage Message object carries the actual message and other information
     * for the listener to process the message.
     * @param actionID Specifies how the listener should handle the message.
     */

    public int handleMessage(Message objMessage, int actionID) ;
}
