package com.microchip.crownking.edc;

import org.w3c.dom.Node;

/**
 * A gap between registers in a memory sector (or between fields in a mode): "offset" units that
 * nothing occupies.
 */
public class AdjustPoint extends edcDendron {

    public AdjustPoint(Node node) {
        this.node = node;
    }

    public long getOffset() {
        // A missing offset attribute gives 0, an empty gap.
        return getAsLongElse(node, "offset", 0L);
    }
}
