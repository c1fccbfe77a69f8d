/*
 * Holds a firmware version as three bytes and converts it to and from a 3-byte array in Major,
 * Minor, Rev order; SetMemberByteData reads only indexes 0 to 2 of its input.
 */
package com.microchip.mplab.mdbcore.PM3;

import com.microchip.mplab.open.util.binaryconversion.MemberByteData;
import com.microchip.mplab.mdbcore.PM3.utils.PM3ByteDataClass;

public class PM3Ver extends PM3ByteDataClass implements MemberByteData {
	public byte Major;

	public byte Minor;

	public byte Rev;

	@Override
	public byte[] GetMemberByteData() {
		byte Buf[] = new byte[ByteSize()], Index = 0;
		Buf[Index++] = Major;
		Buf[Index++] = Minor;
		Buf[Index] = Rev;
		return Buf;
	}

	@Override
	public void SetMemberByteData(byte[] Data) {
		int Index = 0;

		Major = Data[Index++];
		Minor = Data[Index++];
		Rev = Data[Index];
	}

	@Override
	public int ByteSize() {
		return 3;
	}

}
