/*
 * Returns a CRC-32 of the buffer's remaining bytes as an 8-byte big-endian array.
 */
package com.microchip.mplab.libs.RI4ArmToolsController.hashes;

import com.microchip.mplab.libs.RI4ToolsController.interfaces.HashAlg;

import java.nio.ByteBuffer;
import java.util.zip.CRC32;

public class Crc32HashAlgorithm implements HashAlg {

    @Override
    public byte[] getHash(ByteBuffer buffer) {
        // compute CRC-32 checksum
        CRC32 crc = new CRC32();
        crc.update(buffer);
        // The checksum is a 32-bit value held in a long, so the first four bytes are always zero.
        ByteBuffer hashbuffer = ByteBuffer.allocate(8); // long length
        hashbuffer.putLong(crc.getValue());
        return hashbuffer.array();
    }
}
