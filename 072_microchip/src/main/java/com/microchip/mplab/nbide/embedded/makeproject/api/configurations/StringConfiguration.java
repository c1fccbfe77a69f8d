package com.microchip.mplab.nbide.embedded.makeproject.api.configurations;

/**
 * A string-valued configuration item: its own value once set, else its master's value, else
 * its default.
 */
public class StringConfiguration implements Cloneable {

    private final StringConfiguration master;
    private final String def;
    private String value;

    public StringConfiguration(StringConfiguration master, String def) {
        this.master = master;
        this.def = def;
    }

    /**
     * A set value wins even when empty. Only null falls back, first through the master chain, then
     * to the default.
     */
    public String getValue() {
        if (value != null) {
            return value;
        }
        return master != null ? master.getValue() : def;
    }

    /**
     * The value, as a name (a device's, a tool's).
     */
    public String getName() {
        return getValue();
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public StringConfiguration clone() {
        // The copy shares the master, so it still follows later changes to the master's value.
        StringConfiguration copy = new StringConfiguration(master, def);
        copy.value = value;
        return copy;
    }
}
