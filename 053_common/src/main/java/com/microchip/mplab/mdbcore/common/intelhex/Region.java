package com.microchip.mplab.mdbcore.common.intelhex;

/**
 * Data region, contiguous memory range. Address range which was filled with data written into the Intel HEX.
 * Both start and end addresses are inclusive, i.e. the last byte of the region lies at address addressEnd.
 */
public class Region implements Comparable<Region>{
    private long addressStart;
    private long addressEnd;

    /**
     * End is inclusive: start 0x100, length 16 gives end 0x10F; length 0 gives end start-1 and
     * getLength 0.
     */
    public Region(long cAddressStart, long length) {
        this.addressStart = cAddressStart;
        this.addressEnd = cAddressStart + length - 1;
    }


    public long getLength() {
        return addressEnd - addressStart + 1;
    }

    @SuppressWarnings("unused")
    public long getAddressEnd() {
        return addressEnd;
    }

    @SuppressWarnings("unused")
    public void setAddressEnd(long addressEnd) {
        this.addressEnd = addressEnd;
    }

    @SuppressWarnings("unused")
    public long getAddressStart() {
        return addressStart;
    }

    @SuppressWarnings("unused")
    public void setAddressStart(long addressStart) {
        this.addressStart = addressStart;
    }

    /**
     * Grows the region by value bytes from its current end; start is unchanged.
     */
    void incLength(long value) {
        addressEnd += value;
    }

    @Override
    public String toString() {
        return String.format("0x%08x:0x%08x (%dB 0x%08X)", addressStart, addressEnd, getLength(), getLength());
    }

    /**
     * Orders by start address, then by end, so regions with equal starts sort shortest first.
     */
    @Override
    public int compareTo(Region o) {
        if (addressStart == o.addressStart)
            return Long.compare(addressEnd, o.addressEnd);
        else
            return Long.compare(addressStart, o.addressStart);

    }
}
