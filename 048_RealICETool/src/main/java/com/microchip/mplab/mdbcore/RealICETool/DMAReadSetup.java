/*
 * Holds one DMA read request (an Id, a length and an address) and converts it to and from an
 * 8-byte buffer laid out as Id (2 bytes), Len (2) and Address (4). compareTo orders requests by Id
 * alone.
 */
package com.microchip.mplab.mdbcore.RealICETool;

import com.microchip.mplab.mdbcore.RealICETool.utils.ObjectContents;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIByteDataClass;
import com.microchip.mplab.open.util.binaryconversion.MemberByteData;

public class DMAReadSetup extends RIByteDataClass implements MemberByteData, Comparable, ObjectContents {
	public DMAReadSetup(short ID, short Length, int Addr) {
		Id = ID;
		this.Len = Length;
		Address = Addr;
	}

    @Override
	public byte[] GetMemberByteData() {
		int Index = 0;
		byte[] Buf = new byte[ByteSize()];

		// Each AddToByteBuf call returns the index just past what it wrote, which chains the
		// fields in the same order SetMemberByteData reads them back.
		Index = AddToByteBuf(Buf, Id, Index);
		Index = AddToByteBuf(Buf, Len, Index);
		Index = AddToByteBuf(Buf, Address, Index);

		return Buf;
	}

	public void SetMemberByteData(byte[] Data) {
		int Index = 0;

		// A buffer shorter than 8 bytes leaves all three fields unchanged.
		if(Data.length >= ByteSize()) {
			Id = ExtractShortFromBuffer(Data, Index, true);
			Index += 2;
			Len = ExtractShortFromBuffer(Data, Index, true);
			Index += 2;
			Address = ExtractIntFromBuffer(Data, Index, true);
		}
	}

    @Override
	public String GetContentsString() {
		String ContentStr = "";

		ContentStr += "Id = " + String.format("0x%04x", Id) + ", ";
		ContentStr += "Len = " + String.format("0x%04x", Len) + ", ";
		ContentStr += "Addres = " + String.format("0x%08x", Address);

		return ContentStr;
	}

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

    @Override
	public int compareTo(Object o) {
		// Example: called on an Id 5 object with an Id 3 object, this gives 1. Equal Ids give 0
		// whatever Len and Address are, and any argument that is not a DMAReadSetup gives -1.
		int RetVal = -1;

		if(o instanceof DMAReadSetup) {
			DMAReadSetup DMA = (DMAReadSetup) o;
			if(DMA.GetId() == Id)
				RetVal = 0;
			else if(DMA.GetId() < Id)
				RetVal = 1;
		}

		return RetVal;
	}

	private short Id;
	private short Len;
	private int Address;
}
