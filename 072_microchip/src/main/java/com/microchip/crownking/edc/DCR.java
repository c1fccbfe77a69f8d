package com.microchip.crownking.edc;

import org.w3c.dom.Node;

/**
 * A device configuration register (DCRDef): a Register with an initial (erased) value.
 */
public class DCR extends Register {

    public DCR(Node node) {
        super(node);
    }

    /**
     * The value the register holds by default; all ones of its width when the document gives none.
     */
    public Long getInit() {
        Long width = getWidth();
        long ones = width == null ? 0xFF : Bitmask.make(0, width);
        return getAsLongElse(node, "default", ones);
    }
}
