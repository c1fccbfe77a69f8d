package com.microchip.crownking.edc;

import org.w3c.dom.Node;

/**
 * A special function register (SFRDef) or core register (NMMRDef).
 */
public class SFR extends Register {

    /**
     * Every getter reads an attribute of this node, so a node lacking one simply yields null; the
     * element's kind is not checked.
     */
    public SFR(Node node) {
        super(node);
    }

    /**
     * The ID of a register reached by number, not address; null for a memory-mapped one.
     */
    public Long getNMMRID() {
        return getAsLong(node, "nmmrid");
    }

    /**
     * The register's value after an MCLR reset, one character a bit from the highest ('0', '1',
     * 'u' unchanged, 'x' unknown, 'q' depends on condition, '-' unimplemented); null when not given.
     */
    public String getMCLR() {
        return get(node, "mclr");
    }

    /**
     * The register's value after a power-on reset, in the form of getMCLR(); null when not given.
     */
    public String getPOR() {
        return get(node, "por");
    }
}
