package com.microchip.crownking.edc;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;

/**
 * A field of a register's default mode, with its starting bit and its options as Option objects.
 */
public class Bitfield extends edcDendron {
    private final Field field;
    private final long place;

    public Bitfield(Node node, long place) {
        this.node = node;
        this.field = new Field(node);
        // The caller supplies the place; it is never read from the node.
        this.place = place;
    }

    public String getName() {
        return field.getName();
    }

    public String getDesc() {
        return field.getDesc();
    }

    public Long getWidth() {
        return field.getWidth();
    }

    public Long getPlace() {
        return place;
    }

    /**
     * The field's mask as written, or all ones of its width; not moved to its place.
     */
    public long getMask() {
        Long mask = field.getMask();
        // A written mask wins. Otherwise the mask is built from the width, with a missing width
        // taken as 0.
        return mask != null ? mask : Bitmask.make(0, getWidth() == null ? 0 : getWidth());
    }

    public Boolean isHidden() {
        return field.isHidden();
    }

    public List<Option> getOptions() {
        // New Option objects are built on every call, so identities differ between calls.
        return toOptions(field.getOptions());
    }

    /**
     * The options without those whose "when" repeats an earlier one's.
     */
    public List<Option> getUniqueOptions() {
        return toOptions(field.getUniqueOptions());
    }

    private static List<Option> toOptions(List<Node> nodes) {
        List<Option> options = new ArrayList<Option>();
        for (Node n : nodes)
            options.add(new Option(n));
        return options;
    }
}
