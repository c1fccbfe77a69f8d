package com.microchip.mplab.libs.RI4ArmToolsController.hashes;

import com.microchip.mplab.libs.RI4ToolsController.interfaces.HashAlg;

import java.nio.ByteBuffer;

/**
 * CRC-16/CCITT (polynomial 0x1021, seed 0xFFFF, no reflection) of the buffer, returned as a 4-byte
 * little-endian int, the form in which the programming executive reports its CRC.
 */
public class Crc16HashAlgorithm implements HashAlg {

    @Override
    public byte[] getHash(ByteBuffer buffer) {
        // An empty buffer hashes to the seed, so the result is {0xFF, 0xFF, 0, 0}.
        int crc = 0xFFFF;
        // This consumes the buffer from its position up to its limit.
        while (buffer.hasRemaining()) {
            crc ^= (buffer.get() & 0xFF) << 8;
            for (int b = 0; b < 8; b++) {
                crc = ((crc & 0x8000) != 0) ? ((crc << 1) ^ 0x1021) : (crc << 1);
                // The shift can carry into bit 16; masking drops it so the 0x8000 test on the next
                // bit sees only the 16-bit register.
                crc &= 0xFFFF;
            }
        }
        // Low byte first and the upper two bytes always zero; for example a CRC of 0x1234 is
        // returned as {0x34, 0x12, 0, 0}.
        return new byte[]{(byte) crc, (byte) (crc >>> 8), 0, 0};
    }
}
