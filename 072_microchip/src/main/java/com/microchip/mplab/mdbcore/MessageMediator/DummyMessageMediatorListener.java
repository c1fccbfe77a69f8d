/*
 * A MessageMediatorListener that reports itself as an output-window handler but returns -1 from
 * handleMessage for every message and action code, which MessageMediator treats as declining, so
 * later listeners still get the message.
 */
package com.microchip.mplab.mdbcore.MessageMediator;

public class DummyMessageMediatorListener implements MessageMediatorListener
{
	public DummyMessageMediatorListener ()
	{
	}
	
	public boolean isOutputWindow()
	{
		return true ;
	}
	
	public boolean isDialogPopup()
	{
		return false ;
	}
	
	public boolean isFocusOnView()
	{
		return false ;
	}
	
    public int handleMessage(Message objMessage, int actionID)
    {
    	int retValue = -1 ;
    	if ((objMessage != null) && (objMessage.getMessageString() != null) && (!objMessage.getMessageString().equals("")))
    	{
    	}
    	
        return retValue ;
    }
}
