package com.microchip.mplab.mdbcore.common.debug;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * The signed fixed-point values that the Watches and SFR views show in the dsPIC fractional format.
 */
public class ConvUtilsTest {

    /**
     * The result is text; parsing it compares the value rather than its formatting.
     */
    @Test
    void signedMinimumIsMinusOne() {
        // 1.15 format (no bit counts given): 0x8000 is the minimum, -1
        assertEquals(-1.0, Double.parseDouble(ConvUtils.calcFixedPointIntegerValue(0x8000, 2, -1, -1, true)));
    }
}
