package com.microchip.mplab.open.util.circularfilebuffer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * After a wrap, a read that runs past the newest byte is cut there.
 */
public class CircularBufferTest {

    @Test
    void aWrappedReadStopsAtTheNewestByte() {
        CircularBuffer buffer = new CircularBuffer(10);
        buffer.open(CircularFileBuffer.CFB_WRITE, true);
        // 14 bytes into a buffer of 10 forces a wrap of 4.
        byte[] data = new byte[14];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) i;
        }
        assertEquals(14, buffer.write(data, 0, 14)); // 10..13 overwrite 0..3; 4 is now the oldest
        buffer.close();
        buffer.open(CircularFileBuffer.CFB_READ, false);
        byte[] buf = new byte[4];
        // The read starts 8 bytes past the oldest byte (4), at byte 12. Of the 4 bytes asked for,
        // only 12 and 13 exist.
        assertEquals(2, buffer.read(buf, 0, 8, 4)); // 12 and 13, then the end
        assertEquals(12, buf[0]);
        assertEquals(13, buf[1]);
        buffer.close();
    }
}
