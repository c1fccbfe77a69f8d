/*
 * Reads attributes of persfr-namespace XML elements, with variants that return a caller-supplied
 * default when the attribute is absent.
 */
package com.microchip.mplab.mdbcore.PeripheralsAndSFRs;

import com.microchip.crownking.Dendron;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class PERSFRDendron extends Dendron {

    private static final String URI = "http://crownking/persfr";
    private static final String NS = "persfr";

    public PERSFRDendron() {
        super(URI, NS);
    }

    /**
     * Every method casts the node to Element, so a non-element node throws ClassCastException, and
     * a missing attribute comes back as an empty string.
     */
    public String getAttribute(Node node, String strLocalName) {
        Element elem = (Element)node;
        return elem.getAttribute(strLocalName);
    }

    public String getElse(Node node, String strLocalName, String nDefault) {
        Element elem = (Element)node;
        if (!elem.hasAttribute(strLocalName))
            return nDefault;
        return elem.getAttribute(strLocalName);
    }

    public Boolean getAsBooleanElse(Node node, String strLocalName, Boolean bDefault) {
        Element elem = (Element)node;
        // Only a present attribute goes through str2boolean; an absent one returns bDefault.
        if (!elem.hasAttribute(strLocalName))
            return bDefault;
        return str2boolean(elem.getAttribute(strLocalName));
    }
}
