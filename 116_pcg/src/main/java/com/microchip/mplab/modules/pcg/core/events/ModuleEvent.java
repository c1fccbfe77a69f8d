/*
 * Carries one change notification about a module: a source name, a mode name, a property name, and
 * the new and old values. All are fixed at construction and read back through getters. The nested
 * TIMER class only groups constant keys and cannot be instantiated.
 */
package com.microchip.mplab.modules.pcg.core.events;

import java.util.EventObject;

public class ModuleEvent extends EventObject {
    public static final String USING_MODULE_ADDED = "addedUsingModule";
    public static final String USING_MODULE_REMOVED = "removedUsingModule";

    private Object oldValue;
    private Object newValue;
    private String propertyName;
    private String sourceMode;

    /**
     * The new value comes before the old one in the argument list, and the source string becomes
     * the EventObject source.
     */
    public ModuleEvent(String source, String sourceModeIn, String propertyNameIn, Object newValueIn, Object oldValueIn) {
        super(source);
        sourceMode = sourceModeIn;
        propertyName = propertyNameIn;
        oldValue = oldValueIn;
        newValue = newValueIn;
    }

    public Object getNewValue() {
        return newValue;
    }

    public Object getOldValue() {
        return oldValue;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public String getSourceMode() {
        return sourceMode;
    }

    public static final class TIMER {
        public static final String FREQUENCY_CHANGED = "frequencychanged";
        public static final String PR_CHANGED = "prchanged";
        public static final int PR_CHANGED2 = 0x03;
        public static final int PR_CHANGED3 = 0x03;

        private TIMER() {
        }
    }
}
