package com.microchip.mplab.modules.pcg.core.elementsimpl;

import com.microchip.mplab.modules.pcg.core.elements.Option;

/**
 * One option of a register setting, as read from the device description: its name, the value
 * written to the setting's bits, a description and, optionally, the mode it belongs to.
 */
public class OptionImpl implements Option {

    private final String name;
    private final int value;
    private final String description;
    private final String mode;

    public OptionImpl(String name, int value, String description, String mode) {
        this.name = name;
        this.value = value;
        this.description = description;
        this.mode = mode;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String getMode() {
        return mode;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getValue() {
        return value;
    }

    @Override
    public boolean hasMode() {
        // An empty mode string counts as no mode, the same as null.
        return mode != null && !mode.isEmpty();
    }

    @Override
    public String toString() {
        // Only the name is returned, so anything that shows the option through toString shows its
        // name.
        return name;
    }
}
