package com.microchip.crownking;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reader of the elements of one XML namespace: attributes and child elements are taken by their
 * local names in that namespace. A Dendron may also stand for one element, its node.
 */
public class Dendron {

    /**
     * Chooses nodes, for first and children.
     */
    public interface NodePredicate {
        boolean test(Node n);
    }

    /**
     * Null matches any namespace: isElement skips the URI check, and attributes are read without a
     * namespace.
     */
    protected String strURI;
    protected String strNS;
    protected Node node;

    /**
     * Leaves strURI null, so this dendron matches elements of every namespace.
     */
    public Dendron() {
    }

    public Dendron(String strURI, String strNS) {
        this.strURI = strURI;
        this.strNS = strNS;
    }

    public String getURI() {
        return strURI;
    }

    public String getNS() {
        return strNS;
    }

    public Node getNode() {
        return node;
    }

    /**
     * Matches the elements of this dendron's namespace with the given local name.
     */
    public class IsElement implements NodePredicate {
        private final String localName;

        public IsElement(String localName) {
            this.localName = localName;
        }

        @Override
        public boolean test(Node n) {
            return isElement(n, localName);
        }
    }

    public boolean isElement(Node n, String localName) {
        // getLocalName is null for nodes made without namespace support; localName.equals(null)
        // then gives false. localName itself must not be null.
        return n != null && n.getNodeType() == Node.ELEMENT_NODE
                && (strURI == null || strURI.equals(n.getNamespaceURI()))
                && localName.equals(n.getLocalName());
    }

    // --- numbers and flags as the documents write them

    /**
     * Decimal, or hexadecimal with a 0x prefix (all 64 bits), with an optional minus sign.
     */
    public static Long str2long(String str) {
        // str must not be null; trimming first lets " 0x10 " parse. Any other text throws
        // NumberFormatException.
        String s = str.trim();
        boolean negative = s.startsWith("-");
        if (negative)
            s = s.substring(1);
        long value;
        // parseUnsignedLong takes all 64 bits, so 0xFFFFFFFFFFFFFFFF gives -1 where parseLong
        // would overflow.
        if (s.startsWith("0x") || s.startsWith("0X"))
            value = Long.parseUnsignedLong(s.substring(2), 16);
        else
            value = Long.parseLong(s);
        // The sign applies to hex too: "-0x10" gives -16. "0x-10" does not parse.
        return negative ? -value : value;
    }

    public static Integer str2int(String str) {
        // intValue keeps the low 32 bits: 0xFFFFFFFF gives -1 and 0x100000000 gives 0.
        return str2long(str).intValue();
    }

    /**
     * "true", "yes" and "1" are true, in any case; anything else is false.
     */
    public static Boolean str2boolean(String str) {
        String s = str.trim();
        // Only the exact "1" counts: "01" and "2" are false. str must not be null.
        return s.equalsIgnoreCase("true") || s.equalsIgnoreCase("yes") || s.equals("1");
    }

    // --- attributes of a given node

    public boolean has(Node n, String localName) {
        // Text nodes, documents and null carry no attributes here.
        if (!(n instanceof Element))
            return false;
        Element e = (Element) n;
        // With a URI set, only attributes in that namespace match; an attribute without a prefix
        // has no namespace, so "id" does not match where "mp:id" would.
        return strURI != null ? e.hasAttributeNS(strURI, localName) : e.hasAttribute(localName);
    }

    /**
     * The attribute's text, or null when the node has no such attribute.
     */
    public String get(Node n, String localName) {
        // Checked first because getAttribute gives "" for a missing attribute, not null.
        if (!has(n, localName))
            return null;
        Element e = (Element) n;
        return strURI != null ? e.getAttributeNS(strURI, localName) : e.getAttribute(localName);
    }

    public String getElse(Node n, String localName, String otherwise) {
        String value = get(n, localName);
        return value == null ? otherwise : value;
    }

    public Long getAsLong(Node n, String localName) {
        String value = get(n, localName);
        return value == null ? null : str2long(value);
    }

    public Long getAsLongElse(Node n, String localName, Long otherwise) {
        String value = get(n, localName);
        // An attribute that is present but empty does not fall back to otherwise: str2long("")
        // throws.
        return value == null ? otherwise : str2long(value);
    }

    public Integer getAsInteger(Node n, String localName) {
        String value = get(n, localName);
        return value == null ? null : str2int(value);
    }

    public Integer getAsIntegerElse(Node n, String localName, Integer otherwise) {
        String value = get(n, localName);
        return value == null ? otherwise : str2int(value);
    }

    public Boolean getAsBoolean(Node n, String localName) {
        String value = get(n, localName);
        return value == null ? null : str2boolean(value);
    }

    public Boolean getAsBooleanElse(Node n, String localName, Boolean otherwise) {
        String value = get(n, localName);
        return value == null ? otherwise : str2boolean(value);
    }

    // --- attributes of this dendron's own node

    public boolean has(String localName) {
        // With no node set, has gives false and the getters give null or their otherwise value.
        return has(node, localName);
    }

    public String get(String localName) {
        return get(node, localName);
    }

    public String getElse(String localName, String otherwise) {
        return getElse(node, localName, otherwise);
    }

    public Long getAsLong(String localName) {
        return getAsLong(node, localName);
    }

    public Long getAsLongElse(String localName, Long otherwise) {
        return getAsLongElse(node, localName, otherwise);
    }

    public Integer getAsInteger(String localName) {
        return getAsInteger(node, localName);
    }

    public Integer getAsIntegerElse(String localName, Integer otherwise) {
        return getAsIntegerElse(node, localName, otherwise);
    }

    public Boolean getAsBoolean(String localName) {
        return getAsBoolean(node, localName);
    }

    public Boolean getAsBooleanElse(String localName, Boolean otherwise) {
        return getAsBooleanElse(node, localName, otherwise);
    }

    // --- child elements

    public Node first(Node n, NodePredicate predicate) {
        if (n == null)
            return null;
        for (Node child = n.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (predicate.test(child))
                return child;
        }
        return null;
    }

    public Node first(Node n, String localName) {
        return first(n, new IsElement(localName));
    }

    public Node first(String localName) {
        return first(node, localName);
    }

    /**
     * The first child element of this dendron's node, or null.
     */
    public Node first() {
        // Unlike first(String), this takes an element of any namespace.
        return first(node, n -> n.getNodeType() == Node.ELEMENT_NODE);
    }

    /**
     * The next sibling of n that is an element with the given local name, or null.
     */
    public Node next(Node n, String localName) {
        // Only siblings after n are looked at; n itself never matches.
        if (n == null)
            return null;
        for (Node sibling = n.getNextSibling(); sibling != null; sibling = sibling.getNextSibling()) {
            if (isElement(sibling, localName))
                return sibling;
        }
        return null;
    }

    public List<Node> children(Node n, NodePredicate predicate) {
        List<Node> result = new ArrayList<Node>();
        if (n == null)
            return result;
        for (Node child = n.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (predicate.test(child))
                result.add(child);
        }
        return result;
    }

    public List<Node> children(Node n, String localName) {
        return children(n, new IsElement(localName));
    }

    public List<Node> children(String localName) {
        return children(node, localName);
    }

    /**
     * Every element child of n in this dendron's namespace, in document order.
     */
    public List<Node> children(Node n) {
        return children(n, new NodePredicate() {
            @Override
            public boolean test(Node child) {
                return child.getNodeType() == Node.ELEMENT_NODE
                        && (getURI() == null || getURI().equals(child.getNamespaceURI()));
            }
        });
    }

    /**
     * All elements with the given local name below n, at any depth, in document order.
     */
    public List<Node> descendants(Node n, String localName) {
        List<Node> result = new ArrayList<Node>();
        collect(n, new IsElement(localName), result);
        return result;
    }

    private void collect(Node n, NodePredicate predicate, List<Node> result) {
        if (n == null)
            return;
        for (Node child = n.getFirstChild(); child != null; child = child.getNextSibling()) {
            // A match is still searched below, so matching elements nested in one another are all
            // collected, in pre-order. Recursion goes as deep as the tree.
            if (predicate.test(child))
                result.add(child);
            collect(child, predicate, result);
        }
    }

    /**
     * Follows a path of local names such as "/PIC/ArchDef/MemTraits/": from a document the first
     * step names its root element, from an element the first step names a child. Gives null when
     * a step is missing.
     */
    public Node walk(Node from, String path) {
        Node n = from;
        // split drops trailing empty steps, and the loop skips leading and doubled ones: "/a//b/"
        // walks "a", then "b".
        for (String step : path.split("/")) {
            if (step.isEmpty())
                continue;
            // Checked inside the loop, so a path with no steps returns from as it is, even when it
            // is null.
            if (n == null)
                return null;
            if (n.getNodeType() == Node.DOCUMENT_NODE) {
                Node root = ((org.w3c.dom.Document) n).getDocumentElement();
                // The root must carry the first step's name; otherwise the walk ends with null.
                n = isElement(root, step) ? root : null;
            } else {
                n = first(n, step);
            }
        }
        return n;
    }
}
