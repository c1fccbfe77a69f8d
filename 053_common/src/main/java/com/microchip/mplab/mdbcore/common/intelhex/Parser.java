package com.microchip.mplab.mdbcore.common.intelhex;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Reads Intel HEX records from a stream and hands every data record, at its full address, to the
 * data listener. Extended segment and extended linear address records set the upper address;
 * start address records are skipped. The listener's eof() is called at the EOF record, or at the
 * end of the stream when that record is missing.
 */
public class Parser {

    private final InputStream input;
    private DataListener listener;

    public Parser(InputStream input) {
        this.input = input;
    }

    public void setDataListener(DataListener listener) {
        this.listener = listener;
    }

    /**
     * Parses the stream from its current position. The stream is not closed, so a resettable
     * stream can be parsed again.
     */
    public void parse() throws IntelHexException, IOException {
        // A parser built with a null stream fails here, before the listener hears anything.
        if (input == null) {
            throw new IOException("No input stream to parse");
        }
        // US-ASCII is enough for a colon and hex digits. The reader is never closed, because
        // closing it would also close the caller's stream.
        BufferedReader reader = new BufferedReader(new InputStreamReader(input, StandardCharsets.US_ASCII));
        long upperAddress = 0;
        int lineNo = 0;
        String line;
        while ((line = reader.readLine()) != null) {
            lineNo++;
            // Trimming drops the CR of CRLF files and any surrounding spaces; lines that end up
            // empty are skipped.
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            byte[] record = decode(line, lineNo);
            // decode guarantees that the record holds length + 5 bytes, so the copy of the data
            // below stays inside the record.
            int length = record[0] & 0xFF;
            int offset = ((record[1] & 0xFF) << 8) | (record[2] & 0xFF);
            RecordType type = RecordType.fromInt(record[3] & 0xFF);
            byte[] data = new byte[length];
            System.arraycopy(record, 4, data, 0, length);
            switch (type) {
                case DATA:
                    if (listener != null) {
                        // Example: after an EXT_LIN record with data 00 01, a data record at
                        // offset 0x0010 is reported at 0x10010.
                        listener.data(upperAddress + offset, data);
                    }
                    break;
                case EOF:
                    if (listener != null) {
                        listener.eof();
                    }
                    // Records after EOF are never read, and the listener's eof() runs only once.
                    return;
                case EXT_SEG:
                    checkLength(length, 2, lineNo);
                    // Segment base: data 12 34 gives 0x1234 << 4 = 0x12340, which is added to
                    // every later offset.
                    upperAddress = (((data[0] & 0xFFL) << 8) | (data[1] & 0xFFL)) << 4;
                    break;
                case EXT_LIN:
                    checkLength(length, 2, lineNo);
                    // Linear base: data 00 01 gives 0x10000. It replaces any earlier segment base.
                    upperAddress = (((data[0] & 0xFFL) << 8) | (data[1] & 0xFFL)) << 16;
                    break;
                case START_SEG:
                case START_LIN:
                    // Start address records carry no memory data, so they leave the address and
                    // the listener alone.
                    break;
                default:
                    throw new IntelHexException(String.format("Unknown record type 0x%02X at line %d", record[3] & 0xFF, lineNo));
            }
        }
        // end of stream without an EOF record
        if (listener != null) {
            listener.eof();
        }
    }

    private static void checkLength(int length, int expected, int lineNo) throws IntelHexException {
        if (length != expected) {
            throw new IntelHexException(String.format("Invalid record length at line %d", lineNo));
        }
    }

    /**
     * The bytes of one ":LLAAAATT...CC" record, without the colon, after checking its length and
     * checksum.
     */
    private static byte[] decode(String line, int lineNo) throws IntelHexException {
        // The shortest record is 11 characters: the colon plus 5 bytes with no data. A count of
        // hex digits that is not even is refused.
        if (line.charAt(0) != ':' || line.length() < 11 || (line.length() - 1) % 2 != 0) {
            throw new IntelHexException(String.format("Invalid record at line %d", lineNo));
        }
        int count = (line.length() - 1) / 2;
        byte[] bytes = new byte[count];
        int sum = 0;
        for (int i = 0; i < count; i++) {
            int hi = Character.digit(line.charAt(1 + 2 * i), 16);
            int lo = Character.digit(line.charAt(2 + 2 * i), 16);
            if (hi < 0 || lo < 0) {
                throw new IntelHexException(String.format("Invalid hex digit at line %d", lineNo));
            }
            bytes[i] = (byte) ((hi << 4) | lo);
            sum += bytes[i] & 0xFF;
        }
        // The length byte must match the rest of the record. With 8 data bytes, the length, two
        // address bytes, type and checksum make 13 bytes.
        if ((bytes[0] & 0xFF) + 5 != count) {
            throw new IntelHexException(String.format("Record length mismatch at line %d", lineNo));
        }
        // All the bytes, checksum included, must add to 0 modulo 256.
        if ((sum & 0xFF) != 0) {
            throw new IntelHexException(String.format("Checksum error at line %d", lineNo));
        }
        return bytes;
    }
}
