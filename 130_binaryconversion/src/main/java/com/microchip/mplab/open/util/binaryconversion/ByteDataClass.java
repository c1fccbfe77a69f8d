/*
 * Turns short, int and long values into bytes with the low byte first and reads them back, using
 * the Converters instance in Con. Each GetByteData overload reverses the value's bytes and then
 * packs them most significant first, which leaves the low byte first. The AddToByteBuf overloads
 * copy that result into a caller buffer and return the next free offset, so calls can be chained.
 * The Extract methods read most significant byte first and reverse only when asked.
 */
package com.microchip.mplab.open.util.binaryconversion;

public class ByteDataClass 
{
    /**
     * Swapping and then packing most significant first puts the low byte first, e.g. 0x1234
     * becomes 0x3412 and then {0x34, 0x12}.
     */
    public byte [] GetByteData(short Val)
    {
        short NewVal = Con.ShortFlipEndian(Val);
        return Con.ShortToBuf(NewVal);        
    }
    
    public byte [] GetByteData(int Val)
    {
        int NewVal = Con.IntFlipEndian(Val);
        return Con.IntToBuf(NewVal);        
    }

    public byte [] GetByteData(long Val)
    {
        long NewVal = Con.LongFlipEndian(Val);
        return Con.LongToBuf(NewVal);        
    }
    
    /**
     * Widening to short and copying only the first byte of its low-first form writes just the
     * original byte, e.g. -128 gives {0x80, 0xFF} and 0x80 is written.
     */
    public int AddToByteBuf(byte [] Buf, byte Val, int AddIndex)
    {
        byte [] TempBuf = GetByteData((short)Val);
        System.arraycopy(TempBuf, 0, Buf, AddIndex, 1);
        return AddIndex+1;
    }
    
    /**
     * Buf needs room from AddIndex for the value's bytes, or System.arraycopy throws an
     * IndexOutOfBoundsException.
     */
    public int AddToByteBuf(byte [] Buf, short Val, int AddIndex)
    {
        byte [] TempBuf = GetByteData(Val);
        System.arraycopy(TempBuf, 0, Buf, AddIndex, TempBuf.length);
        return AddIndex+TempBuf.length;
    }
    
    public int AddToByteBuf(byte [] Buf, int Val, int AddIndex)
    {
        byte [] TempBuf = GetByteData(Val);
        System.arraycopy(TempBuf, 0, Buf, AddIndex, TempBuf.length);
        return AddIndex+TempBuf.length;
    }
    
    public int AddToByteBuf(byte [] Buf, long Val, int AddIndex)
    {
        byte [] TempBuf = GetByteData(Val);
        System.arraycopy(TempBuf, 0, Buf, AddIndex, TempBuf.length);
        return AddIndex+TempBuf.length;
    }
    
    /**
     * The object's bytes are copied unswapped, and their length decides how far the index moves.
     */
    public int AddToByteBuf(byte [] Buf, MemberByteData Obj, int AddIndex)
    {
        byte [] TempBuf = Obj.GetMemberByteData();
        System.arraycopy(TempBuf, 0, Buf, AddIndex, TempBuf.length);
        return AddIndex+TempBuf.length;
    }
    
    /**
     * With FlipEndian true the eight bytes are read low byte first, so {1,0,0,0,0,0,0,0} gives 1,
     * undoing AddToByteBuf.
     */
    public long ExtractLongFromBuffer(byte [] Buf, int Index, boolean FlipEndian)
    {
        long RetVal = 0;
        byte [] LongBuf = new byte[8];
                
        System.arraycopy(Buf, Index, LongBuf, 0, 8);
        RetVal = Con.BufToLong(LongBuf);
        if (FlipEndian)
            RetVal = Con.LongFlipEndian(RetVal);
        return RetVal;
    }
    
    public int ExtractIntFromBuffer(byte [] Buf, int Index, boolean FlipEndian)
    {
        int RetVal = 0;
        byte [] IntBuf = new byte[4];
                
        System.arraycopy(Buf, Index, IntBuf, 0, 4);
        RetVal = Con.BufToInt(IntBuf);
        if (FlipEndian)
            RetVal = Con.IntFlipEndian(RetVal);
        return RetVal;
    }

    public short ExtractShortFromBuffer(byte [] Buf, int Index, boolean FlipEndian)
    {
        short RetVal = 0;
        byte [] ShortBuf = new byte[2];
                
        System.arraycopy(Buf, Index, ShortBuf, 0, 2);
        RetVal = Con.BufToShort(ShortBuf);
        if (FlipEndian)
            RetVal = Con.ShortFlipEndian(RetVal);
        return RetVal;
    }    
    
    public byte [] Convert(int [] src)
    {
        byte [] dst = new byte [src.length*4];
        int index = 0;
        for(int i: src)
        {
            AddToByteBuf(dst,i, index);
            index += 4;
        }
        return dst;
    }

    public void Convert(int [] src, byte [] dst)
    {
        assert src.length*4 == dst.length;
        // On a size mismatch nothing is written and dst stays as it was; the assert only acts when
        // assertions are enabled.
        if(src.length*4 == dst.length)
        {
            int index = 0;
            for(int i: src)
            {
                AddToByteBuf(dst,i, index);
                index += 4;
            }
        }
        return;
    }
    
    public int [] Convert(byte [] src)
    {
        // Integer division drops any trailing one to three bytes that do not fill a whole int.
        int [] dst = new int [src.length/4];
        int index = 0;
        int val;
        for(int j = 0; j < dst.length; j++)
        {
            val  = src[index++] & 0xFF;
            // The masks keep a negative byte's sign extension out of the other bytes, and because
            // the four parts never overlap, adding them equals OR-ing, so {0x78,0x56,0x34,0x12}
            // gives 0x12345678.
            val += (src[index++] << 8) & 0xFF00;
            val += (src[index++] << 16) & 0xFF0000;
            val += (src[index++] << 24) & 0xFF000000;
            dst[j] = val;
        }
        return dst;
    }

    public void Convert(byte [] src, int [] dst)
    {
        assert src.length == dst.length * 4;
        int index = 0;
        int val;
        if(src.length == dst.length*4)
        {
            for(int j = 0; j < dst.length; j++)
            {
                val  = src[index++] & 0xFF;
                val += (src[index++] << 8) & 0xFF00;
                val += (src[index++] << 16) & 0xFF0000;
                val += (src[index++] << 24) & 0xFF000000;
                dst[j] = val;
            }
        }
    }

    public short [] ConvertToShort(byte [] src)
    {
        // Pairs are read low byte first, e.g. {0x34, 0x12} gives 0x1234; an odd last byte is
        // skipped.
        short [] dst = new short [src.length/2];
        int index = 0;
        short val;
        for(int j = 0; j < dst.length; j++)
        {
            val  = (short) (src[index++] & 0xFF);
            val += (src[index++] << 8) & 0xFF00;
            dst[j] = val;
        }
        return dst;
    }
    
    public int IntFlipEndian(int Num)
    {
        return Con.IntFlipEndian(Num);
    }
    
    /**
     * Each instance gets its own, and every conversion here goes through it.
     */
    public Converters Con = new Converters();
    
    
}
