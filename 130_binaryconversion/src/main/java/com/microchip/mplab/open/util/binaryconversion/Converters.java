/*
 * Packs and unpacks short, int and long values as bytes with the most significant byte first. It
 * also reverses the byte order of single values or of each word in a byte array, and parses
 * whitespace-separated hex text into bytes. The swaps build on each other: the int swap splits
 * into two shorts and the long swap into two ints, and each half is swapped and moved to the
 * opposite side.
 */
package com.microchip.mplab.open.util.binaryconversion;

import java.util.Arrays;
import java.util.Scanner;

public class Converters 
{
    /**
     * Each whitespace-separated token is read as two hex digits per byte, so "0A ff12" gives
     * {0x0A, 0xFF, 0x12}. Input with no tokens, a token of odd length or a non-hex pair returns
     * null.
     */
    public byte[] GetHexByteArray(String AsciiString)
    {
        int i, nextByte, stringLen, outByteCount = 0;
        String nextString, subString;
        byte [] outBytes = null;
        
        stringLen = AsciiString.length();
        // Two characters make at most one byte, so this can hold any parse; the result is trimmed
        // to the bytes actually read.
        byte [] tempBytes = new byte [stringLen*2];
        
        try (Scanner StrScan = new Scanner(AsciiString))
        {
            while(StrScan.hasNext())
            {
                nextString = StrScan.next();

                for(i = 0; i < nextString.length(); i += 2)
                {
                    // A token of odd length makes substring throw StringIndexOutOfBoundsException,
                    // which the catch below handles.
                    subString = nextString.substring(i, i+2);
                    nextByte = Integer.parseInt(subString, 16);
                    tempBytes[outByteCount] = (byte)(nextByte);
                    outByteCount += 1;
                }
            }
        }
        catch (NumberFormatException | StringIndexOutOfBoundsException e)
        {
            outByteCount = 0;
        }
        
        if (outByteCount > 0)
            outBytes = Arrays.copyOf(tempBytes, outByteCount);
        return outBytes;
    }
    
    public short ShortFlipEndian(short Num)
    {
        // Masking drops the sign bits that the right shift copies in, e.g. 0x1234 becomes 0x3412.
        short retVal = (short) ((Num>>8) & 0x00FF);
        retVal |= (short) ((Num<<8) & 0xFF00);
        return retVal;
    }

    public byte [] ShortToBuf(short Num)
    {
        byte [] Buf = new byte [2];
        Buf[0] = (byte) ((Num>>8) & 0xFF);
        Buf[1] = (byte) (Num & 0xFF);
        return Buf;
    }

    public short BufToShort(byte [] Buf)
    {
        short Num = (short) Buf[0];
        Num = (short) ((Num<<8) & 0xFF00);
        // Without the mask, a negative second byte would sign-extend and overwrite the high byte.
        Num |= Buf[1] & 0xFF;
        return Num;
    }
    
    public int IntFlipEndian(int Num)
    {
        // The upper half is swapped and moved down while the lower half is swapped and moved up,
        // e.g. 0x12345678 gives halves 0x3412 and 0x7856 and then 0x78563412.
        short lowByte = (short) (Num >> 16);
        short hiByte = (short) Num;
        
        lowByte = ShortFlipEndian(lowByte);
        hiByte = ShortFlipEndian(hiByte);
        
        int retVal = hiByte;
        retVal = (retVal<<16);
        // The mask keeps the short's sign extension out of the upper half; the left shift has
        // already pushed out hiByte's.
        retVal |= (lowByte & 0xFFFF);
        return retVal;
    }
    
    public byte [] IntToBuf(int Num)
    {
        byte [] Buf = new byte [4];
        Buf[0] = (byte) ((Num>>24) & 0xff);
        Buf[1] = (byte) ((Num>>16) & 0xff);
        Buf[2] = (byte) ((Num>>8) & 0xff);
        Buf[3] = (byte) (Num & 0xff);
        return Buf;
    }

    public int BufToInt(byte [] Buf)
    {
        int Num = (int) Buf[0];
        Num = ((Num<<24) & 0xFF000000);
        Num |= ((Buf[1]<<16) & 0x00FF0000);
        Num |= ((Buf[2]<<8) & 0x0000FF00);
        Num|= (Buf[3] & 0x000000FF);
        return Num;
    }

    public long LongFlipEndian(long Num)
    {
        int lowInt = (int) (Num >> 32);
        int hiInt = (int) Num;
        
        lowInt = IntFlipEndian(lowInt);
        hiInt = IntFlipEndian(hiInt);
        
        long retVal = hiInt;
        retVal = (retVal << 32);
        // The mask stops a negative lowInt from filling the upper 32 bits with ones.
        retVal |= ((long)lowInt & 0x00000000FFFFFFFFL);
        
        return retVal;    
    }
    
    public long BufToLong(byte [] Buf)
    {
        long Num = (long) Buf[0];
        Num = ((Num<<56) & 0xFF00000000000000L);
        Num |= (((long)Buf[1]<<48) & 0x00FF000000000000L);
        Num |= (((long)Buf[2]<<40) & 0x0000FF0000000000L);
        Num |= (((long)Buf[3]<<32) & 0x000000FF00000000L);
        Num |= (((long)Buf[4]<<24) & 0x00000000FF000000L);
        Num |= (((long)Buf[5]<<16) & 0x0000000000FF0000L);
        Num |= (((long)Buf[6]<<8) & 0x000000000000FF00L);
        Num |= ((long)Buf[7] & 0x00000000000000FFL);
        return Num;
    }
    
    /**
     * Gives the same result as BufToLong for the same bytes.
     */
    public long BufTolong(byte [] Buf)
    {
        long Num = (long) Buf[0];
        Num = ((Num<<56) & 0xFF00000000000000L);
        Num |= (((long)Buf[1]<<48) & 0x00FF000000000000L);
        Num |= (((long)Buf[2]<<40) & 0x0000FF0000000000L);
        Num |= (((long)Buf[3]<<32) & 0x000000FF00000000L);
        Num |= (((long)Buf[4]<<24) & 0x00000000FF000000L);
        Num |= (((long)Buf[5]<<16) & 0x0000000000FF0000L);
        Num |= (((long)Buf[6]<<8) & 0x000000000000FF00L);
        Num |= ((long)Buf[7] & 0x00000000000000FFL);
        return Num;
    }
    
    public byte [] LongToBuf(long Num)
    {
        byte [] Buf = new byte [8];
        Buf[0] = (byte) ((Num>>56) & 0xFF);
        Buf[1] = (byte) ((Num>>48) & 0xFF);
        Buf[2] = (byte) ((Num>>40) & 0xFF);
        Buf[3] = (byte) ((Num>>32) & 0xFF);
        Buf[4] = (byte) ((Num>>24) & 0xff);
        Buf[5] = (byte) ((Num>>16) & 0xff);
        Buf[6] = (byte) ((Num>>8) & 0xFF);
        Buf[7] = (byte) (Num & 0xFF);
        return Buf;
    }
    
    /**
     * Reverses each whole word of BytesPerWord bytes in place, e.g. with 4, {1,2,3,4,5,6} becomes
     * {4,3,2,1,5,6}. Bytes past the last whole word are left alone. A BytesPerWord of 1 changes
     * nothing, and 0 throws an ArithmeticException.
     */
    public void ByteBufferFlipEndian(byte [] Buf, int BytesPerWord)
    {
        int words = Buf.length/BytesPerWord;
        for(int i = 0; i < words; i++)
        {
            for(int j = 0; j < BytesPerWord/2; j++)
            {
                int pos1 = (i*BytesPerWord) + j;
                int pos2 = (i*BytesPerWord) + (BytesPerWord - j) - 1;
                // swap the two bytes in place using wrap-around arithmetic
                Buf[pos1] += Buf[pos2];
                Buf[pos2] = (byte) (Buf[pos1] - Buf[pos2]);
                Buf[pos1] -= Buf[pos2];
            }
        }
    }

    
}
