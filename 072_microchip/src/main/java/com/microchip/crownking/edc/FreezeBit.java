/*
 * Holds one freeze bit as an address, a single-bit mask and the value to write under that mask,
 * either read from a bit node under an addressed parent or given directly.
 */
package com.microchip.crownking.edc;

import org.w3c.dom.Node;

public class FreezeBit extends edcDendron {

    private long addr;
    private long mask;
    private long value;

    /**
     * The address comes from the parent node. A pos of 3 gives mask 0x8, and the value equals the
     * mask only when freezeval is exactly 1, otherwise 0.
     */
    public FreezeBit(Node node) {
        this.node = node;
        addr = getAsLong(node.getParentNode(), "addr");
        mask = 1L << getAsLong("pos").longValue();
        value = 0; // if freezeval == 0
        if (getAsLong("freezeval") == 1)
            value = mask;
    }

    public FreezeBit(long addr, long mask, long value) {
        this.addr = addr;
        this.mask = mask;
        this.value = value;
    }

    public long getAddr() {
        return addr;
    }

    public long getMask() {
        return mask;
    }

    public long getValue() {
        return value;
    }
}
