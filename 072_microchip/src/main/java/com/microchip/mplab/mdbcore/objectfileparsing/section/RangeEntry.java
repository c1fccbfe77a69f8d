package com.microchip.mplab.mdbcore.objectfileparsing.section;

/**
 * One address range [begin, end): begin is inside, end is the first address after it.
 */
public class RangeEntry {

    /**
     * Not final: begin and end can be moved after construction, for example by
     * RangeList.adjustRangesForEntryPC.
     */
    private long begin;
    private long end;
    private Integer firstLineNumber = null;
    private Integer lastLineNumber = null;

    public RangeEntry(long begin, long end) {
        this.begin = begin;
        this.end = end;
    }

    public long getBegin() {
        return begin;
    }

    public long getEnd() {
        return end;
    }

    public void updateBeginAddress(long begin) {
        this.begin = begin;
    }

    public void updateEndAddress(long end) {
        this.end = end;
    }

    /** Lowest source line seen in this range, or null. */
    public Integer getFirstLineNumber() {
        return firstLineNumber;
    }

    public void setFirstLineNumber(Integer line) {
        this.firstLineNumber = line;
    }

    /** Highest source line seen in this range, or null. */
    public Integer getLastLineNumber() {
        return lastLineNumber;
    }

    public void setLastLineNumber(Integer line) {
        this.lastLineNumber = line;
    }

    /**
     * Half-open: [0x100, 0x200) contains 0x1FF but not 0x200. A range with begin == end contains
     * nothing.
     */
    public boolean contains(long address) {
        return address >= begin && address < end;
    }

    @Override
    public String toString() {
        return String.format("[0x%X, 0x%X)", begin, end);
    }
}
