/*
 * A Swing panel base class that turns user actions into ViewerEvents and passes them to the
 * registered ViewerEventListeners. Subclasses call fireViewerEvent with one of the event-code
 * constants below and a value. One event object is reused for every notification, and it is
 * rewritten each time. After cleanUp the event and the listener list are null, so no listener
 * registration or firing may follow it.
 */
package com.microchip.mplab.modules.pcg.mcu8.ui.interrupt;

import com.microchip.mplab.modules.pcg.core.events.ViewerEvent;
import com.microchip.mplab.modules.pcg.core.events.ViewerEventListener;

import javax.swing.JPanel;
import javax.swing.event.EventListenerList;

public class InterruptManagerViewer extends JPanel {

    
    // Events:
    public static final String USE_INTERRUPT_PRIORITY_VECTORS = "useIPEN";
    public static final String PROPERTY_LOW_SELECTION = "lowSelected";
    public static final String PROPERTY_HIGH_SELECTION = "highSelected";
    //move between high and low priority
    public static final String PROPERTY_MOVE_HIGH_LOW = "highLow";
    public static final String PROPERTY_MOVE_LOW_HIGH = "lowHigh";
    //shift within a priority
    public static final String PROPERTY_SHIFT_DOWN_LOW = "downLow";
    public static final String PROPERTY_SHIFT_UP_LOW = "upLow";
    public static final String PROPERTY_SHIFT_DOWN_HIGH = "downHigh";
    public static final String PROPERTY_SHIFT_UP_HIGH = "upHigh";

    public static final String PROPERTY_PREEMPT_HIGH = "preemptHigh";
    public static final String PROPERTY_PREEMPT_LOW = "preemptLow";
    
    public static final String PROPERTY_PREEMPT = "preempt";

    /**
     * Created once in the constructor with type "action"; each fire overwrites its property and
     * value, so listeners must read them during the viewerChanged call rather than keep the event.
     */
    private ViewerEvent changeEvent;
    private EventListenerList eventListenerList;

    /**
     * While true, fireViewerEvent returns without notifying anyone; package visibility lets
     * subclasses and classes in this package toggle it.
     */
    boolean stopFire = false;

    public InterruptManagerViewer() {
        super();
        changeEvent = new ViewerEvent(this);
        changeEvent.setType("action");
        eventListenerList = new EventListenerList();
        
    }

    public void addViewerListenerListener(ViewerEventListener al) {
        eventListenerList.add(ViewerEventListener.class, al);
    }

    public void cleanUp() {
        changeEvent = null;
        eventListenerList = null;
    }

    public void removeViewerListener(ViewerEventListener al) {
        eventListenerList.remove(ViewerEventListener.class, al);
    }

    /**
     * Takes a snapshot array of the listeners, stamps eventCode and value onto the shared event,
     * then calls viewerChanged on each listener with that same event object.
     */
    protected void fireViewerEvent(String eventCode, Object value) {
        if(!stopFire) {
            Object[] listeners = eventListenerList.getListeners(ViewerEventListener.class);

            changeEvent.setProperty(eventCode);
            changeEvent.setValue(value);

            for (int i = 0; i < listeners.length; i++) {
                ((ViewerEventListener) listeners[i]).viewerChanged(changeEvent);
            }
        } 
    }
         
}
