package com.microchip.crownking.edc;

import org.w3c.dom.Node;

/**
 * A range of non-memory-mapped register IDs (an NMMRPlace element), inclusive at both ends.
 */
public class Place extends edcDendron {

    public Place(Node node) {
        this.node = node;
    }

    public String getID() {
        return getElse(node, "regionid", "");
    }

    /**
     * Both IDs read as 0 when absent, and since the range is inclusive, that range still covers ID
     * 0.
     */
    public Long getLowID() {
        return getAsLongElse(node, "beginnmmrid", 0L);
    }

    public Long getHighID() {
        return getAsLongElse(node, "endnmmrid", 0L);
    }
}
