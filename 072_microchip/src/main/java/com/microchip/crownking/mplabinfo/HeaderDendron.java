package com.microchip.crownking.mplabinfo;

import com.microchip.crownking.Dendron;

import org.w3c.dom.Node;

/**
 * Reader of the header database (MPHeader.xml), whose elements and attributes are in no
 * namespace.
 */
public class HeaderDendron extends Dendron {

    public HeaderDendron() {
        super(null, null);
    }

    /**
     * Matches element nodes by local name alone, whatever their namespace; DeviceSupport also
     * uses it for the device elements of the plugin-board document.
     */
    public static class SpecificNodePredicate implements Dendron.NodePredicate {

        private String nodeName;

        public SpecificNodePredicate(String nodeName) {
            this.nodeName = nodeName;
        }

        @Override
        public boolean test(Node n) {
            // Unlike the mplab predicate, this one ignores the namespace; a node without a local
            // name never matches.
            return (n.getNodeType() == Node.ELEMENT_NODE)
                    && nodeName.equals(n.getLocalName());
        }
    }
}
