/*
 * Decodes one compilation unit's line number program from raw .debug_line bytes into
 * DwarfLineEntry rows, and keeps the header's directory and file tables so each row can carry a
 * full path. execute reads the header through a private Cursor and fills the tables: inline for
 * versions below 5, through readEntryTable and readForm for version 5. It then hands the same
 * cursor to run, which simulates the line state machine and appends rows. The tables and row lists
 * are instance state that each execute call clears and refills, so the getters reflect only the
 * latest call. getFilePath and getDirectoryMap read those tables and use
 * DwarfStateMachine.FullPathFileName to join and clean paths.
 */
package com.microchip.mplab.mdbcore.objectfileparsing.dwarf;

import com.microchip.mplab.mdbcore.objectfileparsing.FormatUtils;
import com.microchip.mplab.mdbcore.objectfileparsing.LEB128Result;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The line number program of one compilation unit (.debug_line, DWARF versions 2 to 5): its
 * header tables and the rows the program produces.
 */
public class DwarfStatementList {

    /**
     * Directory table. Before version 5, index 0 is the compilation directory; in version 5 it is
     * whatever entry the header lists first.
     */
    private final List<String> directories = new ArrayList<>();
    /**
     * File names, parallel by index to fileDirs. A null slot (index 0 before version 5) marks a
     * position with no file, which getFilePath turns into an empty string.
     */
    private final List<String> fileNames = new ArrayList<>();
    private final List<Integer> fileDirs = new ArrayList<>();
    /**
     * Every emitted row in program order. redundant holds the same objects, not copies, for rows
     * that repeat their predecessor, and getValidDwarfLineEntries relies on that to filter by
     * identity.
     */
    private final List<DwarfLineEntry> entries = new ArrayList<>();
    private final List<DwarfLineEntry> redundant = new ArrayList<>();
    /**
     * Normalized to '/' separators and never null, so path joins can use it directly.
     */
    private final String compDir;
    private int version;
    /**
     * Set only after a whole program has run without an exception, and never cleared, so it stays
     * true from an earlier success even if a later call fails.
     */
    private boolean executed = false;

    public DwarfStatementList(String compDir) {
        this.compDir = (compDir == null) ? "" : compDir.replace('\\', '/');
    }

    /**
     * A read position over a byte array. Every read advances p by the bytes it consumed, so header
     * fields must be read in their on-disk order.
     */
    private static final class Cursor {
        final byte[] d;
        final int order;
        int p;

        Cursor(byte[] d, int p, int order) {
            this.d = d;
            this.p = p;
            this.order = order;
        }

        long num(int len) {
            long v = FormatUtils.BytesToNumber(d, p, len, order);
            p += len;
            return v;
        }

        int u8() {
            return d[p++] & 0xFF;
        }

        long uleb() {
            LEB128Result r = FormatUtils.decodeLEB128Buf(d, p, false);
            p += r.lebLength;
            return r.lebValue;
        }

        long sleb() {
            LEB128Result r = FormatUtils.decodeLEB128Buf(d, p, true);
            p += r.lebLength;
            return r.lebValue;
        }

        /**
         * Reads a NUL-terminated UTF-8 string and steps past the terminator. A lone NUL yields the
         * empty string that ends the tables before version 5.
         */
        String str() {
            int s = p;
            while (p < d.length && d[p] != 0) {
                p++;
            }
            String r = new String(d, s, p - s, StandardCharsets.UTF_8);
            p++;
            return r;
        }
    }

    /**
     * Runs the program at offset of the line section.
     *
     * @param line the .debug_line bytes
     * @param lineStr the .debug_line_str bytes (DWARF 5 string forms)
     * @param str the .debug_str bytes
     * @param offset the unit's DW_AT_stmt_list
     * @param order byte order (FormatUtils.eByteOrder value)
     * @param addressSize the unit's address size
     * @return false when the header could not be read
     */
    public boolean execute(byte[] line, byte[] lineStr, byte[] str, long offset, int order, int addressSize) {
        entries.clear();
        redundant.clear();
        // The 4-byte unit_length field must fit at offset; otherwise nothing is parsed and the
        // lists stay empty.
        if (line == null || offset < 0 || offset + 4 > line.length) {
            return false;
        }
        try {
            Cursor c = new Cursor(line, (int) offset, order);
            long unitLength = c.num(4);
            int offSize = 4;
            // The 0xFFFFFFFF escape selects the 64-bit format. The real length follows in 8 bytes,
            // and header_length and string-section offsets become 8 bytes wide too.
            if (unitLength == 0xFFFFFFFFL) {
                unitLength = c.num(8);
                offSize = 8;
            }
            // The unit's end is clamped to the array, so an oversized length stops at the last
            // byte. For example, a 32-bit unit at 0 with length 0x40 ends at 4 + 0x40 = 0x44.
            int end = (int) Math.min(line.length, c.p + unitLength);
            version = (int) c.num(2);
            int as = addressSize;
            // Version 5 headers carry their own address size and segment selector size; the
            // address size read here replaces the caller's.
            if (version >= 5) {
                as = c.u8();
                c.u8(); // segment selector size
            }
            long headerLength = c.num(offSize);
            // Computed right after reading header_length, so the cursor can later jump straight to
            // the opcodes however much of the header tables was consumed.
            int programStart = (int) (c.p + headerLength);
            int minInst = c.u8();
            // The maximum-operations-per-instruction field exists only from version 4; earlier
            // versions behave as if it were 1.
            int maxOps = (version >= 4) ? c.u8() : 1;
            boolean defaultIsStmt = c.u8() != 0;
            // line_base is a signed byte, so the cast recovers negative values; for example, 0xFB
            // becomes -5.
            int lineBase = (byte) c.u8();
            int lineRange = c.u8();
            int opcodeBase = c.u8();
            // Indexed by opcode, with slot 0 unused. The array has at least one element even when
            // opcode_base is 0.
            int[] stdLengths = new int[Math.max(opcodeBase, 1)];
            for (int i = 1; i < opcodeBase; i++) {
                stdLengths[i] = c.u8();
            }
            directories.clear();
            fileNames.clear();
            fileDirs.clear();
            if (version >= 5) {
                readEntryTable(c, lineStr, str, offSize, true);
                readEntryTable(c, lineStr, str, offSize, false);
            } else {
                // Before version 5, directory index 0 means the compilation directory, so compDir
                // is placed ahead of the include directories read from the header.
                directories.add(compDir);
                for (String d = c.str(); !d.isEmpty(); d = c.str()) {
                    directories.add(d);
                }
                // A null placeholder at index 0 makes the header's 1-based file numbers line up
                // with list indexes. The two uleb reads skipped after each directory index are the
                // modification time and the file length.
                fileNames.add(null);
                fileDirs.add(0);
                for (String f = c.str(); !f.isEmpty(); f = c.str()) {
                    fileDirs.add((int) c.uleb());
                    c.uleb();
                    c.uleb();
                    fileNames.add(f);
                }
            }
            c.p = programStart;
            run(c, end, minInst, Math.max(1, maxOps), defaultIsStmt, lineBase, lineRange, opcodeBase, stdLengths, as);
            executed = true;
            return true;
        } catch (RuntimeException ex) {
            return !entries.isEmpty();
        }
    }

    // DWARF 5 directory or file name table, described by (content type, form) pairs.
    private void readEntryTable(Cursor c, byte[] lineStr, byte[] str, int offSize, boolean dirs) {
        // Pairs of content type code and form code, applied in this order to every entry that
        // follows.
        int formatCount = c.u8();
        long[][] formats = new long[formatCount][2];
        for (int i = 0; i < formatCount; i++) {
            formats[i][0] = c.uleb();
            formats[i][1] = c.uleb();
        }
        long count = c.uleb();
        for (long n = 0; n < count; n++) {
            String path = null;
            int dir = 0;
            for (long[] f : formats) {
                Object v = readForm(c, (int) f[1], lineStr, str, offSize);
                // Only the path and the directory index are kept; values of other content types
                // are read just to advance the cursor.
                if (f[0] == 1) { // DW_LNCT_path
                    path = (v instanceof String) ? (String) v : null;
                } else if (f[0] == 2 && v instanceof Long) { // DW_LNCT_directory_index
                    dir = ((Long) v).intValue();
                }
            }
            if (dirs) {
                directories.add(path == null ? "" : path);
            } else {
                fileNames.add(path);
                fileDirs.add(dir);
            }
        }
    }

    /**
     * Reads one value in the given form and advances the cursor. Strings come back as String,
     * integers as Long, and skipped forms (data16, block) as null. Offsets into string sections
     * are offSize bytes wide. Any other form code throws, which ends execute.
     */
    private static Object readForm(Cursor c, int form, byte[] lineStr, byte[] str, int offSize) {
        switch (form) {
            case 0x08: // string
                return c.str();
            case 0x1f: // line_strp
                return zstring(lineStr, c.num(offSize));
            case 0x0e: // strp
                return zstring(str, c.num(offSize));
            case 0x0b: // data1
                return (long) c.u8();
            case 0x05: // data2
                return c.num(2);
            case 0x06: // data4
                return c.num(4);
            case 0x07: // data8
                return c.num(8);
            case 0x1e: // data16
                c.p += 16;
                return null;
            case 0x0f: // udata
                return c.uleb();
            case 0x09: { // block
                long len = c.uleb();
                c.p += (int) len;
                return null;
            }
            default:
                throw new IllegalStateException("unsupported line table form " + form);
        }
    }

    /**
     * Returns the NUL-terminated string at offset in a string section. A missing section or an
     * out-of-range offset gives "", and a string without a terminator runs to the array end.
     */
    private static String zstring(byte[] d, long offset) {
        if (d == null || offset < 0 || offset >= d.length) {
            return "";
        }
        int s = (int) offset;
        int e = s;
        while (e < d.length && d[e] != 0) {
            e++;
        }
        return new String(d, s, e - s, StandardCharsets.UTF_8);
    }

    private void run(Cursor c, int end, int minInst, int maxOps, boolean defaultIsStmt, int lineBase, int lineRange,
            int opcodeBase, int[] stdLengths, int addressSize) {
        long address = 0;
        int opIndex = 0;
        long file = 1;
        long line = 1;
        long column = 0;
        boolean isStmt = defaultIsStmt;
        // Set to -1 so the first row of every sequence gets view 0.
        long lastRowAddr = -1;
        long view = 0;
        while (c.p < end) {
            int op = c.u8();
            boolean emit = false;
            boolean endSeq = false;
            // For a special opcode, adj splits into an operation advance of adj / lineRange and a
            // line advance of lineBase + adj % lineRange. With opcodeBase 13, lineBase -5,
            // lineRange 14, minInst 1 and maxOps 1, opcode 0x4B gives adj 62: the address grows by
            // 4 and the line by -5 + 6 = 1.
            if (op >= opcodeBase) {
                int adj = op - opcodeBase;
                int adv = adj / lineRange;
                address += (long) minInst * ((opIndex + adv) / maxOps);
                opIndex = (opIndex + adv) % maxOps;
                line += lineBase + (adj % lineRange);
                emit = true;
            } else if (op == 0) {
                // An extended opcode starts with a ULEB length covering the sub-opcode and its
                // operands. next records where it ends, so the cursor lands there after any
                // sub-opcode, known or not.
                long len = c.uleb();
                int next = (int) (c.p + len);
                int sub = (len > 0) ? c.u8() : 0;
                switch (sub) {
                    case 1: // DW_LNE_end_sequence
                        endSeq = true;
                        emit = true;
                        break;
                    case 2: // DW_LNE_set_address
                        // The operand width is the length minus the sub-opcode byte, held to 1..8;
                        // for example, length 5 reads a 4-byte address.
                        address = c.num(Math.max(1, Math.min(8, (int) len - 1)));
                        opIndex = 0;
                        break;
                    // Appended after the header's files, so its index follows theirs. Its
                    // modification time and length are skipped by the jump to next.
                    case 3: { // DW_LNE_define_file
                        String f = c.str();
                        fileDirs.add((int) c.uleb());
                        fileNames.add(f);
                        break;
                    }
                    default:
                        break;
                }
                c.p = next;
            } else {
                switch (op) {
                    case 1: // DW_LNS_copy
                        emit = true;
                        break;
                    case 2: { // DW_LNS_advance_pc
                        long adv = c.uleb();
                        address += minInst * ((opIndex + adv) / maxOps);
                        opIndex = (int) ((opIndex + adv) % maxOps);
                        break;
                    }
                    case 3: // DW_LNS_advance_line
                        line += c.sleb();
                        break;
                    case 4: // DW_LNS_set_file
                        file = c.uleb();
                        break;
                    case 5: // DW_LNS_set_column
                        column = c.uleb();
                        break;
                    case 6: // DW_LNS_negate_stmt
                        isStmt = !isStmt;
                        break;
                    case 7: // DW_LNS_set_basic_block
                        break;
                    case 8: { // DW_LNS_const_add_pc
                        // Advances the address as special opcode 255 would, without changing the
                        // line or emitting a row. For example, opcodeBase 13 and lineRange 14 give
                        // (255 - 13) / 14 = 17 operations.
                        int adv = (255 - opcodeBase) / lineRange;
                        address += (long) minInst * ((opIndex + adv) / maxOps);
                        opIndex = (opIndex + adv) % maxOps;
                        break;
                    }
                    // The 2-byte operand is added unscaled by minInst.
                    case 9: // DW_LNS_fixed_advance_pc
                        address += c.num(2);
                        opIndex = 0;
                        break;
                    case 10: // DW_LNS_set_prologue_end
                    case 11: // DW_LNS_set_epilogue_begin
                        break;
                    case 12: // DW_LNS_set_isa
                        c.uleb();
                        break;
                    default:
                        // Unknown standard opcodes are skipped by reading as many ULEB operands as
                        // the header's opcode length table gives for them.
                        for (int i = 0; i < stdLengths[op]; i++) {
                            c.uleb();
                        }
                        break;
                }
            }
            if (emit) {
                // Counts rows at one address within a sequence: three rows at 0x100 get views 0, 1
                // and 2, and a row at a new address restarts at 0.
                view = (address == lastRowAddr) ? view + 1 : 0;
                lastRowAddr = address;
                // The file index is resolved to a path now, so files defined later do not alter
                // earlier rows.
                DwarfLineEntry e = new DwarfLineEntry(address, getFilePath((int) file), line, column, isStmt, endSeq, view);
                if (!entries.isEmpty()) {
                    DwarfLineEntry prev = entries.get(entries.size() - 1);
                    // A row is redundant when it matches the previous row on address, file, line
                    // and statement flag and neither row ends a sequence. It is still added to
                    // entries and is also listed in redundant.
                    if (!endSeq && !prev.end_seq && prev.addr == e.addr && prev.line == e.line
                            && prev.file != null && prev.file.equals(e.file) && prev.isStatement == e.isStatement) {
                        redundant.add(e);
                    }
                }
                entries.add(e);
            }
            if (endSeq) {
                address = 0;
                opIndex = 0;
                file = 1;
                line = 1;
                column = 0;
                isStmt = defaultIsStmt;
                lastRowAddr = -1;
                view = 0;
            }
        }
    }

    public boolean isExecuted() {
        return executed;
    }

    public int getVersion() {
        return version;
    }

    /** All rows, in program order. */
    public List<DwarfLineEntry> getDwarfLineEntries() {
        return entries;
    }

    /** Rows that repeat the row before them (same address, file, line and statement flag). */
    public List<DwarfLineEntry> getRedundantDwarfLineEntries() {
        return redundant;
    }

    /** Rows without the redundant ones. */
    public List<DwarfLineEntry> getValidDwarfLineEntries() {
        // Membership is tested by object identity, which matches the shared objects that run put
        // into both lists. Entry order is kept.
        List<DwarfLineEntry> list = new ArrayList<>(entries.size());
        java.util.Set<DwarfLineEntry> skip = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());
        skip.addAll(redundant);
        for (DwarfLineEntry e : entries) {
            if (!skip.contains(e)) {
                list.add(e);
            }
        }
        return list;
    }

    /**
     * Path of a file table entry: the directory (joined to the compilation directory when
     * relative) and the name, with '/' separators; "" for an unknown index.
     */
    public String getFilePath(int index) {
        if (index < 0 || index >= fileNames.size() || fileNames.get(index) == null) {
            return "";
        }
        String name = fileNames.get(index).replace('\\', '/');
        int d = fileDirs.get(index);
        String dir = (d >= 0 && d < directories.size()) ? directories.get(d).replace('\\', '/') : "";
        // An absolute file name ignores its directory and is only cleaned.
        if (name.startsWith("/") || (name.length() > 1 && name.charAt(1) == ':')) {
            return DwarfStateMachine.FullPathFileName(null, name);
        }
        // A relative directory is first joined to compDir. For example, compDir "/work", dir "src"
        // and name "../inc/x.h" give "/work/src", then "/work/inc/x.h".
        if (!dir.isEmpty() && !(dir.startsWith("/") || (dir.length() > 1 && dir.charAt(1) == ':'))) {
            dir = DwarfStateMachine.FullPathFileName(compDir, dir);
        }
        // An empty or out-of-range directory falls back to compDir.
        return DwarfStateMachine.FullPathFileName(dir.isEmpty() ? compDir : dir, name);
    }

    /** The absolute form of a file path: joined to the compilation directory when relative. */
    public String getFileEntryAbsolutePath(String compilationDir, String filePath) {
        // Uses no instance state; an absolute filePath is only cleaned.
        return DwarfStateMachine.FullPathFileName(compilationDir, filePath);
    }

    /** Every file of the table (by full path) mapped to the compilation directory. */
    public Map<String, String> getDirectoryMap() {
        // The LinkedHashMap keeps table order, and files that resolve to the same path collapse
        // into one key. Null slots are skipped, and every value is this unit's compDir.
        Map<String, String> map = new LinkedHashMap<>();
        for (int i = 0; i < fileNames.size(); i++) {
            if (fileNames.get(i) != null) {
                map.put(getFilePath(i), compDir);
            }
        }
        return map;
    }
}
