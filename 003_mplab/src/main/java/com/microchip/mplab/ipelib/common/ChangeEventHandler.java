package com.microchip.mplab.ipelib.common;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 *The objective of this class is to add the change event listener to PropertyChangeSupport
 *so that the GUI part of IPE can received the device change notification.
 * 
 */
public class ChangeEventHandler {
	
	private PropertyChangeSupport pcs = null;
	
	private static ChangeEventHandler inst;
	/**
	 * Created with the handler, so its stateChanged forwards events through this instance's pcs.
	 */
	private DeviceChangeListener devChangeListener = new DeviceChangeListener();

	private ChangeEventHandler() {
		
		pcs  = new PropertyChangeSupport(this);
	}
	
	/**
	 * Static entry points route through the singleton, so every listener shares one
	 * PropertyChangeSupport.
	 */
	public static void addPropertyChangeListener(PropertyChangeListener listener) {
		
		getSingleton().pcs.addPropertyChangeListener(listener);
	}
	
	public static void removePropertyChangeListener(PropertyChangeListener listener) {
		getSingleton().pcs.removePropertyChangeListener(listener);
	}
	
	
	/**
	 * Lazy creation with no synchronization; the first call should happen on a single thread.
	 */
	public static ChangeEventHandler getSingleton(){
		
		if(inst != null) return inst;
		
		inst  = new ChangeEventHandler();
		
		return inst;
	}
	
	
	public DeviceChangeListener getDeviceChangeListener(){
		
		return devChangeListener;
	}
	
	/**
	 * Internal class for the information of device change listener
	 */
	public class DeviceChangeListener{
		
		/**
		 * Null events are ignored. The events used here carry null old and new values, and
		 * PropertyChangeSupport fires an event whenever the two values are not both equal and
		 * non-null, so listeners still receive them.
		 */
		public void stateChanged(PropertyChangeEvent pce){
		
			if(pce != null) pcs.firePropertyChange(pce);
		}
	}

}
