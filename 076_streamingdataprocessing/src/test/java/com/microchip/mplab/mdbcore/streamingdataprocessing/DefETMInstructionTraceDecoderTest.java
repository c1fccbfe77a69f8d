/*
 * Feeds one 64-bit long-address packet to lng64IS12LongPacket and checks the address in the first
 * result.
 */
package com.microchip.mplab.mdbcore.streamingdataprocessing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class DefETMInstructionTraceDecoderTest {

    @Test
    void longAddress64IS1TakesAddressBits15To8FromSecondByte() {
        DefETMInstructionTraceDecoder decoder = new DefETMInstructionTraceDecoder(16);
        // header, A[7:1], A[15:8], A[23:16] ... A[63:56]
        byte[] packet = {(byte) DefETMInstructionTraceDecoder.ETM_HEADER_LONG_64BIT_IS12_LONG, 0x01, (byte) 0x81, 0x02, 0x03, 0, 0, 0, 0};
        ETMPacketInfoObject pio = decoder.lng64IS12LongPacket(packet, packet.length, 0, null).get(0);
        assertEquals(0, pio.cResult);
        // The 0x01 in the A[7:1] byte gives low byte 0x02, and 0x81, 0x02 and 0x03 fill bits 15 to
        // 8, 23 to 16 and 31 to 24.
        assertEquals(0x03028102L, pio.cLastAddress[0]);
    }
}
