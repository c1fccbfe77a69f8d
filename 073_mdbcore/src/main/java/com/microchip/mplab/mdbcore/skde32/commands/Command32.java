package com.microchip.mplab.mdbcore.skde32.commands;

import com.microchip.mplab.open.util.binaryconversion.ByteDataClass;
import com.microchip.mplab.open.util.binaryconversion.MemberByteData;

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
