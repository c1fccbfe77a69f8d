/*
 * Provides a lazily created shared instance, a sleep helper, and int and short arithmetic that
 * treats values as unsigned.
 */
package com.microchip.mplab.mdbcore.pickit2;

import com.microchip.mplab.open.util.binaryconversion.ByteDataClass;

import org.openide.util.Exceptions;

/**
 *
 * help class
 */
public class Helper extends ByteDataClass
{
    public static Helper theOne = null;
    public static Helper getInstance()
    {
        if(theOne == null)
        {
            theOne = new Helper();
        }
        return theOne;
    }

    /**
     * If interrupted, it prints the stack trace and returns early without rethrowing.
     */
    public void sleep(int msecs)
    {
        try
        {
            Thread.sleep(msecs);
        }
        catch (InterruptedException ex)
        {
            Exceptions.printStackTrace(ex);
        }
    }

    /**
     * Gives the same result as val >>> shift. For -16 (0xFFFFFFF0) shifted by 4, >> gives
     * 0xFFFFFFFF, the mask is 0xF0000000, and clearing it leaves 0x0FFFFFFF.
     */
    public int unsignedShiftRight(int val,int shift)
    {
        int res = val >> shift;
        // clear the sign bits copied in by the arithmetic shift
        if(val < 0 && (shift & 0x1F) != 0)
        {
            int mask = 0x80000000 >> (shift -1);
            res &= ~mask;
        }
        return res;
    }

    public boolean unsignedIsGreater(int a,int b)
    {
        // Masking into a long reads -1 as 4294967295, so unsignedIsGreater(-1, 1) returns true.
        long aLong = a & 0xFFFFFFFFL;
        long bLong = b & 0xFFFFFFFFL;
        return aLong > bLong;
    }
    
    public boolean unsignedIsGreaterOrEqual(int a,int b)
    {
        long aLong = a & 0xFFFFFFFFL;
        long bLong = b & 0xFFFFFFFFL;
        return aLong >= bLong;
    }
    
    public boolean unsignedIsLess(int a,int b)
    {
        long aLong = a & 0xFFFFFFFFL;
        long bLong = b & 0xFFFFFFFFL;
        return aLong < bLong;
    }

    public boolean unsignedIsLessOrEqual(int a,int b)
    {
        long aLong = a & 0xFFFFFFFFL;
        long bLong = b & 0xFFFFFFFFL;
        return aLong <= bLong;
    }
    
	/**
	 * Swaps the two bytes, so 0x1234 becomes 0x3412. The 0xFFFF mask stops sign extension, and the
	 * |= cast drops the bits of s << 8 above 16.
	 */
	public short flipShort(short s)
	{
		short res = (short) ((s & 0xFFFF) >>> 8);
		res |= (s << 8);
		return res;
	}

}
