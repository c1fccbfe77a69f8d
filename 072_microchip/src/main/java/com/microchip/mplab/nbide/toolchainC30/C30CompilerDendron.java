/*
 * A Dendron built with empty URI and namespace strings, plus a predicate that picks DOM element
 * nodes by exact, case-sensitive local name.
 */
package com.microchip.mplab.nbide.toolchainC30;

import com.microchip.crownking.Dendron;

import org.w3c.dom.Node;

public class C30CompilerDendron extends Dendron {
    
    private final static String URI = "";
    private final static String NS = "";
    public C30CompilerDendron() {
        super(URI,NS);
	}
        
    public static class SpecificNodePredicate implements Dendron.NodePredicate 
    {
        private String nodeName;
        
        SpecificNodePredicate(String name)
        {
            nodeName = name;
        }
		@Override
		public boolean test(Node node) 
                {
			// Non-element nodes such as text fail the first test, so their local name is never
			// compared.
			return ((node.getNodeType() == Node.ELEMENT_NODE) &&
                                    (node.getLocalName().contentEquals(nodeName)));
		}
	}        
}
