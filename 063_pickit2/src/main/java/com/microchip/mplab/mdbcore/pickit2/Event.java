package com.microchip.mplab.mdbcore.pickit2;

import com.microchip.mplab.logger.MPLABLogger;

import java.util.logging.Level;

/*
* Description	   	: Definition of the events
*/

public class Event
{
	
	public Event(String _name)
	{
 		name = _name;
	}
	public void resetEvent()
	{
		// The flag is only changed under the monitor lock, so setEvent cannot slip in between the
		// flag change and a waiter's wakeup.
		synchronized (event)
		{
			isEventSet = false;
		}
	}

	public void setEvent()
	{
		synchronized (event)
		{
			isEventSet = true;
			try
			{
				// notify wakes only one thread waiting in waitEvent; any other waiters stay
				// blocked until their timeout.
				event.notify();
			}
			catch(Exception e)
			{
				MPLABLogger.mplog.log(Level.WARNING,e.getMessage());
			}
		}
	}

	
	/**
	 * 
	 * @param timeout, 0: wait until event occures, positive value = timeout in msec
	 * @return true if event happen
	 */
	public boolean waitEvent(long timeout)
	{
		boolean res = true;
		synchronized (event)
		{
			// wait till event occures
			try
            {
                  // This waits only if the flag is not already set. With timeout 0 it waits for the
                  // next setEvent with no time limit.
                  if (isEventSet == false)
                  {
                        event.wait(timeout);
                  }
            }
            catch(java.lang.InterruptedException e)
            {
            	MPLABLogger.mplog.log(Level.WARNING,e.getMessage());
            	// An interrupt during wait clears the thread's interrupt status, and the call
            	// reports false.
            	res = false;
            }
            if(res == true)
            {
            	// A timeout or a spurious wakeup leaves the flag false and gives false, since
            	// there is no retry loop. The flag is not cleared here; call resetEvent for that.
            	if (isEventSet == false)
            	{
            		res = false;
            	}
            }
			}
		return res;
	}


	public boolean isEventSet()
	{
		return isEventSet;
	}
	private  final Object event = new Object();

	private boolean isEventSet = false;

	String name = "";

}
