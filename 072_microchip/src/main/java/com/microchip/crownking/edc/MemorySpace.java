package com.microchip.crownking.edc;

import org.w3c.dom.Node;

/**
 * One address space of a device (ProgramSpace, DataSpace, ProgramSubspace, ...).
 */
public class MemorySpace extends edcDendron {

    public MemorySpace(Node node) {
        this.node = node;
    }

    /**
     * The space's element name, e.g. "ProgramSubspace".
     */
    public String getType() {
        return node.getLocalName();
    }

    /**
     * Empty for spaces without a partitionid. Missing addresses read as 0, so a space without them
     * spans [0, 0).
     */
    public String getID() {
        return getElse(node, "partitionid", "");
    }

    public Long getBeginAddr() {
        return getAsLongElse(node, "beginaddr", 0L);
    }

    public Long getEndAddr() {
        return getAsLongElse(node, "endaddr", 0L);
    }
}
