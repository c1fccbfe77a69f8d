package com.microchip.mplab.mdbcore.objectfileparsing;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

/**
 * Byte order conversions and LEB128 decoding shared by the object file readers.
 */
public class FormatUtils {

    /**
     * Byte order of multi-byte numbers: LSB is little-endian (least significant byte first), MSB
     * is big-endian.
     */
    public enum eByteOrder {
        /**
         * Each constant's number is what the int-order overloads compare against. get() maps any
         * unknown number to LSB, and BytesToNumber treats every order other than 2 as
         * little-endian.
         */
        LSB(1), MSB(2);

        private final int value;

        eByteOrder(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }

        public static eByteOrder get(int value) {
            for (eByteOrder o : values()) {
                if (o.value == value) {
                    return o;
                }
            }
            return LSB;
        }
    }

    /**
     * Reads len bytes (at most 8) from data at offset as an unsigned number in the given byte
     * order (an eByteOrder value).
     */
    public static Long BytesToNumber(byte[] data, int offset, int len, int order) {
        long result = 0;
        // A long holds eight bytes, so len is capped at 8 and any further bytes are never read;
        // len 0 or less gives 0.
        int n = Math.min(len, 8);
        if (order == eByteOrder.MSB.value()) {
            for (int i = 0; i < n; i++) {
                // Big-endian: bytes 12 34 at offset give 0x1234.
                result = (result << 8) | (data[offset + i] & 0xFFL);
            }
        } else {
            // Starts from the last byte so the byte at offset ends up lowest: bytes 12 34 give
            // 0x3412.
            for (int i = n - 1; i >= 0; i--) {
                result = (result << 8) | (data[offset + i] & 0xFFL);
            }
        }
        return result;
    }

    /**
     * Reads the first len bytes of data as an unsigned number in the given byte order.
     */
    public static Long BytesToNumber(byte[] data, int len, int order) {
        return BytesToNumber(data, 0, len, order);
    }

    public static Long BytesToNumber(byte[] data, int offset, int len, eByteOrder order) {
        return BytesToNumber(data, offset, len, order.value());
    }

    public static Long BytesToNumber(byte[] data, int len, eByteOrder order) {
        return BytesToNumber(data, 0, len, order.value());
    }

    /**
     * Reads len bytes (at most 8) from data at offset as a sign-extended number.
     */
    public static Long BytesToSignedNumber(byte[] data, int offset, int len, int order) {
        long v = BytesToNumber(data, offset, len, order);
        int n = Math.min(len, 8);
        // Shifting up and arithmetically back copies the top read bit into the rest. For example,
        // one byte 0xFF (shift 56) gives -1, and 0x7F stays 127. Eight bytes already fill the
        // long.
        if (n > 0 && n < 8) {
            int shift = 64 - 8 * n;
            v = (v << shift) >> shift;
        }
        return v;
    }

    /**
     * Reads len bytes from the iterator as an unsigned number; missing bytes count as zero.
     */
    public static Long BytesToNumberIter(ListIterator<Byte> it, int len, int order) {
        // The buffer starts zeroed, so a short iterator pads with zeros. With MSB, len 2 and one
        // byte 0x12 give 0x1200.
        byte[] b = new byte[len];
        for (int i = 0; i < len && it.hasNext(); i++) {
            b[i] = it.next();
        }
        return BytesToNumber(b, 0, len, order);
    }

    /**
     * Takes the next len bytes of the iterator (fewer if it ends first).
     */
    public static List<Byte> getBytesIter(ListIterator<Byte> it, long len) {
        ArrayList<Byte> list = new ArrayList<>();
        for (long i = 0; i < len && it.hasNext(); i++) {
            list.add(it.next());
        }
        return list;
    }

    /**
     * Decodes a LEB128 number from data at offset; lebLength tells how many bytes it took.
     */
    public static LEB128Result decodeLEB128Buf(byte[] data, int offset, boolean signed) {
        long result = 0;
        int shift = 0;
        int i = offset;
        byte b = 0;
        // Seven bits per byte, lowest group first; a set top bit means another byte follows. For
        // example, E5 8E 26 gives 624485, or signed C0 BB 78 gives -123456. Running out of data
        // returns what was decoded so far.
        while (i < data.length) {
            b = data[i++];
            // Groups past bit 63 are still consumed and counted in the length, but their bits are
            // dropped.
            if (shift < 64) {
                result |= ((long) (b & 0x7F)) << shift;
            }
            shift += 7;
            if ((b & 0x80) == 0) {
                break;
            }
        }
        // Bit 6 of the last byte is the sign. Bits from shift upwards are filled with ones unless
        // the data already reached 64 bits. With no bytes, b stays 0, so the result is 0 with
        // length 0.
        if (signed && shift < 64 && (b & 0x40) != 0) {
            result |= -1L << shift;
        }
        return new LEB128Result(result, i - offset);
    }

    /**
     * Decodes a LEB128 number at the buffer's position and moves the position past it.
     */
    public static Long DecodeLEB128Buf(ByteBuffer data, boolean signed) {
        // Same decoding as decodeLEB128Buf; relative get() leaves the position just after the last
        // byte read, or at the limit.
        long result = 0;
        int shift = 0;
        byte b = 0;
        while (data.hasRemaining()) {
            b = data.get();
            if (shift < 64) {
                result |= ((long) (b & 0x7F)) << shift;
            }
            shift += 7;
            if ((b & 0x80) == 0) {
                break;
            }
        }
        if (signed && shift < 64 && (b & 0x40) != 0) {
            result |= -1L << shift;
        }
        return result;
    }

    /**
     * Decodes a LEB128 number from the iterator, consuming its bytes.
     */
    public static Long DecodeLEB128Iter(ListIterator<Byte> it, boolean signed) {
        // Same decoding as decodeLEB128Buf; the iterator is left just after the last byte read.
        long result = 0;
        int shift = 0;
        byte b = 0;
        while (it.hasNext()) {
            b = it.next();
            if (shift < 64) {
                result |= ((long) (b & 0x7F)) << shift;
            }
            shift += 7;
            if ((b & 0x80) == 0) {
                break;
            }
        }
        if (signed && shift < 64 && (b & 0x40) != 0) {
            result |= -1L << shift;
        }
        return result;
    }

    /**
     * The message followed by the current call stack, for assertion texts.
     */
    public static String formatMessageWithStackTrace(String message) {
        // A null message gives the stack trace alone.
        StringBuilder sb = new StringBuilder(message == null ? "" : message);
        for (StackTraceElement e : Thread.currentThread().getStackTrace()) {
            sb.append("\n    at ").append(e.toString());
        }
        return sb.toString();
    }
}
