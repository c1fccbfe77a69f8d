/*
 * Keeps an ordered list of address ranges, whose first pair is the target range and second is its
 * mirror, with further ranges appendable, and prints them as half-open hex intervals.
 */
package com.microchip.crownking.edc;

import com.microchip.crownking.Pair;

import java.util.ArrayList;
import java.util.List;

public class Mirror {
    private List<Pair<Long, Long> > ranges = new ArrayList<Pair<Long, Long>>();

    public Mirror(long target_beginaddr, long target_endaddr,
        long mirror_beginaddr, long mirror_endaddr)
    {
        ranges.add(new Pair<Long, Long>(target_beginaddr, target_endaddr));
        ranges.add(new Pair<Long, Long>(mirror_beginaddr, mirror_endaddr));
    }

    /**
     * The constructor always adds two ranges, so null comes back only if a caller has emptied the
     * list returned by getRanges.
     */
    public Pair<Long, Long> getFirstRange() {
        if (ranges.size() < 1)
            return null;
        return new Pair<Long, Long>(ranges.get(0));
    }
    
    public void addRange(long beginaddr, long endaddr) {
        ranges.add(new Pair<Long, Long>(beginaddr, endaddr));      
    }
    
    /**
     * Returns the live list, so any change a caller makes to it changes this mirror.
     */
    public List<Pair<Long, Long> > getRanges() {
        return ranges;
    }
    
    /**
     * For ranges (0x10, 0x20) and (0x100, 0x110) this prints "[0x10, 0x20), [0x100, 0x110)".
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        boolean isFirst = true;
        for (Pair<Long, Long> range : ranges) {
            if (!isFirst)
                sb.append(", ");
            sb.append(String.format("[0x%x, 0x%x)", range.first, range.second));
            isFirst = false;
        }
        return sb.toString();
    }
}
