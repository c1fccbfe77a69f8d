/*
 * Wraps a raw reply buffer and reads 32-bit and 16-bit values from it at a byte offset.
 */
package com.microchip.mplab.mdbcore.skde32.commands;

import com.microchip.mplab.open.util.binaryconversion.ByteDataClass;

public class Response32 extends ByteDataClass{

    private byte[] response=null;

    public void setBuffer (byte[] buffer) {
        // Keeps the caller's array itself rather than a copy.
        response = buffer;
    }

    public int getIntAt(int index) {
        return super.ExtractIntFromBuffer(response,index,true);
    }
    public int getShortAt(int index) {
        // Masks to 16 bits, so the result is 0 to 65535; a stored -1 reads as 65535.
        return ((int)super.ExtractShortFromBuffer(response,index,true))&0xFFFF;
    }

}
