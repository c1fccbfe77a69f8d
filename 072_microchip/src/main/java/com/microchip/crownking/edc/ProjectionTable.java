package com.microchip.crownking.edc;

import org.w3c.dom.Node;

/**
 * Maps physical addresses onto the virtual addresses the debug firmware consumes: each
 * Projection element maps [physicaladdr, physicaladdr+size) onto [virtualaddr, ...).
 */
public class ProjectionTable extends edcDendron {

    public ProjectionTable(Node node) {
        this.node = node;
    }

    /**
     * Null when no projection covers the address.
     */
    public Long physicalToVirtual(long physicalAddr) {
        // Projections are tried in document order and the first covering one wins. A missing size
        // gives an empty range that never matches.
        for (Node p : children(node, "Projection")) {
            long phys = getAsLongElse(p, "physicaladdr", 0L);
            long size = getAsLongElse(p, "size", 0L);
            if (phys <= physicalAddr && physicalAddr < phys + size)
                return getAsLongElse(p, "virtualaddr", 0L) + (physicalAddr - phys);
        }
        return null;
    }
}
