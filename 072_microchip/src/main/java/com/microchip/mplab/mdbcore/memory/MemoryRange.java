/*
 * Models a span of target memory as a start address and a size, where the size becomes address
 * units by multiplying by the word increment and dividing by the word size. Instance methods grow,
 * shrink or test a span against another, and the static methods test two spans for overlap or
 * adjacency. Ordering by address, then size, lets MemoryRangeTable keep sorted lists.
 */
package com.microchip.mplab.mdbcore.memory;

public class MemoryRange implements Comparable<MemoryRange> {

    public MemoryRange() {
    }

    public MemoryRange(int wsize, int winc) {
        this.wsize = wsize;
        this.winc = winc;
    }

    public MemoryRange(int wsize, int winc, long address, long size) {
        this.wsize = wsize;
        this.winc = winc;
        this.address = address;
        this.size = size;
    }

    public MemoryRange(MemoryRange range) {
        this.wsize = range.WordSize();
        this.winc = range.WordIncrement();
        this.address = range.Address();
        this.size = range.Size();
        this.rom = range.IsROM();
        this.liveAccess = range.isLiveAccess();
    }

    public long Address() {
        return address;
    }

    public long Size() {
        return size;
    }

    public int WordSize() {
        return wsize;
    }

    public int WordIncrement() {
        return winc;
    }

    /**
     * Ends are compared in address units, and the result is converted back with this range's own
     * word size and increment. With word size 4 and increment 2, 0x100 size 8 ends at 0x104;
     * joined with 0x104 size 4, which ends at 0x106, it gives 0x100 size 6*4/2 = 12.
     */
    public void Union(MemoryRange r) {
        // range lengths in terms of increments, not size
        long end = Math.max(address + size * winc / wsize,
                r.Address() + r.Size() * r.WordIncrement() / r.WordSize());
        address = Math.min(address, r.Address());
        size = (end - address) * wsize / winc;
    }

    /**
     * Keeps only the overlap, which has meaning only when the spans intersect; the table's
     * Intersection checks that with the static test first.
     */
    public void Intersect(MemoryRange r) {
        long end = Math.min(address + size * winc / wsize,
                r.Address() + r.Size() * r.WordIncrement() / r.WordSize());
        address = Math.max(address, r.Address());
        size = (end - address) * wsize / winc;
    }

    /**
     * True only when r lies strictly inside this range: r starts after this range starts and ends
     * before it ends, so a shared end gives false.
     */
    public boolean IsSubrangeOf(MemoryRange r) {
        return r.Address() > address && r.Address() + r.Size() * r.WordIncrement() / r.WordSize() < address + size * winc / wsize;
    }

    public void Address(long a) {
        address = a;
    }

    public void Size(long s) {
        size = s;
    }

    /**
     * Half-open test from whichever range starts first: spans that only touch do not intersect, a
     * case Contiguous handles instead.
     */
    public static boolean Intersect(MemoryRange r1, MemoryRange r2) {
        if (r1.Address() <= r2.Address()) {
            return r2.Address() < r1.Address() + r1.Size() * r1.WordIncrement() / r1.WordSize();
        } else {
            return r1.Address() < r2.Address() + r2.Size() * r2.WordIncrement() / r2.WordSize();
        }
    }

    /**
     * True when the later-starting span begins exactly at the earlier one's end; with equal
     * starts, r1 is taken as the earlier one.
     */
    public static boolean Contiguous(MemoryRange r1, MemoryRange r2) {
        if (r1.Address() <= r2.Address()) {
            return r2.Address() == r1.Address() + r1.Size() * r1.WordIncrement() / r1.WordSize();
        } else {
            return r1.Address() == r2.Address() + r2.Size() * r2.WordIncrement() / r2.WordSize();
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null || obj.getClass() != this.getClass()) {
            return false;
        }
        MemoryRange mr = (MemoryRange) obj;
        // Compares word size, increment, address and size only, so ranges that differ only in
        // their ROM or live-access flags are equal for the table's duplicate check.
        return (mr.wsize == wsize && mr.winc == winc && mr.address == address && mr.size == size);
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 79 * hash + (int) (this.address ^ (this.address >>> 32));
        hash = 79 * hash + (int) (this.size ^ (this.size >>> 32));
        hash = 79 * hash + this.wsize;
        hash = 79 * hash + this.winc;
        return hash;
    }

    @Override
    public int compareTo(MemoryRange o) {
        // Word size and increment play no part in the order.
        if (address == o.Address()) {
            return Long.compare(size, o.Size());
        }
        return Long.compare(address, o.Address());
    }

    /**
     * Marks the range as holding read-only (ROM) data.
     */
    public void SetROM(boolean rom) {
        this.rom = rom;
    }

    public boolean IsROM() {
        return rom;
    }

    /**
     * Marks the range as one that may be read or written while the target runs.
     */
    public void setLiveAccess(boolean liveAccess) {
        this.liveAccess = liveAccess;
    }

    public boolean isLiveAccess() {
        return liveAccess;
    }

    /**
     * Whether r lies wholly inside this range (shared ends allowed).
     */
    public boolean isSupersetOf(MemoryRange r) {
        return r.Address() >= address
                && r.Address() + r.Size() * r.WordIncrement() / r.WordSize() <= address + size * winc / wsize;
    }

    private boolean liveAccess = false;
    private long address = 0;
    private long size = 0;
    /**
     * Defaults of one make the size count address units directly.
     */
    private int wsize = 1;
    private int winc = 1;
    private boolean rom = false;
}
