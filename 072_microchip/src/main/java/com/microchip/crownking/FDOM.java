/*
 * Every attribute lookup goes through one private search of an element's attribute map, so has,
 * get and both get2 forms agree on which attribute counts. first looks only at direct children.
 */
package com.microchip.crownking;

import java.util.function.Function;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Static reading of device-database elements: attributes and children are matched by local name,
 * whatever their namespace, and attribute text is turned into values by a converter.
 */
public class FDOM {
    /**
     * A converter for get2 that passes attribute text to Dendron.str2long, which decides what text
     * it accepts.
     */
    public static final Function<String, Long> STRING2LONG = Dendron::str2long;

    private static Node attribute(Node node, String localName) {
        // Non-element nodes have no attribute map to search, so they give null. A null node also
        // fails the instanceof test and gives null.
        if (!(node instanceof Element))
            return null;
        NamedNodeMap attrs = node.getAttributes();
        for (int i = 0; i < attrs.getLength(); ++i) {
            Node attr = attrs.item(i);
            // An attribute built without namespace support has no local name, so its full name is
            // compared instead; a prefixed "edc:name" built that way would not match "name".
            String name = attr.getLocalName() != null ? attr.getLocalName() : attr.getNodeName();
            // The first match in the map's order wins, so of two attributes sharing a local name
            // in different namespaces, only one is ever seen.
            if (name.equals(localName))
                return attr;
        }
        return null;
    }

    public static boolean has(Node node, String localName) {
        return attribute(node, localName) != null;
    }

    public static String get(Node node, String localName) {
        Node attr = attribute(node, localName);
        return attr == null ? null : attr.getNodeValue();
    }

    /**
     * The attribute's text through the converter; null when the attribute is absent.
     */
    public static <T> T get2(Node node, String localName, Function<String, T> converter) {
        String value = get(node, localName);
        return value == null ? null : converter.apply(value);
    }

    /**
     * otherwise is returned as given, unconverted, when the attribute is absent; text that is
     * present always goes through the converter, even when it is empty.
     */
    public static <T> T get2(Node node, String localName, Function<String, T> converter, T otherwise) {
        String value = get(node, localName);
        return value == null ? otherwise : converter.apply(value);
    }

    public static Node first(Node node, String localName) {
        if (node == null)
            return null;
        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
            // The comparison is called on localName, so a child with no local name simply fails to
            // match instead of throwing.
            if (child.getNodeType() == Node.ELEMENT_NODE && localName.equals(child.getLocalName()))
                return child;
        }
        return null;
    }
}
