/*
 * Collects debug option flags in two 32-bit words. Callers set or clear single bits through
 * BitManipulators, and the words are serialized as 8 bytes. The object only builds outgoing data:
 * reading it back from bytes throws.
 */
package com.microchip.mplab.mdbcore.RealICETool;

import com.microchip.mplab.mdbcore.RealICETool.utils.BitManipulators;
import com.microchip.mplab.mdbcore.RealICETool.utils.MemberByteData;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIByteDataClass;

public class DebugOptions extends RIByteDataClass implements MemberByteData {

    /**
     * These are plain int fields with no serialization of their own, so both start at 0 and only
     * the Set/Clear methods change them.
     */
    int Options1;
    int Options2;
    /**
     * These are bit numbers, not masks, and are meant to be passed as the Bit argument of the
     * Set/Clear methods.
     */
    public static final int DBG_OPT_CLKSW = 0; // bit 0
    public static final int DBG_OPT_DBGREAD = 1; // bit 1 debug read mode

    public int GetOptions1() {
        return Options1;
    }

    public int GetOptions2() {
        return Options2;
    }

    public void SetOption1Bit(int Bit) {
        Options1 = BitManipulators.SetIntBit(Options1, Bit);
    }

    public void ClearOption1Bit(int Bit) {
        Options1 = BitManipulators.ClearIntBit(Options1, Bit);
    }

    public void SetOption2Bit(int Bit) {
        Options2 = BitManipulators.SetIntBit(Options2, Bit);
    }

    public void ClearOption2Bit(int Bit) {
        Options2 = BitManipulators.ClearIntBit(Options2, Bit);
    }

    @Override
    public byte[] GetMemberByteData() {
        int Index = 0;
        byte[] Buf = new byte[ByteSize()];
        // Options1 fills bytes 0 to 3 and Options2 fills bytes 4 to 7. This matches the 8 returned
        // by ByteSize.
        Index = AddToByteBuf(Buf, Options1, Index);
        Index = AddToByteBuf(Buf, Options2, Index);
        return Buf;
    }

    @Override
    public int ByteSize() {
        return 8;
    }

    @Override
    public void SetMemberByteData(byte[] Data) {
        // Any attempt to decode this structure from device bytes fails with an exception.
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
