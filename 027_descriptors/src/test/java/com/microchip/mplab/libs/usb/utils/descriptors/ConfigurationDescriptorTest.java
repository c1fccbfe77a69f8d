/*
 * Checks that a configuration descriptor's max power byte of 250 reads as 500 milliamps.
 */
package com.microchip.mplab.libs.usb.utils.descriptors;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ConfigurationDescriptorTest {

    @Test
    void maxPowerOf500MilliampsIsReportedInFull() {
        // The cast stores 250 as -6, so the field must be read unsigned, then doubled for USB's 2
        // mA unit.
        byte[] config = {9, 2, 9, 0, 1, 1, 0, (byte) 0x80, (byte) 250};
        assertEquals(500, ConfigurationDescriptor.getInstance(config).getMaxPower());
    }
}
