package com.microchip.mplab.mdbcore.streamingdataprocessing.swo;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.microchip.mplab.mdbcore.streamingdataprocessing.SwoEventType;

import java.nio.ByteBuffer;

import org.junit.jupiter.api.Test;

/**
 * SWO packets as the ITM sends them: a synchronization packet (five 0x00 bytes and 0x80), then a
 * local timestamp whose value is carried in 7-bit groups, low group first.
 */
public class EventTypeFactoryTest {

    @Test
    void decodesSyncAndMultiByteTimestamp() {
        ByteBuffer stream = ByteBuffer.wrap(new byte[] {0, 0, 0, 0, 0, (byte) 0x80, (byte) 0xC0, (byte) 0x81, 0x01});

        Event sync = Event.create(stream);
        assertEquals(SwoEventType.SYNCHRONIZATION, sync.type());
        // The sync event's payload covers all six bytes of the packet.
        assertEquals(6, sync.payload().limit());

        Event timestamp = Event.create(stream);
        assertEquals(SwoEventType.LOCAL_TIMESTAMP, timestamp.type());
        // 0xC0 is the header. 0x81 gives 1 with its continuation bit set, and 0x01 gives 1 << 7 =
        // 128, so the total is 1 + 128 = 129.
        assertEquals(129L, timestamp.timestamp().getAsLong());
        // The two packets use up exactly the nine bytes.
        assertEquals(0, stream.remaining());
    }
}
