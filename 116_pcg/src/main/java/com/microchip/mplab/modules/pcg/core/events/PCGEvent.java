/*
 * Immutable notification of a configuration change, holding a source, an event-type string, and
 * new and old values. The constants give the type strings for clock changes, configuration-bit
 * changes and pin selection.
 */
package com.microchip.mplab.modules.pcg.core.events;

import java.util.EventObject;

public class PCGEvent extends EventObject {
    public static final String CLOCK_CHANGED = "clockChanged";
    public static final String CONFIG_BIT_CHANGED = "cfgBitChanged";
    public static final String PIN_DESELECTED = "pinDeselected";
    public static final String PIN_SELECTED = "pinSelected";
    public static final String SYSTEM_CLOCK_CHANGED = "systemClockChanged";
    public static final String INSTRUCTION_CLOCK_CHANGED = "instructionClockChanged";
    public static final String SOSC_CLOCK_CHANGED = "soscClockChanged";
    public static final String LPRC_CLOCK_CHANGED = "lprcClockChanged";

    private final String eventType;

    private final Object newValue;
    private final Object oldValue;

    /**
     * The type is stored as given and is not checked against the constants above, so any string,
     * including null, passes through to getEventType.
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
