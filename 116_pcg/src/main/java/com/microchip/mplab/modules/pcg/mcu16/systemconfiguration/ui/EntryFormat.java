package com.microchip.mplab.modules.pcg.mcu16.systemconfiguration.ui;

import com.microchip.mplab.modules.pcg.core.ui.utils.EntryFilter;

import javax.swing.event.EventListenerList;

/**
 * Document filter for text fields that take a number (EntryFilter's edit test), whose accepted
 * content goes to the EntryFormatListeners through fireNumericEntryEvent.
 */
public abstract class EntryFormat extends EntryFilter {

    /**
     * Protected so subclasses can reach the registered listeners when they fire. Adding the same
     * listener twice registers it twice.
     */
    protected EventListenerList eventList = new EventListenerList();

    public void addNumericEntryListener(EntryFormatListener listener) {
        eventList.add(EntryFormatListener.class, listener);
    }

    public void removeNumericEntryListener(EntryFormatListener listener) {
        eventList.remove(EntryFormatListener.class, listener);
    }
}
