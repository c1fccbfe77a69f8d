package com.microchip.crownking.mplabinfo;

import com.microchip.crownking.Dendron;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Node;

/**
 * MakeElement is a class that is an umbrella class for
 * bunch of XML elements of makefileWriter class that are
 * also used in make process. This includes makeRule element 
 * (that is a macro representing a given tool).
 */
public class MakeElement extends DeviceDendron {

    protected static final String ATTRIBUTE_RUNTIMECLASS = "runtimepropertiesclass";
    protected static final String ATTRIBUTE_TEXT = "text";
    protected static final String ELEMENT_TEXTEMITTER = "textEmitter";
    protected Node myNode;

    public static class FindNodesPredicate implements Dendron.NodePredicate {

        private String[] nodeNames;

        FindNodesPredicate(String[] nodeNames) {
            this.nodeNames = nodeNames;
        }

        public boolean test(Node n) {
            boolean res = false;
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                // getNamespaceURI returns null for nodes parsed without namespace awareness, and
                // such nodes do not match.
                if ("http://crownking/mplab".equals(n.getNamespaceURI())) {
                    for (String aNodeName : this.nodeNames) {
                        if (n.getLocalName().contentEquals(aNodeName)) {
                            res = true;
                            break;
                        }
                    }
                }
            }
            return res;
        }
    }

    protected void quit(String error) throws MakefileXMLException {
        // The log uses the MakeRuleEmitterXML logger name for every MakeElement subclass.
        Logger.getLogger(MakeRuleEmitterXML.class.getName()).log(Level.SEVERE, error);
        throw new MakefileXMLException(error);
    }

    public MakeElement(Node node) {
        myNode = node;
    }

}
