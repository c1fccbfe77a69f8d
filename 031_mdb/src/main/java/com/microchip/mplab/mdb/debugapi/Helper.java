package com.microchip.mplab.mdb.debugapi;

/**
 * Number parsing for command arguments: decimal, or hexadecimal with a 0x (or #) prefix, or octal
 * with a leading 0, optionally signed.
 */
public class Helper {

    public static int parseInt(String value) throws NumberFormatException {
        return (int) parseLong(value);
    }

    public static long parseLong(String value) throws NumberFormatException {
        String s = value.trim();
        // Long.decode refuses hex values with the top bit set (e.g. 0xFFFFFFFFFFFFFFFF), so those
        // are read as unsigned.
        if (s.toLowerCase().startsWith("0x")) {
            return Long.parseUnsignedLong(s.substring(2), 16);
        }
        return Long.decode(s);
    }
}
