package com.microchip.crownking.edc;

/**
 * A mask of `width` one-bits, shifted up to start at bit `place`.
 */
public class Bitmask {

    /**
     * width bits set, starting at bit place.
     */
    public static Long make(long place, long width) {
        if (width <= 0)
            return 0L;
        // Java shifts a long by its count mod 64, so (1L << 64) - 1 would be 0. A width of 64 or
        // more is therefore built directly as all ones. Example: make(4, 3) is 0x70.
        long ones = width >= 64 ? -1L : (1L << width) - 1;
        return ones << place;
    }
}
