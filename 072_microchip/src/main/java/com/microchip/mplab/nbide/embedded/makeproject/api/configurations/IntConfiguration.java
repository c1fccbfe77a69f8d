package com.microchip.mplab.nbide.embedded.makeproject.api.configurations;

/**
 * An int-valued configuration item: its own value once set, else its master's value, else its
 * default.
 */
public class IntConfiguration implements Cloneable {

    private final IntConfiguration master;
    private final int def;
    /**
     * Null until setValue is called. After that, the master and the default are never consulted
     * again, and nothing here resets it.
     */
    private Integer value;

    public IntConfiguration(IntConfiguration master, int def) {
        this.master = master;
        this.def = def;
    }

    public int getValue() {
        if (value != null) {
            return value;
        }
        return master != null ? master.getValue() : def;
    }

    public void setValue(int value) {
        this.value = value;
    }

    @Override
    public IntConfiguration clone() {
        // The copy shares the same master, so while unset it still follows the master's value.
        IntConfiguration copy = new IntConfiguration(master, def);
        copy.value = value;
        return copy;
    }
}
