/*
 * Packs and unpacks a fixed 8-byte record: a 16-bit Id at offset 0, a 16-bit Len at offset 2 and a
 * 32-bit Address at offset 4. It also prints the three values as hex lines.
 */
package com.microchip.mplab.mdbcore.RealICETool;

import com.microchip.mplab.mdbcore.RealICETool.utils.ObjectContents;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIByteDataClass;
import com.microchip.mplab.open.util.binaryconversion.MemberByteData;

public class RIOneTimeDMARead extends RIByteDataClass implements MemberByteData, ObjectContents {

    public short Id, Len;
    public int Address;

    public RIOneTimeDMARead(short IdNum, short NumBytes, int Addr)
    {
        Id = IdNum;
        Len = NumBytes;
        Address = Addr;
    }

    @Override
    public byte[] GetMemberByteData()
    {
        int Index = 0;
        byte[] Buf = new byte[ByteSize()];
        // The order Id, Len, Address must match the offsets SetMemberByteData reads.
        Index = AddToByteBuf(Buf, Id, Index);
        Index = AddToByteBuf(Buf, Len, Index);
        Index = AddToByteBuf(Buf, Address, Index);
        return Buf;
    }

    public void SetMemberByteData(byte[] Data)
    {
        int Index = 0;
        byte[] Buf = new byte[4];
        // The three values are read with the flag true, and Data needs at least 8 bytes.
        Id = ExtractShortFromBuffer(Data, Index, true); Index+=2;
        Len = ExtractShortFromBuffer(Data, Index, true); Index+=2;
        Address = ExtractIntFromBuffer(Data, Index, true);
    }
    
    @Override
    public String GetContentsString() {
        String ContentStr = "";
        // With %04x, a negative short prints in its 16-bit unsigned form, so an Id of -1 shows as
        // 0xffff.
        ContentStr += "Id = " + String.format("0x%04x", Id) + "\n";
        ContentStr += "Len = " + String.format("0x%04x", Len) + "\n";
        ContentStr += "Address = " + String.format("0x%08x", Address) + "\n";
        return ContentStr;
    }

    public int ByteSize()
    {
        // Fixed: 2 + 2 + 4 bytes, whatever the values.
        return 8;
    }

}
