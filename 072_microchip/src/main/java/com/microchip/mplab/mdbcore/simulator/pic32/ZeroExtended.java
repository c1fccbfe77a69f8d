/*
 * Widens 8- and 16-bit values to longs by clearing every bit above the field.
 */
package com.microchip.mplab.mdbcore.simulator.pic32;

public class ZeroExtended {

    public static long byteValue(long value)
    {
        long mask = 0xFF;
        value &= mask;
        return value;
    }

    public static long halfWord(long value)
    {
        long mask = 0xFFFF;
        value &= mask;
        return value;
    }

    /**
     * Returns the value as given, without clearing bits above 31.
     */
    public static long word(long value)
    {
        return value;
    }
}
