package com.microchip.crownking.edc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Node;

/**
 * A register definition (SFRDef, DCRDef, NMMRDef): its name, its modes (each a list of fields)
 * and its aliases.
 */
public class Register extends edcDendron {

    public Register(Node node) {
        this.node = node;
    }

    public String getName() {
        return get(node, "cname");
    }

    public String getDesc() {
        return get(node, "desc");
    }

    public Long getAddr() {
        return getAsLong(node, "addr");
    }

    public Long getWidth() {
        return getAsLong(node, "nzwidth");
    }

    /**
     * Bytes the register takes: its nzwidth rounded up to whole bytes; a joined register without
     * its own width takes the bytes of the registers inside it.
     */
    public long getSize() {
        Long width = getWidth();
        // For example, nzwidth 12 gives (12 + 7) / 8 = 2 bytes, 16 gives 2 and 17 gives 3.
        if (width != null)
            return (width + 7) / 8;
        long size = 0;
        // Recurses through nested entities. A register with neither a width nor entities inside it
        // takes 0 bytes.
        for (Node sub : children(node, new IsEntity()))
            size += new Register(sub).getSize();
        return size;
    }

    public boolean isHidden() {
        return getAsBooleanElse(node, "ishidden", false);
    }

    public Long getImpl() {
        return getAsLong(node, "impl");
    }

    /**
     * Every mode of the register, from its mode list, in document order.
     */
    public List<Node> getModes() {
        List<Node> modes = new ArrayList<Node>();
        for (Node list = node.getFirstChild(); list != null; list = list.getNextSibling()) {
            // Matching is by suffix, so every child ending in "ModeList" counts, and the modes of
            // all such lists are joined in order.
            if (list.getNodeType() == Node.ELEMENT_NODE && list.getLocalName().endsWith("ModeList")) {
                for (Node mode = list.getFirstChild(); mode != null; mode = mode.getNextSibling()) {
                    if (mode.getNodeType() == Node.ELEMENT_NODE && mode.getLocalName().endsWith("Mode"))
                        modes.add(mode);
                }
            }
        }
        return modes;
    }

    /**
     * The default mode: the first whose id starts with "DS", else the first one; null when the
     * register has no mode.
     */
    public Node getMode() {
        List<Node> modes = getModes();
        for (Node mode : modes) {
            // A mode without an id reads as "" and never matches here.
            if (getElse(mode, "id", "").startsWith("DS"))
                return mode;
        }
        return modes.isEmpty() ? null : modes.get(0);
    }

    /**
     * Starting bit of each field of the default mode, onto the field's node.
     */
    public Map<Long, Node> getPlaceOntoField() {
        Node mode = getMode();
        // A new empty map, so a caller's additions do not reach the register.
        if (mode == null)
            return new java.util.TreeMap<Long, Node>();
        return new Mode(mode).getPlaceOntoField();
    }

    /**
     * The fields of the default mode, in bit order.
     */
    public List<Bitfield> getBitfields() {
        List<Bitfield> bitfields = new ArrayList<Bitfield>();
        for (Map.Entry<Long, Node> entry : getPlaceOntoField().entrySet())
            bitfields.add(new Bitfield(entry.getValue(), entry.getKey()));
        return bitfields;
    }

    /**
     * The peripherals the register belongs to: the tokens of its ltx:baseofperipheral attribute.
     */
    public List<String> getPeripheralIDs() {
        // The attribute is found by namespace URI, not by prefix. getAttributeNS gives "" when the
        // attribute is absent, which yields an empty list. The cast requires the node to be an
        // Element.
        String ids = ((org.w3c.dom.Element) node).getAttributeNS("http://crownking/ltx", "baseofperipheral").trim();
        if (ids.isEmpty())
            return new ArrayList<String>();
        // Trimming first keeps a leading blank from producing an empty token. The list is a
        // mutable copy.
        return new ArrayList<String>(Arrays.asList(ids.split("\\s+")));
    }

    public Boolean isHiddenFromIDE() {
        // Never null here, since absence defaults to false.
        return getAsBooleanElse(node, "isidehidden", false);
    }

    public List<Node> getAliases() {
        List<Node> aliases = new ArrayList<Node>();
        // Aliases from every AliasList are joined in document order. Any element ending in "Alias"
        // counts.
        for (Node list : children(node, "AliasList"))
            aliases.addAll(children(list, new IsElementSuffix("Alias")));
        return aliases;
    }

    /**
     * Names of the register's portals, from its whitespace-separated "portals" attribute.
     */
    public List<String> getPortalNames() {
        String portals = getElse(node, "portals", "").trim();
        if (portals.isEmpty())
            return new ArrayList<String>();
        return new ArrayList<String>(Arrays.asList(portals.split("\\s+")));
    }

    public boolean hasPortals() {
        return !getPortalNames().isEmpty();
    }

    public Long getVisibilityAddr() {
        return getAsLong(node, "visibilityaddr");
    }

    public Long getVisibilityMask() {
        return getAsLong(node, "visibilitymask");
    }

    public Long getVisibilityValue() {
        return getAsLong(node, "visibilityvalue");
    }

    private static class IsElementSuffix implements NodePredicate {
        private final String suffix;

        IsElementSuffix(String suffix) {
            this.suffix = suffix;
        }

        @Override
        public boolean test(Node n) {
            return n.getNodeType() == Node.ELEMENT_NODE && n.getLocalName().endsWith(suffix);
        }
    }
}
