package com.microchip.mplab.mdbcore.objectfileparsing.section;

/**
 * One entry of a location list: the location expression valid for [begin, end).
 */
public class LocationEntry {

    private final long begin;
    private final long end;
    private final byte[] expression;

    public LocationEntry(long begin, long end, byte[] expression) {
        this.begin = begin;
        this.end = end;
        this.expression = expression;
    }

    /** The begin address divided by the code alignment factor (at least 1). */
    public long getBegin(int codeAlignmentFactor) {
        // Integer division truncates: begin 0x103 with factor 2 gives 0x81. A factor of zero or
        // less is taken as 1, so there is no division by zero.
        return begin / Math.max(1, codeAlignmentFactor);
    }

    /** The end address divided by the code alignment factor (at least 1). */
    public long getEnd(int codeAlignmentFactor) {
        return end / Math.max(1, codeAlignmentFactor);
    }

    public byte[] getExpression() {
        return expression;
    }
}
