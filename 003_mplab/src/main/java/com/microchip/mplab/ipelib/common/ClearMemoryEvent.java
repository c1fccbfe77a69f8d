package com.microchip.mplab.ipelib.common;

import java.beans.PropertyChangeEvent;

/**
 * This class is to clean up the memory variables in UI part.
 */
public class ClearMemoryEvent extends PropertyChangeEvent{

	/**
	 * The property name and both values are null; listeners tell this event apart by its class.
	 */
	public ClearMemoryEvent(Object source) {
        super(source, null,null,null);
    }
}
