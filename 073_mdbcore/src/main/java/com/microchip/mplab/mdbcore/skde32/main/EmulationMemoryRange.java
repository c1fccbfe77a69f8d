/*
 * Pairs a start address with a byte count and a zero-filled buffer of that length, allocated once
 * at construction.
 */
package com.microchip.mplab.mdbcore.skde32.main;

public class EmulationMemoryRange {

    public long getAddress() {
        return address;
    }

    public byte[] getDataBuffer() {
        return dataBuffer;
    }

    public int getSize() {
        return size;
    }

    int size;
    long address;
    byte[] dataBuffer;

    public EmulationMemoryRange(long address, int size) {
        this.size = size;
        this.address = address;
        // A negative size throws NegativeArraySizeException here.
        this.dataBuffer = new byte[size];
    }
}
