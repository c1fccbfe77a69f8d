package com.microchip.mplab.mdbcore.objectfileparsing.coff;

/**
 * The COFF string table that follows the symbol table. It starts with its own 4-byte length, and
 * offsets into it count from that length field.
 */
public class CoffStringTableSection {

    private final byte[] table;

    public CoffStringTableSection(byte[] table) {
        // A null table is treated as empty, so every lookup then returns "".
        this.table = (table == null) ? new byte[0] : table;
    }

    /** The zero-terminated string at offset, or "" when the offset is outside the table. */
    public String getString(long offset) {
        if (offset < 0 || offset >= table.length) {
            return "";
        }
        int start = (int) offset;
        int end = start;
        // A string with no terminator runs to the end of the table instead of failing.
        while (end < table.length && table[end] != 0) {
            end++;
        }
        // ISO-8859-1 maps each byte to exactly one char, so any byte sequence decodes without
        // replacement characters.
        return new String(table, start, end - start, java.nio.charset.StandardCharsets.ISO_8859_1);
    }
}
