/*
 * Round-trips bytes through SetSpecialNMMRData and GetSpecialNMMRData for three families at
 * several addresses. A separate test blanks the debug vector in a buffer of 0x86 bytes.
 */
package com.microchip.mplab.mdbcore.RealICETool;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;

import org.junit.jupiter.api.Test;

/**
 * NMMR bytes written through a family must read back as written, and blanking the debug vector
 * must stay inside the buffer given.
 */
class RIFamilyNMMRTest {

    /**
     * Both calls pass 4 as the last argument, and the read buffer matches the written length.
     */
    private static void assertRoundTrip(RIFamilyBase family, long address, byte[] written) {
        family.SetSpecialNMMRData(address, written.length, written, 4);
        byte[] read = new byte[written.length];
        family.GetSpecialNMMRData(address, read.length, read, 4);
        assertArrayEquals(written, read);
    }

    @Test
    void writtenRegistersReadBack() {
        byte[] word = {0x11, 0x22, 0x33, 0x44};
        assertRoundTrip(new RIDaytonaFamily(), 0x14, word);
        assertRoundTrip(new RIPIC32MZFamily(), 0x80, word);
        assertRoundTrip(new RIChicagolandFamily(), 0x600, word);
        // An 8-byte write covers two 4-byte words starting at 0x500.
        assertRoundTrip(new RIChicagolandFamily(), 0x500, new byte[] {1, 2, 3, 4, 5, 6, 7, 8});
    }

    @Test
    void debugVectorBlankStaysInsideRangeEndingInVector() {
        // 0x86 bytes from 0x1fc00400 end at 0x1fc00485; the fill value is -1.
        byte[] buf = new byte[0x86];
        assertDoesNotThrow(() -> new RIDaytonaFamily().MakeDbgVectorBlank(0x1fc00400L, buf.length, buf, -1));
    }
}
