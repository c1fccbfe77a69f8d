package com.microchip.mplab.mdbcore.checksum.algorithm;

import java.util.zip.CRC32;

/**
 * The standard CRC-32 (polynomial 0x04C11DB7, reflected, initial value and final XOR 0xFFFFFFFF)
 * over a byte buffer, as used for the checksum of a whole program image file.
 */
public class CRC32Algorithm {

    /**
     * CRC-32 of the first length bytes of data, as an unsigned 32-bit value in a long.
     */
    public long crc32(byte[] data, int length) {
        CRC32 crc = new CRC32();
        // Throws when length is negative or larger than data. A length of 0 gives 0.
        crc.update(data, 0, length);
        // The value already lies in 0 to 0xFFFFFFFF, so no sign handling is needed.
        return crc.getValue();
    }
}
