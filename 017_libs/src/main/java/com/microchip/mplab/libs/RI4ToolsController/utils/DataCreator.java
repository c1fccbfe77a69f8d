/*
 * Static helpers that convert between byte arrays and hex text, chars and 32-bit values.
 * Multi-byte values are packed and read little-endian.
 */
package com.microchip.mplab.libs.RI4ToolsController.utils;

import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.RI4EnumExceptions;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.nio.ReadOnlyBufferException;

public class DataCreator {
    /**
     * Converts hex string to byte array
     * @param hex string to be converted
     * @return byte representation of string
     */
    public static byte[] StringToByteArray(String hex) throws RI4ControllerException {
        String strParse = hex.toUpperCase();
        // The prefix test runs on the uppercased copy, so both "0x" and "0X" are stripped.
        boolean hexPrefix = strParse.startsWith("0X");
        if (hexPrefix) {
            hex = hex.substring(2);
        }
        // Allocation rounds up, so "ABC" gets 2 bytes.
        final double NumberOfChars = hex.length();
        ByteBuffer bb = ByteBuffer.allocate((int) Math.ceil(NumberOfChars / 2));

        try {
            for (int i = 0; i < NumberOfChars; i+=2) {
                String str;
                // An odd trailing digit is parsed alone, so "ABC" yields 0xAB then 0x0C.
                if (i + 2 <= NumberOfChars) {
                    str = hex.substring(i, i + 2);
                } else {
                    str = hex.substring(i, i + 1);
                }
                final int value = Integer.parseInt(str, 16);
                bb.put((byte) (value & 0xFF));
            }
        }
        catch (BufferOverflowException | ReadOnlyBufferException ex) {
            throw new RI4ControllerException(RI4EnumExceptions.FatalError);
        }

        return bb.array();
    }

    public static byte[] CharArrayToByteArray(char[] charBuf) {
        if(charBuf == null)
            return null;

        final int iLen = charBuf.length;
        final byte[] buf = new byte[iLen];

        for(int p = 0; p < iLen; p++) {
            // The cast keeps only the low 8 bits of each char, so characters above 0xFF lose their
            // high byte.
            buf[p] = (byte) charBuf[p];
        }

        return buf;
    }

    public static int getIntFromByteArray(byte[] bytes, int index)
    {
        int c = 0;

        // Assembles four bytes starting at index, low byte first. For example,
        // {0x01,0x02,0x00,0x00} gives 513. Index through index+3 must lie inside the array.
        c |= (bytes[index] & 0xFF);
        c |= (bytes[index + 1] & 0xFF) << 8;
        c |= (bytes[index + 2] & 0xFF) << 16;
        c |= (bytes[index + 3] & 0xFF) << 24;

        return c;
    }

    public static byte[] longToByte(long value){
        byte[] data = new byte[4];

        // Writes the low 32 bits low byte first and drops the rest, so 0x100000001L gives
        // {1,0,0,0}.
        data[0] = (byte) value;
        data[1] = (byte) (value >>> 8);
        data[2] = (byte) (value >>> 16);
        data[3] = (byte) (value >>> 24);

        return data;
    }
}
