/*
 * Widens 8-, 16- and 32-bit values to 64-bit longs by copying the top bit of the field into every
 * higher bit.
 */
package com.microchip.mplab.mdbcore.simulator.pic32;

public class SignExtended {

    public static long byteValue(long value)
    {
        long mask = 0xFF;
        value &= mask;
        mask = 0x80;
        // Example: 0x1F0 masks to 0xF0, bit 7 is set, so the result is 0xFFFF_FFFF_FFFF_FFF0
        // (-16).
        value = ( (value & mask) == 0) ? value: (0xffff_ffff_ffff_ff00l | value);
        return value;
    }

    public static long halfWord(long value)
    {
        long mask = 0xFFFF;
        value &= mask;
        mask = 0x8000;
        value = ( (value & mask) == 0) ? value: (0xffff_ffff_ffff_0000l | value);
        return value;
    }

    public static long word(long value)
    {
        // Nothing is masked first: any set bit from 31 up triggers extension, so 0x8000_0000
        // becomes 0xFFFF_FFFF_8000_0000 and an already-extended value comes back unchanged.
        long mask = 0xffff_ffff_8000_0000l;
        value = ((value&mask)==0) ? value : (0xffff_ffff_0000_0000l | value);
        return value;
    }
}
