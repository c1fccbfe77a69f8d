package com.microchip.mplab.mdbcore.objectfileparsing.section;

import java.util.ArrayList;
import java.util.List;

/**
 * The address ranges of one scope (DW_AT_ranges), in the order they were listed.
 */
public class RangeList {

    private final List<RangeEntry> ranges = new ArrayList<>();

    public RangeList() {
    }

    /** A copy with copies of the other list's entries. */
    public RangeList(RangeList other) {
        if (other != null) {
            for (RangeEntry r : other.ranges) {
                RangeEntry c = new RangeEntry(r.getBegin(), r.getEnd());
                c.setFirstLineNumber(r.getFirstLineNumber());
                c.setLastLineNumber(r.getLastLineNumber());
                ranges.add(c);
            }
        }
    }

    public List<RangeEntry> getRanges() {
        return ranges;
    }

    public void add(RangeEntry entry) {
        ranges.add(entry);
    }

    /** The first range holding the address, or null. */
    public RangeEntry FindEncapsulatingRange(long address) {
        for (RangeEntry r : ranges) {
            if (r.contains(address)) {
                return r;
            }
        }
        return null;
    }

    /** True when one range covers all of [begin, end]. */
    public boolean HasLessRestrictiveScope(long begin, long end) {
        // Unlike contains, end is checked inclusively here: [0x100, 0x200] fits in the range
        // [0x100, 0x200).
        for (RangeEntry r : ranges) {
            if (begin >= r.getBegin() && end <= r.getEnd()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Ranges read relative to a unit's base address are moved by that base; ranges already above
     * it are taken as absolute and left alone.
     */
    public void adjustRangesForEntryPC(long base) {
        // A base of 0 would change nothing, so the loop is skipped.
        if (base == 0) {
            return;
        }
        for (RangeEntry r : ranges) {
            // With base 0x1000, [0x10, 0x20) becomes [0x1010, 0x1020), while [0x1010, 0x1020) is
            // taken as already absolute and kept.
            if (r.getBegin() < base) {
                r.updateBeginAddress(r.getBegin() + base);
                r.updateEndAddress(r.getEnd() + base);
            }
        }
    }
}
