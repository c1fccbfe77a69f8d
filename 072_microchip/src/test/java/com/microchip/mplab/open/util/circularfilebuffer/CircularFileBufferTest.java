package com.microchip.mplab.open.util.circularfilebuffer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A wrapped file reopened through its saved index reads in logical order, oldest byte first: the
 * open pattern is searched from the oldest byte, and a read past the newest byte is cut there.
 */
public class CircularFileBufferTest {

    @Test
    void aWrappedFileReadsFromItsOldestByteToItsNewest(@TempDir File dir) {
        String name = new File(dir, "trace.bin").getPath();
        // The buffer holds 10 bytes.
        CircularFileBuffer out = new CircularFileBuffer(name, 10);
        // The index saved with this option is what lets the second instance find the oldest byte
        // after the wrap.
        assertEquals(CircularFileBuffer.CFB_NO_ERROR, out.open(CircularFileBuffer.CFB_WRITE, true, CircularFileBuffer.CFB_OPTION_PERSIST_FILE_INDEX));
        byte[] data = new byte[14];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) i;
        }
        assertEquals(14, out.write(data, 0, 14)); // 10..13 overwrite 0..3; 4 is now the oldest
        assertEquals(CircularFileBuffer.CFB_NO_ERROR, out.close());

        CircularFileBuffer in = new CircularFileBuffer(name, 10);
        // The pattern asks for byte 0 to be 6. It is searched from the oldest byte, 4, so the
        // first record read after open is 6.
        in.setMatchPatternOnOpenForRead(Map.of(0, 6));
        assertEquals(CircularFileBuffer.CFB_NO_ERROR, in.open(CircularFileBuffer.CFB_READ, false, CircularFileBuffer.CFB_OPTION_PERSIST_FILE_INDEX));
        byte[] buf = new byte[4];
        assertEquals(1, in.readRecord(buf, 0, 0, 1));
        assertEquals(6, buf[0]);
        // Four bytes are asked for, but the read stops at the newest byte, 13, so only 2 come
        // back.
        assertEquals(2, in.read(buf, 0, 8, 4)); // 12 and 13, then the end
        assertEquals(12, buf[0]);
        assertEquals(13, buf[1]);
        in.close();
    }
}
