package com.microchip.crownking.mplabinfo;

import com.microchip.crownking.Dendron;

import org.w3c.dom.Node;

/**
 * Reader of the documents in the mplab namespace: the device catalogue (mplab.deviceSupport)
 * and the makefileWriter elements of the tool descriptions. Attributes are read in the same
 * namespace, e.g. mp:name.
 */
public class DeviceDendron extends Dendron {

    public static final String URI = "http://crownking/mplab";
    public static final String NS = "mp";

    public DeviceDendron() {
        super(URI, NS);
    }

    /**
     * Matches the element nodes of the mplab namespace with the given local name.
     */
    public static class SpecificNodePredicate implements Dendron.NodePredicate {

        private String nodeName;

        public SpecificNodePredicate(String nodeName) {
            this.nodeName = nodeName;
        }

        @Override
        public boolean test(Node n) {
            // The namespace must match exactly, so an element of the same local name in no
            // namespace or another namespace is not matched.
            return (n.getNodeType() == Node.ELEMENT_NODE)
                    && URI.equals(n.getNamespaceURI())
                    && nodeName.equals(n.getLocalName());
        }
    }
}
