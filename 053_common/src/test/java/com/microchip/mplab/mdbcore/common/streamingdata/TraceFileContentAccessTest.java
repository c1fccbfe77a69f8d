package com.microchip.mplab.mdbcore.common.streamingdata;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Trace files as CircularFileBuffer leaves them: the records, and beside them the 25-byte ".inx"
 * (wrapped flag, next write offset, two config bytes, record length, time stamp config, format,
 * subtype, type, source).
 */
public class TraceFileContentAccessTest {

    static String write(File dir, byte[] records, int recordLength, int dataConfig, int tsConfig) throws Exception {
        File trace = new File(dir, "trace");
        Files.write(trace.toPath(), records);
        byte[] inx = new byte[25];
        // Only the low two bytes of the next write offset are set, big-endian: 3 * 0x100 = 0x300
        // gives 0x03, 0x00.
        inx[7] = (byte) (records.length >> 8);
        inx[8] = (byte) records.length;
        inx[10] = (byte) dataConfig;
        // For 0x100 byte 15 is 1 and byte 16 is 0, so a reader of only the lowest byte would see
        // length 0.
        inx[15] = (byte) (recordLength >> 8);
        inx[16] = (byte) recordLength;
        inx[20] = (byte) tsConfig;
        inx[21] = 2; // raw records of a REAL ICE trace (source 0)
        Files.write(new File(dir, "trace.inx").toPath(), inx);
        return trace.getPath();
    }

    @Test
    void recordLengthTakesAllFourBytes(@TempDir File dir) throws Exception {
        String trace = write(dir, new byte[3 * 0x100], 0x100, 0, 0);
        // 0x300 bytes in 0x100-byte records make three entries.
        assertEquals(3, TraceFileContentAccess.getNumberOfEntries(trace));
    }

    @Test
    void bigEndianPcAndShortTimeStamp(@TempDir File dir) throws Exception {
        // a 2-byte big-endian PC, then a 2-byte little-endian time stamp
        String trace = write(dir, new byte[]{0x12, 0x34, 0x78, 0x56}, 4, 0x12, 0x12);
        ArrayList<Object> entries = new ArrayList<>();
        TraceFileContentAccess.getEntries(trace, 0, 1, entries);
        assertEquals(1, entries.size());
        assertEquals(0x1234L, ((TraceContentPCEntry) entries.get(0)).cPC);
        // Bytes 0x78, 0x56 read little-endian give 0x5678.
        assertEquals(0x5678L, ((TraceContentPCEntry) entries.get(0)).cTimeStamp);
    }
}
