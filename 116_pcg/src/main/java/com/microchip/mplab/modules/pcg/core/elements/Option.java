/*
 * One selectable choice of a setting: name, description, integer value and an optional mode, plus
 * common option-name constants.
 */
package com.microchip.mplab.modules.pcg.core.elements;

public interface Option {
    
    static final String ENABLED = "enabled";
    static final String DISABLED = "disabled";
    static final String ON = "on";
    static final String OFF = "off";
    
    public String getDescription();

    public String getMode();

    public String getName();

    public int getValue();

    public boolean hasMode();
}
