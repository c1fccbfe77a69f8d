/*
 * Holds a Type and Revision pair and converts it to and from a 4-byte buffer, packing the two
 * shorts in field order. It also renders them as four-digit hex text.
 */
package com.microchip.mplab.mdbcore.RealICETool;

import com.microchip.mplab.mdbcore.RealICETool.utils.ObjectContents;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIByteDataClass;
import com.microchip.mplab.open.util.binaryconversion.MemberByteData;

public class RIDghtr extends RIByteDataClass implements MemberByteData, ObjectContents {

    public short 	Type,
	Revision;

    public byte[] GetMemberByteData() {
        byte[] Buf;
        int Index = 0;

        // The buffer length comes from ByteSize, so adding a field means changing ByteSize and
        // both pack and unpack together.
        Buf = new byte[ByteSize()];
        Index = AddToByteBuf(Buf, Type, Index);
        Index = AddToByteBuf(Buf, Revision, Index);
        return Buf;
    }

    public void SetMemberByteData(byte[] Data) {
        int Index = 0;
        // The second short is read at offset 2, so Data needs at least 4 bytes; anything beyond
        // that is ignored.
        Type = ExtractShortFromBuffer(Data, Index, true); Index += 2;
        Revision = ExtractShortFromBuffer(Data, Index, true);
    }

    public int ByteSize() {
        return 4;
    }

    public String GetContentsString() {
        String ContentStr = "";

        // %x treats a short as unsigned 16-bit, so a Type of -1 prints as 0xffff.
        ContentStr += "Type = " + String.format("0x%04x", Type) + ",";
        ContentStr += "Revision = " + String.format("0x%04x", Revision);
        return ContentStr;
    }

}
