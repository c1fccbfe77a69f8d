/*
 * Holds one pending memory write as a byte buffer, a memory type and a start address. It offers
 * two copy methods and a field-by-field equality check.
 */
package com.microchip.mplab.mdbcore.RealICETool;

import java.util.Arrays;

public class MemoryWriteInfo implements Cloneable {

    public MemoryWriteInfo() {
    }

    /**
     * The caller's array is stored as is, not copied, so later changes by the caller show up here.
     */
    public MemoryWriteInfo(byte[] Buf, RIDataInterface.MemTypes MemType, long StartAddr) {
        DataBuf = Buf;
        Type = MemType;
        StartAddress = StartAddr;
    }

    public MemoryWriteInfo(int BufSize, RIDataInterface.MemTypes MemType, long StartAddr) {
        DataBuf = new byte[BufSize];
        Type = MemType;
        StartAddress = StartAddr;
    }

    /**
     * Object.clone copies the fields only, so the clone shares this object's DataBuf array. The
     * method returns null if cloning fails.
     */
    public MemoryWriteInfo DeepClone() {
        MemoryWriteInfo RetObj = null;
        try {
            RetObj = (MemoryWriteInfo) this.clone();
        } catch (CloneNotSupportedException ex) {
        }
        return RetObj;
    }

    public MemoryWriteInfo ShallowClone() {
        // This makes an independent copy of DataBuf, while Type and StartAddress are copied by
        // value. DataBuf must not be null.
        return new MemoryWriteInfo(Arrays.copyOf(DataBuf, DataBuf.length), this.Type, this.StartAddress);
    }

    public boolean Equals(MemoryWriteInfo MWI) {
        boolean IsEqual = true;
        // The cheap checks run first: length, then type, then address. Only after they all match
        // is the buffer scanned, and it stops at the first differing byte.
        if (MWI.DataBuf.length != this.DataBuf.length) {
            IsEqual = false;
        } else if (MWI.Type != this.Type) {
            IsEqual = false;
        } else if (MWI.StartAddress != this.StartAddress) {
            IsEqual = false;
        } else {
            for (int i = 0; i < this.DataBuf.length; i++) {
                if (MWI.DataBuf[i] != this.DataBuf[i]) {
                    IsEqual = false;
                    break;
                }
            }
        }
        return IsEqual;
    }
    public byte[] DataBuf;
    public RIDataInterface.MemTypes Type;
    public long StartAddress;
}
