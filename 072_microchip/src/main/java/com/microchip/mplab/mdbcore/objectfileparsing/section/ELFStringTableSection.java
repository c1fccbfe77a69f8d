package com.microchip.mplab.mdbcore.objectfileparsing.section;

import com.microchip.mplab.mdbcore.objectfileparsing.reader.MDBObjFileReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * The bytes of an ELF section read as a string table (zero-terminated strings found by offset).
 * Other sections may be loaded through it too, for their raw bytes.
 */
public class ELFStringTableSection {

    private final byte[] table;

    public ELFStringTableSection(MDBObjFileReader reader, int sectionIdx) throws IOException {
        this.table = reader.getSectionData(sectionIdx);
    }

    public byte[] getStringTable() {
        return table;
    }

    /** The string at offset, or "" when the offset is outside the table. */
    public String getString(long offset) {
        if (offset < 0 || offset >= table.length) {
            return "";
        }
        // The offset is below table.length here, so the int cast keeps its value.
        int s = (int) offset;
        int e = s;
        // A string with no terminating zero runs to the end of the table. An offset at a zero byte
        // gives "".
        while (e < table.length && table[e] != 0) {
            e++;
        }
        return new String(table, s, e - s, StandardCharsets.UTF_8);
    }
}
