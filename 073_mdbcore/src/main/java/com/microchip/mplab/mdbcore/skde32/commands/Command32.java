package com.microchip.mplab.mdbcore.skde32.commands;

import com.microchip.mplab.open.util.binaryconversion.ByteDataClass;
import com.microchip.mplab.open.util.binaryconversion.MemberByteData;

/**
 * A program the starter kit runs on the PIC32 in debug mode. Conventions the programs follow (see
 * DebugEntry): they start at the debug exception vector in dmseg, T0 holds 0xFF200000 (the user's
 * T0 is kept in CP0 DESAVE, T1..T4 and RA in the save area at T0 + 0x580), the 16-word mailbox at
 * T0 + 0x500 brings in the parameters of the download command (word 1 = address or value, word 2 =
 * data or length) and goes back to the host afterwards, bulk data passes through the fast-data
 * area at T0, and a program ends by branching back to its first word.
 */
public class Command32 extends ByteDataClass {
    /**
     * cmdSize is static, so it is shared by every instance and reflects the most recent setBuffer
     * call in any of them. The assertions check against that shared value.
     */
    private static int cmdSize;
    protected byte[] cmdBuffer=null;

    /**
     * Each int takes 4 bytes in order, so a buffer of n ints becomes 4n bytes.
     */
    public void setBuffer (int[] buffer) {
        cmdSize=buffer.length*4;
        cmdBuffer=new byte[cmdSize];
        int index=0;
        for (int i:buffer) {
            AddToByteBuf(cmdBuffer,i,index);
            index+=4;
        }
    }

    /**
     * The input array is copied, so later changes to the caller's array do not affect the command.
     */
    public void setBuffer (byte[] buffer) {
        cmdSize=buffer.length;
        cmdBuffer=new byte[cmdSize];
        System.arraycopy(buffer,0,cmdBuffer,0,cmdSize);

    }

    public byte[] asBuffer() {
        return cmdBuffer;
    }

    protected int addToByteBuf (MemberByteData Obj, int AddIndex) {
        assert AddIndex <= cmdSize;
        return super.AddToByteBuf(cmdBuffer,Obj,AddIndex);
    }



    protected int AddToByteBuf (int val, int addIndex) {
        assert addIndex <= cmdSize;
        return super.AddToByteBuf(cmdBuffer,val,addIndex);
    }

    protected int AddToByteBuf (short val, int addIndex) {
        assert addIndex <= cmdSize;
        return super.AddToByteBuf(cmdBuffer,val,addIndex);
    }

}
