/*
 * Keeps a set of memory spans in a linked list, each sized in the table's word size and increment.
 * Add appends without sorting and clears the canonical flag. GetCanonicalMemoryRanges, Union and
 * Intersection rebuild the list through MergeTables into sorted order, join spans that overlap or
 * touch, and set the flag again. Add, Remove and Intersects share one scratch range, so they are
 * synchronized.
 */
package com.microchip.mplab.mdbcore.memory;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

public class MemoryRangeTable {

    public MemoryRangeTable() {
        _temp = new MemoryRange(wsize, winc);
    }

    public MemoryRangeTable(int wordsize, int wordinc) {
        this.wsize = wordsize;
        this.winc = wordinc;
        _temp = new MemoryRange(wsize, winc);
    }

    public boolean IsEmpty() {
        return ranges.isEmpty();
    }

    public synchronized boolean Add(long address, long size) {
        boolean ret = false;

        _temp.Address(address);
        _temp.Size(size);
        // Only an exact duplicate, with the same address, size, word size and increment, is
        // skipped; overlapping spans are kept as given until they are merged.
        if (!ranges.contains(_temp)) {
            ret = ranges.add(new MemoryRange(wsize, winc, address, size));
            if (ret) {
                canonical = false;
            }
        }
        return ret;
    }

    /**
     * Adds the span of r; its size is counted in this table's words.
     */
    public boolean Add(MemoryRange r) {
        return Add(r.Address(), r.Size());
    }

    public synchronized boolean Remove(long address, long size) {
        MemoryRange mr = _temp;
        mr.Address(address);
        mr.Size(size);

        boolean removed = ranges.remove(mr);
        if (!removed) {
            ListIterator<MemoryRange> i = ranges.listIterator();
            while (i.hasNext()) {
                MemoryRange mi = i.next();
                if (MemoryRange.Intersect(mi, mr)) {
                    if (mi.IsSubrangeOf(mr)) {
                        // cut out the middle, keeping the head here
                        long s1 = (address - mi.Address()) * mi.WordSize() / mi.WordIncrement();
                        // Example with word size and increment 1: removing 0x110 size 0x10 from
                        // 0x100 size 0x40 leaves a head of 0x100 size 0x10 and a tail of 0x120
                        // size 0x20.
                        long s2 = mi.Size() - s1 - size;
                        long a2 = address + size * mi.WordIncrement() / mi.WordSize();
                        // The tail added next goes in before the cursor, so the loop's next call
                        // does not test it again.
                        mi.Size(s1);
                        // create and add the tail
                        i.add(new MemoryRange(mi.WordSize(), mi.WordIncrement(), a2, s2));
                    } else if (mr.IsSubrangeOf(mi)) {
                        // contained, remove from this table
                        i.remove();
                    } else {
                        // trim the overlapping part
                        if (address > mi.Address()) {
                            long s1 = (address - mi.Address()) * mi.WordSize() / mi.WordIncrement();
                            mi.Size(s1);
                        } else {
                            // The removal starts at or before this span, so the start moves to the
                            // removal's end. Removing 0x0F0 size 0x20 from 0x100 size 0x40 gives
                            // 0x110 size 0x30.
                            long a2 = address + size * mi.WordIncrement() / mi.WordSize();
                            long s2 = (mi.Address() - a2) * mi.WordSize() / mi.WordIncrement() + mi.Size();
                            mi.Address(a2);
                            mi.Size(s2);
                        }
                    }
                    removed = true;
                }
            }
        }
        return removed;
    }

    public synchronized void Union(Collection<MemoryRange> ranges) {
        // MergeTables stores only copies, so the resulting list shares no range objects with the
        // argument.
        LinkedList<MemoryRange> temp = new LinkedList<MemoryRange>();
        MergeTables(this.ranges, temp);
        MergeTables(ranges, temp);
        this.ranges = temp;
        canonical = true;
    }

    public synchronized void Intersection(Collection<MemoryRange> ranges) {
        LinkedList<MemoryRange> src1 = new LinkedList<MemoryRange>();
        MergeTables(this.ranges, src1);

        LinkedList<MemoryRange> src2 = new LinkedList<MemoryRange>();
        MergeTables(ranges, src2);

        // Both sides were already copied into canonical lists, so clearing here loses no input.
        // Each overlapping pair yields one piece with s1's units and flags. The pieces come out
        // sorted and apart, so the result stays canonical.
        this.ranges.clear();
        for (MemoryRange s1 : src1) {
            for (MemoryRange s2 : src2) {
                if (MemoryRange.Intersect(s1, s2)) {
                    MemoryRange mr = new MemoryRange(s1);
                    mr.Intersect(s2);
                    this.ranges.addLast(mr);
                }
            }
        }
        canonical = true;
    }

    public synchronized void Clear() {
        ranges.clear();
        canonical = true;
    }

    /**
     * Not synchronized, and the end test is inclusive: with units of one, a span of 0x100 size
     * 0x10 also reports 0x110.
     */
    public boolean Contains(long address) {
        for (MemoryRange r : ranges) {
            if (address >= r.Address() && address <= r.Address() + r.Size() * r.WordIncrement() / r.WordSize()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Synchronized, as it writes the shared scratch range.
     */
    public synchronized boolean Intersects(long address, long size) {
        _temp.Address(address);
        _temp.Size(size);

        for (MemoryRange r : ranges) {
            if (MemoryRange.Intersect(r, _temp)) {
                return true;
            }
        }
        return false;
    }

    public synchronized Collection<MemoryRange> GetMemoryRanges() {
        // The list is new but holds the table's own range objects, so changing them changes the
        // table.
        return new LinkedList<MemoryRange>(ranges);
    }

    public synchronized Collection<MemoryRange> GetCanonicalMemoryRanges() {
        LinkedList<MemoryRange> temp = new LinkedList<MemoryRange>();
        // A single span is already canonical, so only a longer, unmerged list is rebuilt; the
        // table then keeps the merged result.
        if (!canonical && ranges.size() > 1) {
            // this will make the table canonical
            MergeTables(ranges, temp);
            ranges.clear();
            ranges.addAll(temp);
            canonical = true;
        } else {
            temp.addAll(ranges);
        }
        return temp;
    }

    /**
     * Inserts a copy of each source span into dest, which stays sorted by start, then size, with
     * no two spans overlapping or touching. A span joins the neighbour before or after its place,
     * and that neighbour then takes in any following spans it now reaches. Example: with dest
     * 0x100 size 0x10 and 0x120 size 0x10, adding 0x110 size 0x10 first gives 0x100 size 0x20, and
     * then 0x100 size 0x30.
     */
    private void MergeTables(Collection<MemoryRange> src, LinkedList<MemoryRange> dest) {
        for (MemoryRange next : src) {
            if (dest.isEmpty()) {
                dest.add(new MemoryRange(next));
            } else {
                boolean added = false;
                // find the first range that is not smaller
                ListIterator<MemoryRange> i = lower_bound(dest, next);

                // see if we coalesce with the previous one
                if (i.hasPrevious()) {
                    MemoryRange mr = i.previous();
                    if (MemoryRange.Intersect(mr, next) || MemoryRange.Contiguous(mr, next)) {
                        mr.Union(next);
                        added = true;
                    }
                    i.next();
                }

                // see if we coalesce with the next guy
                if (!added && i.hasNext()) {
                    MemoryRange mr = i.next();
                    if (MemoryRange.Intersect(mr, next) || MemoryRange.Contiguous(mr, next)) {
                        mr.Union(next);
                        added = true;
                    } else {
                        i.previous();
                    }
                }

                // coalesce the ranges that follow, or add the range if it didn't fit
                if (added) {
                    while (i.hasNext()) {
                        // The cursor sits just after the grown span: step back to read it, forward
                        // again, then read its follower, which remove() deletes once it is
                        // absorbed.
                        MemoryRange m1 = i.previous();
                        i.next();
                        MemoryRange m2 = i.next();
                        // see if they can be coalesced
                        if (MemoryRange.Intersect(m1, m2) || MemoryRange.Contiguous(m1, m2)) {
                            m1.Union(m2);
                            i.remove();
                        } else {
                            break;
                        }
                    }
                } else {
                    i.add(new MemoryRange(next));
                }
            }
        }
    }

    /**
     * A linear scan that returns an iterator placed just before the first element not less than i
     * by compareTo, or at the end if there is none.
     */
    private <T> ListIterator<T> lower_bound(List<T> l, T i) {
        ListIterator<T> it = l.listIterator();
        while (it.hasNext()) {
            T e = it.next();
            if (((Comparable<T>) e).compareTo(i) >= 0) {
                it.previous();
                break;
            }
        }
        return it;
    }

    private int wsize = 1;
    private int winc = 1;
    private LinkedList<MemoryRange> ranges = new LinkedList<MemoryRange>();
    /**
     * True when the list is sorted and coalesced; Add clears it.
     */
    private boolean canonical = true;
    /**
     * Scratch range in the table's units, reused for lookups by Add, Remove and Intersects.
     */
    private MemoryRange _temp;
}
