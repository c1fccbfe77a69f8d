/*
 * Describes one traced variable: its address, name, memory model class, byte count, and a byte
 * buffer of that size. It also holds the last value and an optional Memory to read it from. Every
 * field can be replaced through plain setters.
 */
package com.microchip.mplab.mdbcore.common.streamingdata;

import com.microchip.mplab.mdbcore.memory.Memory;
import com.microchip.mplab.mdbcore.memory.MemoryModel;

public class RegisterTraceMemObject {

    private long address;
    private String name;
    private Class<? extends MemoryModel> memory;
    private Memory readMemory = null;
    private byte[] data = null;
    private int byteCount;
    /**
     * Stays 0 until setValue is called.
     */
    private long value;

    public RegisterTraceMemObject(long address, String name, Class<? extends MemoryModel> memory, int byteCount) {
        this.address = address;
        this.name = name;
        this.memory = memory;
        this.byteCount = byteCount;
        // The buffer is sized only here. setByteCount later changes the count but not the length
        // of data, so the two can differ.
        this.data = new byte[byteCount];
    }

    public Class<? extends MemoryModel> getMemory() {
        return this.memory;
    }
    public byte[] getData() {
        return this.data;
    }
    public String getName() {
        return this.name;
    }
    public long getAddress() {
        return this.address;
    }
    public long getValue() {return this.value;}

    public void setValue(long value) {this.value = value;}
    public void setAddress(long address) {
        this.address = address;
    }
    public void setName(String name) {
        this.name = name;
    }
    public void setMemory(Class<? extends MemoryModel> memory) {
        this.memory = memory;
    }
    public void setByteCount(int byteCount) {this.byteCount = byteCount;}

    public int getByteCount() {return this.byteCount;}
    public Memory getReadMemory() { return(this.readMemory); }
    public void setReadMemory(Memory readMemory) { this.readMemory = readMemory; }
}
