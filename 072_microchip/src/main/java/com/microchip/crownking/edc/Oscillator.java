package com.microchip.crownking.edc;

import org.w3c.dom.Node;

/**
 * The clock of a device (the ArchDef's Oscillator element).
 */
public class Oscillator extends edcDendron {

    public Oscillator(Node node) {
        this.node = node;
    }

    public boolean hasClockSwitching() {
        return getAsBooleanElse(node, "hasclockswitching", false);
    }

    /**
     * 0 both when maxmips is missing and when it is given as 0.
     */
    public Long getMaxClockMIPS() {
        return getAsLongElse(node, "maxmips", 0L);
    }
}
