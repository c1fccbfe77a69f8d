package com.microchip.crownking.edc;

import org.w3c.dom.Node;

/**
 * A special function register (SFRDef) or core register (NMMRDef).
 */
public class SFR extends Register {

    public SFR(Node node) {
        super(node);
    }

    /**
     * The ID of a register reached by number, not address; null for a memory-mapped one.
     */
    public Long getNMMRID() {
        return getAsLong(node, "nmmrid");
    }
}
