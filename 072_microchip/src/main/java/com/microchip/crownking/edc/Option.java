package com.microchip.crownking.edc;

import com.microchip.crownking.Pair;

import org.w3c.dom.Node;

public class Option extends edcDendron {

    public Option(Node node) {
        this.node = node;
    }

    public String getName() {
        return get(node, "cname");
    }

    public String getDesc() {
        return get(node, "desc");
    }

    /**
     * Each getter re-parses "when"; the mask is the first element and the value the second.
     */
    public Long getMask() {
        Pair<Long, Long> pair = parseWhen(get(node, "when"));
        return pair.first;
    }

    public Long getValue() {
        Pair<Long, Long> pair = parseWhen(get(node, "when"));
        return pair.second;
    }

    /**
     * A range option stands for every field value from minvalue to maxvalue.
     */
    public boolean isRange() {
        return has(node, "minvalue") && has(node, "maxvalue");
    }

    public Long getMinValue() {
        return getAsLong(node, "minvalue");
    }

    public Long getMaxValue() {
        return getAsLong(node, "maxvalue");
    }

    /**
     * The range an option setting has the device checksum cover, and the algorithm it uses: the
     * option's Checksum child.
     */
    public class Checksum {
        private final Node checksum;

        Checksum(Node checksum) {
            this.checksum = checksum;
        }

        public Long getBeginAddr() {
            return getAsLong(checksum, "beginaddr");
        }

        public Long getEndAddr() {
            return getAsLong(checksum, "endaddr");
        }

        public Long getChecksumAlgo() {
            return getAsLong(checksum, "checksumalgo");
        }
    }

    /**
     * Null when the option carries no checksum data.
     */
    public Checksum getChecksum() {
        Node checksum = first(node, "Checksum");
        return checksum == null ? null : new Checksum(checksum);
    }

    public Boolean isHiddenFromIDE() {
        return getAsBooleanElse(node, "isidehidden", false);
    }

    public String getPattern() {
        Pair<Long, Long> pair = parseWhen(get(node, "when"));
        return mv2str(pair.first, pair.second);
    }
}
