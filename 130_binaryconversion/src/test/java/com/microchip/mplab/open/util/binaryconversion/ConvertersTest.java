package com.microchip.mplab.open.util.binaryconversion;

import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

/**
 * Hex text to bytes: text that isn't whole pairs of hex digits gives null.
 */
class ConvertersTest {

    @Test
    void aTokenWithAnOddDigitGivesNull() {
        // "0A" is a valid pair, but the single digit "f" makes the whole text invalid.
        assertNull(new Converters().GetHexByteArray("0A f"));
    }
}
