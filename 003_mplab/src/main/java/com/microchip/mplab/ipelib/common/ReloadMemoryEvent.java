package com.microchip.mplab.ipelib.common;

import java.beans.PropertyChangeEvent;

/**
 * This class is to reload the memory from the hex.
 */

public class ReloadMemoryEvent extends PropertyChangeEvent {

	/**
	 * Carries no payload; listeners react to the event class.
	 */
	public ReloadMemoryEvent(Object source) {
		super(source, null, null, null);
	}

}
