/*
 * Inserts three bytes into an 8-byte buffer and extracts them a million times while a second
 * thread resets its pointers in a tight loop. Each extract must return either the empty code or
 * exactly the three bytes of that round.
 */
package com.microchip.mplab.open.util.circularfilebuffer;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.jupiter.api.Test;

/**
 * A reset from another thread lands between inserts and extracts, never inside one: what is
 * extracted is what was inserted, or nothing.
 */
public class CircularMemoryByteBufferTest {

    @Test
    void aResetFromAnotherThreadNeverMixesOldAndNewBytes() throws Exception {
        CircularMemoryByteBuffer buffer = new CircularMemoryByteBuffer();
        assertEquals(CircularMemoryByteBuffer.CMB_BYTE_NO_ERROR, buffer.initialize(8));
        AtomicBoolean done = new AtomicBoolean();
        Thread resetter = new Thread(() -> {
            while (!done.get()) {
                buffer.resetBufferPointers();
            }
        });
        resetter.start();
        try {
            byte[] out = new byte[3];
            for (int i = 0; i < 1_000_000; i++) {
                // Each round starts its bytes at i, so round 5 inserts 5, 6, 7 where round 4
                // inserted 4, 5, 6; bytes left over from an earlier round would fail the array
                // comparison.
                byte[] in = {(byte) i, (byte) (i + 1), (byte) (i + 2)};
                assertEquals(CircularMemoryByteBuffer.CMB_BYTE_NO_ERROR, buffer.insertData(in, 3));
                int n = buffer.extractData(out, 3);
                if (n != CircularMemoryByteBuffer.CMB_BYTE_BUFFER_EMPTY) {
                    assertEquals(3, n);
                    assertArrayEquals(in, out);
                }
            }
        } finally {
            // Set in the finally block so that the resetter's loop ends and the join returns even
            // when an assertion fails.
            done.set(true);
            resetter.join();
        }
    }
}
