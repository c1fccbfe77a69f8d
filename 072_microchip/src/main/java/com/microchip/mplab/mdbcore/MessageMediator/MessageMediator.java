/*
 * Registered as a lookup service, it sends each message to the MessageMediatorListener instances
 * found in the default Lookup and forwards output-window clearing settings to those that also
 * implement MessageMediatorSettings.
 */
package com.microchip.mplab.mdbcore.MessageMediator;

import org.openide.util.Lookup;
import org.openide.util.lookup.ServiceProvider;

@ServiceProvider(service = MessageMediator.class)
public class MessageMediator implements MessageMediatorSettings
{
	private enum OutputType {Message, Error, Color, ErrorLink}

	/**
	 * Exposed by the getter so callers can pass the same memo to Message.makeSuppressible, so
	 * suppression checks and records meet in one store.
	 */
	private SuppressibleMessageMemo memo = new SuppressibleMessageMemo.NbPreferencesImpl();

	public SuppressibleMessageMemo getSuppressibleMessageMemo() { return memo; }
	
    /**
     * objMessage must not be null, since isSuppressed is called on it before anything else.
     */
    public int handleMessage(Message objMessage, int actionID)
    {
    	int retValue = -1 ;

		// if message is suppressed, return quietly
    	if (objMessage.isSuppressed()) {
			return ActionList.DoNothing;
		}

		// the first listener that does not return -1 handles the message
        for (MessageMediatorListener handler : Lookup.getDefault().lookupAll(MessageMediatorListener.class)) {
			if (handler == null )
			{
				continue ;
			}
			retValue = handler.handleMessage(objMessage, actionID);
			if (retValue != -1 ) {
		        	break;
			}

        }

        // For example, if the first listener returns -1 and the second 0, the result is 0 and
        // later listeners are skipped; with no listeners, or all returning -1, the result is -1.
        return retValue ;
    }
    
    public void SetClearOutputWindowOnNewSession(String windowTitle)
    {
        for (MessageMediatorListener handler : Lookup.getDefault().lookupAll(MessageMediatorListener.class))
        {
        	if (handler != null)
        	{
        		if (handler instanceof MessageMediatorSettings)
        		{
        			((MessageMediatorSettings) handler).SetClearOutputWindowOnNewSession(windowTitle) ;
        		}
        	}
        }
    }
    
    public void RemoveClearOutputWindowOnNewSession(String windowTitle)
    {
        for (MessageMediatorListener handler : Lookup.getDefault().lookupAll(MessageMediatorListener.class))
        {
        	if (handler != null)
        	{
        		if (handler instanceof MessageMediatorSettings)
        		{
        			((MessageMediatorSettings) handler).RemoveClearOutputWindowOnNewSession(windowTitle) ;
        		}
        	}
        }
    }
}
