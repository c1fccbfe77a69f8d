package com.microchip.mplab.libs.atmelice.implementations;

/**
 * A block of addresses given by its first address and its length in bytes.
 */
public class Range {

    private final int start;
    private final int length;

    public Range(int start, int length) {
        this.start = start;
        this.length = length;
    }

    public int getStart() {
        return start;
    }

    public int getLength() {
        return length;
    }

    @Override
    public String toString() {
        // Start in hex, length in decimal: new Range(0x2000, 64) prints "Range (0x2000, 64)". A
        // negative start prints as eight hex digits.
        return "Range (0x" + Integer.toHexString(start) + ", " + length + ")";
    }
}
