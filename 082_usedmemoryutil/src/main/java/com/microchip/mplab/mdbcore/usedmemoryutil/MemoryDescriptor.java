/*
 * Mutable holder for one memory type's scan values: its Memory, word increment, word size, page
 * size in words, default word value, implemented mask and address range.
 * DataStore.retrieveMemoryInfo fills it, UsedMemoryUtil reads it, and UsedMemoryUtil.setPageSize
 * may change its page size later. Each numeric field starts at its type's MAX_VALUE, and that
 * value remains whenever a field is not set, as with implMask for every type.
 */
package com.microchip.mplab.mdbcore.usedmemoryutil;

import com.microchip.mplab.mdbcore.memory.Memory;

/**
 * This class is used to hold the information for the different memory types
 */
public class MemoryDescriptor {
    long addressEnd = Long.MAX_VALUE;
    int addressInc = Integer.MAX_VALUE;
    long addressStart = Long.MAX_VALUE;
    long defaultValue = Long.MAX_VALUE;
    /**
     * Scanned words and defaults are ANDed with this before they are compared; Long.MAX_VALUE
     * keeps every bit except the sign bit.
     */
    long implMask = Long.MAX_VALUE;
    Memory memory = null;
    /**
     * Counted in words, not addresses: UsedMemoryUtil multiplies it by addressInc to get a page's
     * address span.
     */
    int pageSize = Integer.MAX_VALUE;
    int wordSize = Integer.MAX_VALUE;


    public long getAddressEnd() {
        return addressEnd;
    }

    public int getAddressInc() {
        return addressInc;
    }

    public long getAddressStart() {
        return addressStart;
    }

    public long getDefaultValue() {
        return defaultValue;
    }

    public long getImplMask() {
        return implMask;
    }

    public Memory getMemory() {
        return memory;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getWordSize() {
        return wordSize;
    }

    public void setAddressEnd(long addressEnd) {
        this.addressEnd = addressEnd;
    }

    public void setAddressInc(int addressInc) {
        this.addressInc = addressInc;
    }

    public void setAddressStart(long addressStart) {
        this.addressStart = addressStart;
    }

    public void setDefaultValue(long defaultValue) {
        this.defaultValue = defaultValue;
    }

    public void setImplMask(long implMask) {
        this.implMask = implMask;
    }

    public void setMemory(Memory memory) {
        this.memory = memory;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setWordSize(int wordSize) {
        this.wordSize = wordSize;
    }
}
