package com.microchip.mplab.mdbcore.objectfileparsing.dwarf;

/**
 * One row of a DWARF line number table.
 */
public class DwarfLineEntry {

    public long addr;
    /** Full path of the source file, with '/' separators. */
    public String file;
    public long line;
    public long column;
    public boolean isStatement;
    public boolean end_seq;
    /** Position among the rows that share this address (0 for the first). */
    public long view;
    /** Inline depth of the row (0 when not known). */
    public long depth;

    public DwarfLineEntry(long addr, String file, long line, long column, boolean isStatement, boolean endSeq, long view) {
        this.addr = addr;
        this.file = file;
        this.line = line;
        this.column = column;
        this.isStatement = isStatement;
        this.end_seq = endSeq;
        this.view = view;
    }

    /**
     * Same file: an exact match, or on Windows a case-insensitive one; a name without a directory
     * matches the last segment of the path.
     */
    public boolean isLineEqual(String fileName, boolean isWindows) {
        // A null on either side never matches.
        if (fileName == null || file == null) {
            return false;
        }
        String f = file;
        // A bare name is compared with the last segment only, so "main.c" matches
        // "/src/app/main.c". A name containing '/' must match the whole stored path.
        if (!fileName.contains("/")) {
            f = f.substring(f.lastIndexOf('/') + 1);
        }
        return isWindows ? f.equalsIgnoreCase(fileName) : f.equals(fileName);
    }

    /** Same file and line. */
    public boolean isLineEqual(String fileName, long lineNumber, boolean isWindows) {
        return line == lineNumber && isLineEqual(fileName, isWindows);
    }

    @Override
    public String toString() {
        return String.format("0x%X %s:%d%s%s", addr, file, line, isStatement ? " stmt" : "", end_seq ? " end" : "");
    }
}
