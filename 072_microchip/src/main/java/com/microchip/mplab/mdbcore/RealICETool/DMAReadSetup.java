/*
 * Holds an 8-byte DMA read request made of an id, a length and an address. It converts to and from
 * a byte buffer through the RIByteDataClass helpers. Requests order by id alone.
 */
package com.microchip.mplab.mdbcore.RealICETool;

import com.microchip.mplab.mdbcore.RealICETool.utils.MemberByteData;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIByteDataClass;

public class DMAReadSetup extends RIByteDataClass implements MemberByteData, Comparable {

    private short Id;
    private short Len;
    private int Address;

    public DMAReadSetup(short ID, short Length, int Addr) {
        Id = ID;
        Len = Length;
        Address = Addr;
    }

    @Override
    public byte[] GetMemberByteData() {
        int Index = 0;
        // The layout is Id (2 bytes), Len (2 bytes), then Address (4 bytes). Each AddToByteBuf
        // call returns the next free index, which keeps the fields packed in this order.
        byte[] Buf = new byte[ByteSize()];
        Index = AddToByteBuf(Buf, Id, Index);
        Index = AddToByteBuf(Buf, Len, Index);
        Index = AddToByteBuf(Buf, Address, Index);
        return Buf;
    }

    @Override
    public void SetMemberByteData(byte[] Data) {
        int Index = 0;
        // Input shorter than 8 bytes is ignored and leaves every field unchanged. Any bytes beyond
        // 8 are not read.
        if (Data.length >= ByteSize()) {
            Id = ExtractShortFromBuffer(Data, Index, true);
            Index = Index + 2;
            Len = ExtractShortFromBuffer(Data, Index, true);
            Index = Index + 2;
            Address = ExtractIntFromBuffer(Data, Index, true);
        }
    }

    @Override
    public int ByteSize() {
        return 8;
    }

    public short GetId() {
        return Id;
    }

    public short GetLength() {
        return Len;
    }

    public int GetAddress() {
        return Address;
    }

    /**
     * Only Id is compared, so two requests with equal ids but different addresses compare as 0.
     * Any object that is not a DMAReadSetup gives -1. For example, this Id 5 against another Id 3
     * gives 1.
     */
    @Override
    public int compareTo(Object o) {
        int RetVal = -1;
        if (o instanceof DMAReadSetup) {
            DMAReadSetup DMA = (DMAReadSetup) o;
            if (DMA.GetId() == Id) {
                RetVal = 0;
            } else if (DMA.GetId() < Id) {
                RetVal = 1;
            }
        }
        return RetVal;
    }
}
