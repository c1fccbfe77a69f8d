/*
 * Extends Dendron with a fixed namespace and the prefix per, adding attribute readers and a node
 * filter. Each reader casts the node to Element, so it must be given element nodes only. The typed
 * readers return the caller's default when the attribute is absent and otherwise convert the text
 * with the inherited str2int or str2boolean.
 */
package com.microchip.mplab.mdbcore.simulator;

import com.microchip.crownking.Dendron;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class PerDendron extends Dendron
{
	private static final String URI = "http://crownking/per";
    private static final String NS = "per";

    public PerDendron()
    {
        super(URI, NS);
    }
    
    public String getAttribute(Node node, String strLocalName)
    {
        final Element elem = (Element) node;
        return elem.getAttribute(strLocalName);
    }

    public Integer getAsIntegerElse(Node node, String strLocalName, Integer nDefault)
    {
        final Element elem = (Element) node;
        if (!elem.hasAttribute(strLocalName))
            return nDefault;
        return str2int(elem.getAttribute(strLocalName));
    }
    
    public Boolean getAsBooleanElse(Node node, String strLocalName, Boolean bDefault)
    {
        final Element elem = (Element) node;
        if (!elem.hasAttribute(strLocalName))
            return bDefault;
        return str2boolean(elem.getAttribute(strLocalName));
    }

    public static class SpecificNodePredicate implements NodePredicate
    {
        private String NodeName;
        private String AttributeName;
        private String Value;

        SpecificNodePredicate(String nodeName, String attributeName, String value)
        {
            NodeName = nodeName;
            AttributeName = attributeName;
            Value = value;
        }

        /**
         * The short-circuit && runs the cast inside getAttribute only after the node type confirms
         * an element; the node must also be in this namespace, have the given local name and have
         * the attribute equal to the expected value.
         */
        @Override
        public boolean test(Node node)
        {
            // Check whether the node has right name
            return 
                node.getNodeType() == 1 &&  // Element
                URI.equals(node.getNamespaceURI()) &&
                node.getLocalName().contentEquals(NodeName) &&
                new PerDendron().getAttribute(node, AttributeName).contentEquals(Value);
        }
    }
}
