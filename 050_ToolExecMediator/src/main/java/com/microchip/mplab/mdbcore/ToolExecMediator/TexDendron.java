package com.microchip.mplab.mdbcore.ToolExecMediator;

import com.microchip.crownking.Dendron;

import org.w3c.dom.Node;

public class TexDendron extends Dendron {
    
    private static final String URI = "http://crownking/tex";
    private static final String NS = "tex";
    
    public TexDendron( ) {
        super(URI,NS);
    }
    
    /**
     * Matches element nodes in the tex namespace that have the given local name and attribute
     * value.
     */
    public static class SpecificNodePredicate implements Dendron.NodePredicate {
        private String NodeName;
        private String AttributeName;
        private String Value;
        
        SpecificNodePredicate( String nodeName, String attributeName, String value ) {
            NodeName = nodeName;
            AttributeName = attributeName;
            Value = value;
        };
        
        @Override
        public boolean test( Node n ) {
            // Make sure it is an element node.
            if ( n.getNodeType() == Node.ELEMENT_NODE ) {
                // Make sure correct URL.
                if ( TexDendron.URI.equals(n.getNamespaceURI()) ) {
                    // Make sure correct node name.
                    if ( n.getLocalName().contentEquals(NodeName) ) {
                        // Make sure correct attribute value.
                        if ( new TexDendron().get(n, AttributeName).contentEquals(Value) )
                            return true;
                    }
                }
            }
            return false;
        }
    } // end class SpecificNodePredicate;
} // end class TexDendron
