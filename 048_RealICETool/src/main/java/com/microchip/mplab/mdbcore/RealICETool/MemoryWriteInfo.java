/*
 * Pairs a byte buffer with a memory type and a start address, and offers two ways to copy it plus
 * a content comparison.
 */
package com.microchip.mplab.mdbcore.RealICETool;

import java.util.Arrays;

/**********************************************************************
 * A block of data to be written to a memory type at a start address.
 **********************************************************************/
public class MemoryWriteInfo implements Cloneable {
    public MemoryWriteInfo() {};
    public MemoryWriteInfo(byte[] Buf,RIDataInterface.MemTypes MemType,long StartAddr) {
        DataBuf=Buf;
        Type=MemType;
        StartAddress=StartAddr;
    }
    /**
     * Allocates a zero-filled buffer of BufSize bytes.
     */
    public MemoryWriteInfo(int BufSize,RIDataInterface.MemTypes MemType,long StartAddr) {
        DataBuf=new byte[BufSize];
        Type=MemType;
        StartAddress=StartAddr;
    }

    /**
     * Uses Object.clone, a field-by-field copy, so the result shares this object's DataBuf array.
     */
    public MemoryWriteInfo DeepClone() {
        MemoryWriteInfo RetObj=null;
        try{RetObj=(MemoryWriteInfo)(this.clone());} catch(CloneNotSupportedException e){}
        return RetObj;
    }

    /**
     * Copies DataBuf into a new array, so writes to the copy's buffer do not reach this one.
     * DataBuf must not be null.
     */
    public MemoryWriteInfo ShallowClone() {
        return new MemoryWriteInfo(Arrays.copyOf(DataBuf,DataBuf.length),Type,StartAddress);
    }

    /**
     * Compares length, type and start address first, then every byte, and is true only when all of
     * them match.
     */
    public boolean Equals(MemoryWriteInfo MWI) {
        boolean IsEqual=true;
        if(MWI.DataBuf.length!=DataBuf.length) {IsEqual=false;}
        else if(MWI.Type!=Type) {IsEqual=false;}
        else if(MWI.StartAddress!=StartAddress) {IsEqual=false;}
        else {
            for(int I=0;I<DataBuf.length;I++) {
                if(MWI.DataBuf[I]!=DataBuf[I]) {IsEqual=false; break;}
            }
        }

        return IsEqual;
    }

    public byte[] DataBuf;
    public RIDataInterface.MemTypes Type;
    public long StartAddress;
};
