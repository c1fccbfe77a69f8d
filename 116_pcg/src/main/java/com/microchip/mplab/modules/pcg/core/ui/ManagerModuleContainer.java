/*
 * A Swing panel that keeps its own list of property-change listeners, so subclasses can tell them
 * about named value changes. Callers register and remove listeners through the public add and
 * remove methods. Subclasses call a fire method, which builds one PropertyChangeEvent with this
 * panel as its source and passes it to each listener in registration order, unless stopFire is
 * set.
 */
package com.microchip.mplab.modules.pcg.core.ui;

import java.awt.FlowLayout;
import java.awt.LayoutManager;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JPanel;
import javax.swing.event.EventListenerList;

public class ManagerModuleContainer extends JPanel {
	/**
	 * While true, both fire methods deliver nothing, and the events are not queued; subclasses
	 * switch this on and off themselves.
	 */
	protected boolean stopFire=false;
	private EventListenerList eventList=null;

	public ManagerModuleContainer() {
		this(true);
	}
	public ManagerModuleContainer(boolean isDoubleBuffered) {
		this(new FlowLayout(),isDoubleBuffered);
	}

	public ManagerModuleContainer(LayoutManager layout, boolean isDoubleBuffered) {
		super(layout, isDoubleBuffered);
		// Every constructor chains here, so the listener list always exists after construction.
		eventList = new EventListenerList();
	}

	public ManagerModuleContainer(LayoutManager layout) {
		this(layout,true);
	}
	public void addManagerModuleListener(PropertyChangeListener l) {
		eventList.add(PropertyChangeListener.class, l);
	}
	public void removeManagerModuleListener(PropertyChangeListener l) {
		eventList.remove(PropertyChangeListener.class, l);
	}

	protected void fireManagerModuleEvent(String eventName,Object newV,Object oldValue) {
		if(!stopFire) {
			if (eventList != null) {
				if (eventList.getListenerCount(PropertyChangeListener.class) > 0) { //if there are listeners registered
					Object[] listeners = eventList.getListeners(PropertyChangeListener.class);
					// The event constructor takes the old value before the new one, the reverse of
					// this method's parameter order.
					PropertyChangeEvent evt = new PropertyChangeEvent(this, eventName, oldValue, newV);
					for (int i = 0; i < listeners.length; i++) {
						((PropertyChangeListener) listeners[i]).propertyChange(evt);
					}
				}
			}
		}
	}
	protected void fireManagerModuleEvent(String eventName,Object newValue) {
		fireManagerModuleEvent(eventName,newValue,null);
	}


}
