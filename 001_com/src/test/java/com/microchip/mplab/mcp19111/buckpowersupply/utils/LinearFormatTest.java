/*
 * Writes 25.0 with exponent -2, rebuilds a LinearFormat from its MSB and LSB with the same
 * exponent, and expects 25.0 back.
 */
package com.microchip.mplab.mcp19111.buckpowersupply.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class LinearFormatTest {

    @Test
    void valueWrittenWithAnExponentReadsBackTheSame() {
        LinearFormat written = new LinearFormat(25.0f, -2);
        LinearFormat read = new LinearFormat(written.getMSB(), written.getLSB(), -2, 0);
        assertEquals(25.0f, read.getFloatValue());
    }
}
