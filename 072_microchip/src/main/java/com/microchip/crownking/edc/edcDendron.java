package com.microchip.crownking.edc;

import com.microchip.crownking.Dendron;
import com.microchip.crownking.Pair;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reader of the device description documents, whose elements and attributes are in the
 * "http://crownking/edc" namespace with the prefix "edc".
 */
public class edcDendron extends Dendron {
    public static final String URI = "http://crownking/edc";
    public static final String NS = "edc";

    public edcDendron() {
        super(URI, NS);
    }

    public edcDendron(Node node) {
        super(URI, NS);
        this.node = node;
    }

    /**
     * True for an edc element with the given local name.
     */
    public boolean is(Node n, String localName) {
        return isElement(n, localName);
    }

    /**
     * True when this dendron's own node is an edc element with the given local name.
     */
    public boolean is(String localName) {
        return is(node, localName);
    }

    /**
     * Sets an edc attribute.
     */
    public void put(Node n, String localName, String value) {
        ((Element) n).setAttributeNS(URI, NS + ":" + localName, value);
    }

    /**
     * A new edc element in the document of this dendron's node.
     */
    public Node make(String localName) {
        // node must be set; it may be the document itself or any node in it.
        Document doc = node.getNodeType() == Node.DOCUMENT_NODE ? (Document) node : node.getOwnerDocument();
        return doc.createElementNS(URI, NS + ":" + localName);
    }

    /**
     * The next sibling after n that the predicate accepts, or null.
     */
    public Node next(Node n, NodePredicate predicate) {
        // n must not be null, unlike in Dendron's next by name.
        for (Node sibling = n.getNextSibling(); sibling != null; sibling = sibling.getNextSibling()) {
            if (predicate.test(sibling))
                return sibling;
        }
        return null;
    }

    /**
     * Has no node; the static checks below use it only for the namespace test and for reading
     * attributes of nodes they are given.
     */
    private static final edcDendron plain = new edcDendron();

    private static boolean isEdc(Node n, String localName) {
        return plain.isElement(n, localName);
    }

    // --- the things of a register mode: fields, and gaps between them

    public static boolean isField(Node n) {
        return isEdc(n, "SFRFieldDef") || isEdc(n, "DCRFieldDef");
    }

    /**
     * An AdjustPoint in a mode skips bits that no field names.
     */
    public static boolean isGap(Node n) {
        return isEdc(n, "AdjustPoint");
    }

    public static boolean isThing(Node n) {
        return isField(n) || isGap(n);
    }

    /**
     * Width in bits: a field's nzwidth, a gap's offset.
     */
    public static Long getThingWidth(Node n) {
        if (isGap(n))
            return plain.getAsLongElse(n, "offset", 0L);
        return plain.getAsLongElse(n, "nzwidth", 0L);
    }

    public static class IsField implements NodePredicate {
        @Override
        public boolean test(Node n) {
            return isField(n);
        }
    }

    public static class IsThing implements NodePredicate {
        @Override
        public boolean test(Node n) {
            return isThing(n);
        }
    }

    // --- the entities of a memory sector or a complex register: registers, and gaps

    public static boolean isSimpleReg(Node n) {
        return isEdc(n, "SFRDef") || isEdc(n, "DCRDef") || isEdc(n, "NMMRDef");
    }

    /**
     * A joined register is made of the SFRDefs inside it, one after the other.
     */
    public static boolean isJoinedReg(Node n) {
        return isEdc(n, "JoinedSFRDef");
    }

    /**
     * A selector holds one register among alternatives at one place.
     */
    public static boolean isRegSelector(Node n) {
        return isEdc(n, "SelectSFR");
    }

    public static boolean isMuxedReg(Node n) {
        return isEdc(n, "MuxedSFRDef");
    }

    public static boolean isComplexReg(Node n) {
        return isJoinedReg(n) || isMuxedReg(n);
    }

    public static boolean isReg(Node n) {
        return isSimpleReg(n) || isComplexReg(n);
    }

    public static boolean isEntity(Node n) {
        return isReg(n) || isRegSelector(n) || isGap(n);
    }

    public static class IsEntity implements NodePredicate {
        @Override
        public boolean test(Node n) {
            return isEntity(n);
        }
    }

    // --- memory regions

    /**
     * Every memory region is an edc element whose local name ends in "Sector" and which has a
     * beginaddr.
     */
    public static boolean isRegion(Node n) {
        // The namespace is tested before the name, so getLocalName is not null when endsWith is
        // called.
        return n != null && n.getNodeType() == Node.ELEMENT_NODE && URI.equals(n.getNamespaceURI())
                && n.getLocalName().endsWith("Sector") && plain.has(n, "beginaddr");
    }

    public static boolean isDCRSector(Node n) {
        return isEdc(n, "ConfigFuseSector") || isEdc(n, "ConfigWORMSector") || isEdc(n, "BootConfigSector");
    }

    public static class IsRegion implements NodePredicate {
        @Override
        public boolean test(Node n) {
            return isRegion(n);
        }
    }

    // --- sizes of entities: bit widths turned into address units

    /**
     * The address units an entity takes: a gap's offset as written, a register's nzwidth in
     * locations of locSize bytes, each addrInc addresses apart.
     */
    public long getEntityOffset(Node n, long locSize, long addrInc) {
        if (isGap(n))
            return getAsLongElse(n, "offset", 0L);
        if (isRegSelector(n)) {
            // A selector takes up the room of its first alternative; an empty selector takes none.
            Node chosen = first(n, new IsEntity());
            return chosen == null ? 0 : getEntityOffset(chosen, locSize, addrInc);
        }
        if (isJoinedReg(n) || isMuxedReg(n)) {
            long sum = 0;
            // Joined parts follow one another, so their sizes add up; muxed parts share one place,
            // so the largest counts. Two 8-bit registers with locSize 1 and addrInc 1 give 2
            // joined and 1 muxed.
            for (Node sub : children(n, new IsEntity()))
                sum = isMuxedReg(n) ? Math.max(sum, getEntityOffset(sub, locSize, addrInc))
                        : sum + getEntityOffset(sub, locSize, addrInc);
            return sum;
        }
        return getEntitySize(n, locSize, addrInc);
    }

    public long getEntitySize(Node n, long locSize, long addrInc) {
        if (isGap(n))
            return 0;
        // Without an nzwidth a register fills exactly one location.
        long bits = getAsLongElse(n, "nzwidth", 8 * locSize);
        // Rounds up to whole locations: 12 bits with locSize 1 need (12+7)/8 = 2 locations, which
        // is 4 addresses when addrInc is 2.
        long locations = (bits + 8 * locSize - 1) / (8 * locSize);
        return locations * addrInc;
    }

    // --- "when" patterns of field options

    private static final Pattern WHEN = Pattern.compile(
            "\\s*\\(?\\s*field\\s*&\\s*(\\w+)\\s*\\)?\\s*==\\s*(\\w+)\\s*");

    /**
     * Reads a "when" condition, "(field &amp; MASK) == VALUE", as the pair mask, value.
     */
    public static Pair<Long, Long> parseWhen(String when) {
        if (when == null)
            return new Pair<Long, Long>(0L, 0L);
        Matcher m = WHEN.matcher(when);
        if (!m.matches())
            return new Pair<Long, Long>(0L, 0L);
        // \w+ also admits text such as "ff", which is neither decimal nor 0x hex and makes
        // str2long throw.
        return new Pair<Long, Long>(str2long(m.group(1)), str2long(m.group(2)));
    }

    /**
     * A mask and value as a bit pattern from the highest mask bit down: '0' or '1' where the mask
     * has the bit, 'x' elsewhere below it.
     */
    public static String mv2str(long mask, long value) {
        if (mask == 0)
            return "x";
        // The highest set bit of the mask; mask 0x0C with value 0x04 gives "01xx".
        int top = 63 - Long.numberOfLeadingZeros(mask);
        StringBuilder sb = new StringBuilder();
        for (int bit = top; bit >= 0; --bit) {
            long b = 1L << bit;
            if ((mask & b) == 0)
                sb.append('x');
            else
                sb.append((value & b) != 0 ? '1' : '0');
        }
        return sb.toString();
    }

    /**
     * Marks as unimplemented ('-') the characters of a per-bit string, such as access or reset
     * values, whose bits are clear in impl. The string's last character is bit 0. A null string
     * stays null.
     */
    public static String excludify(String perBit, long impl) {
        if (perBit == null)
            return null;
        char[] chars = perBit.toCharArray();
        for (int i = 0; i < chars.length; ++i) {
            // Counts from the right: "RW" with impl 0x1 gives "-W". Characters for bit 64 and up
            // are left as they are, since a shift by 64 or more would wrap.
            int bit = chars.length - 1 - i;
            if (bit < 64 && (impl & (1L << bit)) == 0)
                chars[i] = '-';
        }
        return new String(chars);
    }
}
