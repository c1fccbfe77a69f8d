/*
 * Resolves a boolean setting along a chain: its own value once setValue has run, else the master's
 * getValue (which may defer further up), else def. A clone shares the master, so it keeps
 * following it.
 */
package com.microchip.mplab.nbide.embedded.makeproject.api.configurations;

/**
 * A boolean configuration item: its own value once set, else its master's value, else its
 * default.
 */
public class BooleanConfiguration implements Cloneable {

    private final BooleanConfiguration master;
    private final boolean def;
    /**
     * Null until set, and no method here clears it again.
     */
    private Boolean value;

    public BooleanConfiguration(BooleanConfiguration master, boolean def) {
        this.master = master;
        this.def = def;
    }

    public boolean getValue() {
        if (value != null) {
            return value;
        }
        return master != null ? master.getValue() : def;
    }

    public void setValue(boolean value) {
        this.value = value;
    }

    public boolean getDefault() {
        return def;
    }

    @Override
    public BooleanConfiguration clone() {
        BooleanConfiguration copy = new BooleanConfiguration(master, def);
        copy.value = value;
        return copy;
    }
}
