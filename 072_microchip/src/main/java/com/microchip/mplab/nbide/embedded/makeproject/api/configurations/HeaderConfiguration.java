package com.microchip.mplab.nbide.embedded.makeproject.api.configurations;

/**
 * The debug header of a configuration: the header's name, empty when none is used.
 */
public class HeaderConfiguration extends StringConfiguration {

    public HeaderConfiguration(StringConfiguration master, String def) {
        super(master, def);
    }

    /**
     * The name shown for the header: its name, as the device's header list shows it.
     */
    public String getDisplayName() {
        // The stored value as it is, with no lookup in any device list.
        return getValue();
    }
}
