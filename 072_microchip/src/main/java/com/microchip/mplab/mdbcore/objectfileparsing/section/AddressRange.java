/*
 * Holds one fixed address span, a start and a length, and tests addresses against it.
 */
package com.microchip.mplab.mdbcore.objectfileparsing.section;

/**
 * A start address and a length.
 */
public class AddressRange {

    private final long start;
    private final long length;

    public AddressRange(long start, long length) {
        this.start = start;
        this.length = length;
    }

    public long getStart() {
        return start;
    }

    public long getLength() {
        return length;
    }

    /**
     * Half-open: start 0x100, length 0x10 holds 0x100 through 0x10F; length 0 holds nothing.
     */
    public boolean contains(long address) {
        return address >= start && address < start + length;
    }
}
