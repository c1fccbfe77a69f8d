package com.microchip.mplab.mdbcore.objectfileparsing;

/**
 * A decoded LEB128 number and the count of bytes it was encoded in.
 */
public class LEB128Result {

    /**
     * Counts every byte consumed, including bytes whose bits were dropped.
     */
    public Long lebValue;
    public int lebLength;

    public LEB128Result(long value, int length) {
        this.lebValue = value;
        this.lebLength = length;
    }
}
