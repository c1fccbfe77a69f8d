/*
 * Checks that unsignedShiftRight with a shift of zero returns a value with its top bit set
 * unchanged.
 */
package com.microchip.mplab.mdbcore.skde32.commands;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

public class HelperTest {

    @Test
    void aShiftOfZeroKeepsANegativeValue() {
        assertEquals(0x87654321, new Helper().unsignedShiftRight(0x87654321, 0));
    }
}
