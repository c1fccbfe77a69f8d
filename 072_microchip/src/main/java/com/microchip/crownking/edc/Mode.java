/*
 * Maps each non-gap field of a mode node that has positive width to its starting bit place, found
 * by summing the widths of the things before it, gaps included.
 */
package com.microchip.crownking.edc;

import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.Node;

public class Mode extends edcDendron {
    Map<Long, Node> placeOntoField;

    public Mode(Node node) {
        this.node = node;
        placeOntoField = new TreeMap<Long, Node>();
        long place = 0;
        // With things of width 3, a gap of 2, then 4, the fields land at places 0 and 5; the
        // TreeMap keeps them in place order.
        for (Node field_node : children(node, new IsThing())) {
            long width = getThingWidth(field_node);
            if (!isGap(field_node))
                if (width > 0)
                    placeOntoField.put(place, field_node);
            place += width;
        }
    }

    public Map<Long, Node> getPlaceOntoField() {
        return placeOntoField;
    }
}
