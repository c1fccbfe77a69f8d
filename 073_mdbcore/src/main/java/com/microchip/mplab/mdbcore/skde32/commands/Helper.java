package com.microchip.mplab.mdbcore.skde32.commands;

import com.microchip.mplab.open.util.binaryconversion.ByteDataClass;

import org.openide.util.Exceptions;

public class Helper extends ByteDataClass {


    /**
     * An interrupt is printed but not passed on, and the interrupt flag is not restored.
     */
    public void sleep(int msecs) {
        try {
            Thread.sleep(msecs);
        } catch (InterruptedException ex) {
            Exceptions.printStackTrace(ex);
        }
    }

    /**
     * This clears the sign-extended top bits that >> copies in. For example, -1 shifted by 4 gives
     * 0x0FFFFFFF. A shift of 0 copies in no bits, so the value is returned unchanged.
     */
    public int unsignedShiftRight(int val, int shift) {
        int res = val>>shift;
        if (val<0 && (shift & 0x1F) != 0) {
            int mask = Integer.MIN_VALUE>>(shift-1);
            mask = ~mask;
            res = res&mask;
        }
        return res;
    }

    public boolean unsignedIsGreater(int a, int b) {
        // Each int is widened to its unsigned 32-bit value, so -1 compares as 4294967295, which is
        // greater than 0.
        long aLong = a&0xFFFFFFFFL; //this means beware of overflow
        long bLong = b&0xFFFFFFFFL; //this means beware of overflow
        return (aLong > bLong);
    }

    public boolean unsignedIsGreaterOrEqual(int a, int b) {
        long aLong = a&0xFFFFFFFFL; //this means beware of overflow
        long bLong = b&0xFFFFFFFFL; //this means beware of overflow
        return (aLong >= bLong);
    }

    public boolean unsignedIsLess(int a, int b) {
        long aLong = a&0xFFFFFFFFL; //this means beware of overflow
        long bLong = b&0xFFFFFFFFL; //this means beware of overflow
        return (aLong < bLong);
    }

    public boolean unsignedIsLessOrEqual(int a, int b) {
        long aLong = a&0xFFFFFFFFL; //this means beware of overflow
        long bLong = b&0xFFFFFFFFL; //this means beware of overflow
        return (aLong <= bLong);
    }
}
