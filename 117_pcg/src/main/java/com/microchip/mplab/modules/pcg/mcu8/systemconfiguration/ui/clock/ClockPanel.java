/*
 * Defines the clock-panel operations the system configuration panel calls, and gives subclasses a
 * viewer-event channel. Listeners register in an EventListenerList. fireViewerEvent fills one
 * shared ViewerEvent and delivers it to each listener, unless the inherited stopFire flag is
 * already raised.
 */
package com.microchip.mplab.modules.pcg.mcu8.systemconfiguration.ui.clock;

import com.microchip.mplab.modules.pcg.core.events.ViewerEvent;
import com.microchip.mplab.modules.pcg.core.events.ViewerEventListener;
import com.microchip.mplab.modules.pcg.core.systemconfiguration.ui.SystemModuleContainer;

import javax.swing.event.EventListenerList;

public abstract class ClockPanel extends SystemModuleContainer {
    
    /**
     * One event object is reused for every dispatch, so a listener that keeps it will see its
     * fields overwritten by the next fire.
     */
    ViewerEvent event = new ViewerEvent(this);
    EventListenerList eventListenerList = new EventListenerList();

    
    public abstract void setCurrentClock(String clock);

    public abstract void hideSPLL();

    public abstract void hideSCS();

    public abstract void enableSoftPLL(boolean enable, boolean state);

    /**
     * Changes the frequency source to internal.
     *
     * @param scsName the system clock source to select
     * @param selectedFrequency the internal oscillator frequency to select
     */
    public abstract void enableInternalClock(String scsName, String selectedFrequency);
    
    public abstract void enableExternalClock(String selectedFrequency);
    
    public abstract void setSysClock(String selection);

    public abstract void setIntosc(String selection);

    public abstract void setEXTOsc(String osc);
    
    public void addViewerListener(ViewerEventListener al) {
        eventListenerList.add(ViewerEventListener.class, al);
    }

    public void removeViewerListener(ViewerEventListener al) {
        eventListenerList.remove(ViewerEventListener.class, al);
    }

    /**
     * Raising stopFire for the length of the loop drops any nested fire that a listener triggers.
     * Subclasses that raise stopFire themselves suppress dispatch entirely.
     */
    protected void fireViewerEvent(String type, String property, Object value) {
        if (!stopFire) {
            stopFire = true;
            // getListeners returns an array copy, so listeners added or removed during delivery do
            // not affect this loop.
            Object[] listeners = eventListenerList.getListeners(ViewerEventListener.class);
            event.setType(type);
            event.setValue(value);
            event.setProperty(property);
            for (int i = 0; i < listeners.length; i++) {
                ((ViewerEventListener) listeners[i]).viewerChanged(event);
            }
            stopFire = false;
        }
    }

}
