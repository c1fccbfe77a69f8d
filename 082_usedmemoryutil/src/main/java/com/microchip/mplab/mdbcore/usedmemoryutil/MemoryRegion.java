/*
 * One address range of a memory type that holds non-default data. The start is inclusive and the
 * end exclusive, as the scans in UsedMemoryUtil produce them. The default constructor leaves both
 * addresses at Long.MAX_VALUE, no class, and aligned set to true.
 */
package com.microchip.mplab.mdbcore.usedmemoryutil;

public class MemoryRegion {
    protected long addressStart;
    protected long addressEnd;
    /**
     * Set false by the scans when the region starts or ends part way through a page, such as the
     * tail after the last whole page or a page clipped to the requested bounds.
     */
    protected boolean aligned;
    protected Class memoryClass;

    public MemoryRegion() {
        this.addressStart = Long.MAX_VALUE;
        this.addressEnd = Long.MAX_VALUE;
        this.aligned = true;
        this.memoryClass = null;
    }

    public MemoryRegion(Class memoryClass, long addressStart, long addressEnd, boolean aligned) {
        this.memoryClass = memoryClass;
        this.addressStart = addressStart;
        this.addressEnd = addressEnd;
        this.aligned = aligned;
    }

    public Class getMemoryClass() {
        return memoryClass;
    }

    public long getAddressStart() {
        return addressStart;
    }

    public long getAddressEnd() {
        return addressEnd;
    }

    public boolean getAligned() {
        return aligned;
    }

    public void setMemoryClass(Class memoryClass) {
        this.memoryClass = memoryClass;
    }

    public void setAddressStart(long addressStart) {
        this.addressStart = addressStart;
    }

    public void setAddressEnd(long addressEnd) {
        this.addressEnd = addressEnd;
    }

    public void setAligned(boolean aligned) {
        this.aligned = aligned;
    }
}
