/*
 * Carries a change notification: the source, a type string that listeners compare against the
 * constants below, and the new and old values, which are stored as given and read back unchanged
 * through the getters.
 */
package com.microchip.mplab.modules.pcg.core.events;

import java.util.EventObject;

public class PCGEvent extends EventObject {
    public static final String CLOCK_CHANGED = "clockChanged";
    public static final String CONFIG_BIT_CHANGED = "cfgBitChanged";
    public static final String INSTRUCTION_CLOCK_CHANGED = "instructionClockChanged";
    public static final String LPRC_CLOCK_CHANGED = "lprcClockChanged";
    public static final String PIN_DESELECTED = "pinDeselected";
    public static final String PIN_RELEASED = "pinReleased";
    public static final String PIN_SELECTED = "pinSelected";
    public static final String SOSC_CLOCK_CHANGED = "soscClockChanged";
    public static final String POSC_CLOCK_CHANGED = "poscClockChanged";
    public static final String FRC_CLOCK_CHANGED = "frcClockChanged";
    public static final String SYSTEM_CLOCK_CHANGED = "systemClockChanged";
    private final String eventType;
    private final Object newValue;
    private final Object oldValue;

    /**
     * Takes the new value before the old one, the reverse of java.beans.PropertyChangeEvent, so
     * callers must pass the arguments in this order.
     */
    public PCGEvent(Object source, String eventType, Object newValue, Object oldValue) {
        super(source);
        this.eventType = eventType;
        this.newValue = newValue;
        this.oldValue = oldValue;

    }

    public String getEventType() {
        return eventType;
    }

    public Object getNewValue() {
        return newValue;
    }

    public Object getOldValue() {
        return oldValue;
    }
}
