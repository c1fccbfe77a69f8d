package com.microchip.mplab.mdbcore.RealICETool.utils;

import com.microchip.mplab.crownkingx.xPIC;
import javax.xml.parsers.ParserConfigurationException;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * The tool's XML helpers: the shared DOM/XPath helpers of com.microchip.mplab.libs.Utils, plus
 * attribute lookup in a device description by element path.
 */
public class XMLHelpers extends com.microchip.mplab.libs.Utils.XMLHelpers {

    public XMLHelpers() throws ParserConfigurationException {
        super();
    }

    /**
     * Value of Attribute (e.g. "edc:wordinit") on the element reached by Path, a path of element
     * local names from the document root such as "/PIC/ArchDef/MemTraits/", in the description of
     * Pic. Null when the element or the attribute is missing.
     */
    public String GetNodeAttributeText(String Path, String Attribute, xPIC Pic) {
        // There is no device node to search from.
        if (Pic == null || Pic.getNode() == null) {
            return null;
        }
        // The walk starts at the owning document, so Path is taken from the root whichever node
        // getNode returns.
        Node node = Pic.walk(Pic.getNode().getOwnerDocument(), Path);
        if (node == null) {
            return null;
        }
        String Val = GetNodeAttributeText(node, Attribute);
        if (Val == null && node.getAttributes() != null) {
            // match on the local name when the document uses another prefix
            String Local = Attribute.substring(Attribute.indexOf(':') + 1);
            NamedNodeMap Attrs = node.getAttributes();
            for (int i = 0; i < Attrs.getLength(); i++) {
                Node A = Attrs.item(i);
                // Attributes parsed without namespaces have no local name. Their full name is
                // compared instead, and the first match wins.
                String Name = A.getLocalName() != null ? A.getLocalName() : A.getNodeName();
                if (Local.equals(Name)) {
                    return A.getNodeValue();
                }
            }
        }
        return Val;
    }
}
