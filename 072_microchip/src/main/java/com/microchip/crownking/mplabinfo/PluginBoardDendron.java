package com.microchip.crownking.mplabinfo;

import com.microchip.crownking.Dendron;

import org.w3c.dom.Node;

/**
 * Reader of the plugin-board document (PluginBoardSupport.xml), in the mplab_pbs namespace.
 */
public class PluginBoardDendron extends Dendron {

    public static final String URI = "http://crownking/mplab_pbs";
    public static final String NS = "pbs";

    public PluginBoardDendron() {
        // The namespace URI and prefix handed to Dendron; the predicate below matches by URI, so
        // any prefix bound to that URI is accepted.
        super(URI, NS);
    }

    /**
     * Matches the element nodes of the mplab_pbs namespace with the given local name.
     */
    public static class SpecificNodePredicate implements Dendron.NodePredicate {

        private String nodeName;

        public SpecificNodePredicate(String nodeName) {
            this.nodeName = nodeName;
        }

        @Override
        public boolean test(Node n) {
            // Nodes from a parser without namespace support have no namespace URI and never match.
            return (n.getNodeType() == Node.ELEMENT_NODE)
                    && URI.equals(n.getNamespaceURI())
                    && nodeName.equals(n.getLocalName());
        }
    }
}
