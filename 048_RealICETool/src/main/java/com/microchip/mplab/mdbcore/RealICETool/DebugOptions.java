/*
 * Keeps two 32-bit option words that callers build up bit by bit through the set and clear
 * methods. They are serialized as 8 bytes, Options1 first and Options2 at offset 4, and
 * SetMemberByteData reads them back in the same order.
 */
package com.microchip.mplab.mdbcore.RealICETool;

import com.microchip.mplab.mdbcore.RealICETool.utils.BitManipulators;
import com.microchip.mplab.mdbcore.RealICETool.utils.ObjectContents;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIByteDataClass;
import com.microchip.mplab.open.util.binaryconversion.MemberByteData;

public class DebugOptions extends RIByteDataClass implements MemberByteData, ObjectContents {

    int Options1;
    int Options2;
    /**
     * These are bit numbers passed as BitNum to the set and clear methods, not masks. Nothing here
     * ties either one to Options1 or Options2, so the caller chooses the word.
     */
    public static final int DBG_OPT_CLKSW = 0;
    public static final int DBG_OPT_DBGREAD = 1;

    public int GetOptions1() {
        return Options1;
    }

    public int GetOptions2() {
        return Options2;
    }

    public void SetOption1Bit(int BitNum) {
        Options1 = BitManipulators.SetIntBit(Options1, BitNum);
    }

    public void ClearOption1Bit(int BitNum) {
        Options1 = BitManipulators.ClearIntBit(Options1, BitNum);
    }

    public void SetOption2Bit(int BitNum) {
        Options2 = BitManipulators.SetIntBit(Options2, BitNum);
    }

    public void ClearOption2Bit(int BitNum) {
        Options2 = BitManipulators.ClearIntBit(Options2, BitNum);
    }

    @Override
    public byte[] GetMemberByteData() {
        int Index = 0;
        byte[] Buf = new byte[ByteSize()];

        Index = AddToByteBuf(Buf, Options1, Index);
        Index = AddToByteBuf(Buf, Options2, Index);

        return Buf;
    }

    public void SetMemberByteData(byte[] Data) {
        int Index = 0;

        // Reads 8 bytes from Data, so Data must hold at least ByteSize() bytes.
        Options1 = ExtractIntFromBuffer(Data, Index, true);
        Index += 4;
        Options2 = ExtractIntFromBuffer(Data, Index, true);
    }

    public int ByteSize() {
        return 8;
    }

    @Override
    public String GetContentsString() {
        String ContentStr = "";

        // Each word prints as eight hex digits on its own line.
        ContentStr += String.format("Options1 = 0x%08x\n", Options1);
        ContentStr += String.format("Options2 = 0x%08x\n", Options2);

        return ContentStr;
    }
}
