package com.microchip.mplab.modules.pcg.core.events;

import java.util.EventObject;

/**
 * Sent by a viewer to its ViewerEventListeners when the user changes something. The type tells the
 * kind of change ("setting", "action"...), the property what changed, the value its new value.
 */
public class ViewerEvent extends EventObject {

    private String type;
    private String property;
    private Object value;

    /**
     * EventObject rejects a null source, so this constructor does too.
     */
    public ViewerEvent(Object source) {
        super(source);
    }

    public ViewerEvent(Object source, String type, String property, Object value) {
        super(source);
        this.type = type;
        this.property = property;
        this.value = value;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getProperty() {
        return property;
    }

    public void setProperty(String property) {
        this.property = property;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public void setSource(Object source) {
        // Writes EventObject's protected field directly, because EventObject has no setter for the
        // source.
        this.source = source;
    }

    @Override
    public String toString() {
        // value is printed through its own toString, whatever its type.
        return getClass().getName() + "[type=" + type + ", property=" + property + ", value=" + value + "]";
    }
}
