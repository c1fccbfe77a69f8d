/*
 * Reads the DWARF .debug_info section of an ELF file into CompilationUnit objects, each holding a
 * tree of DwarfEntry nodes. The constructors first bind a reader through safelyInitFileReferences
 * and then run parse. parse walks the unit headers, parses each abbreviation table once per
 * offset, and hands each unit body to readEntries, which decodes attribute values through
 * readValue. Section bytes are fetched once through getSectionBytes and cached in sections.
 * strOffsetsBase is set from each unit's root entry before strx forms of that unit are resolved.
 * The query methods scan the units list linearly.
 */
package com.microchip.mplab.mdbcore.objectfileparsing;

import com.microchip.mplab.mdbcore.objectfileparsing.dwarf.DwarfEntry;
import com.microchip.mplab.mdbcore.objectfileparsing.dwarfconsts.ATE;
import com.microchip.mplab.mdbcore.objectfileparsing.dwarfconsts.ATTR;
import com.microchip.mplab.mdbcore.objectfileparsing.dwarfconsts.FORM;
import com.microchip.mplab.mdbcore.objectfileparsing.dwarfconsts.LANG;
import com.microchip.mplab.mdbcore.objectfileparsing.reader.DwarfReader;
import com.microchip.mplab.mdbcore.objectfileparsing.section.DwarfAttribute;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import org.eclipse.collections.api.factory.Lists;
import org.eclipse.collections.api.list.MutableList;

/**
 * The DWARF debugging information of an ELF file (DWARF versions 2 to 5): every unit of
 * .debug_info with its tree of entries, read when the object is made. Line tables are read per
 * unit on request. The file is read through its own MDBFileMagic, which dispose() closes; the
 * parsed units stay usable after that.
 */
public class Dwarf {

    private MDBFileMagic fileMagic;
    private DwarfReader reader;
    /**
     * True only when this object opened the file itself, through the String constructor or the
     * String overload of safelyInitFileReferences; dispose closes fileMagic only then.
     */
    private boolean ownsMagic;
    private String fileName;
    /**
     * Stays LSB until safelyInitFileReferences copies the reader's order; Cursor.num and strx
     * decode multi-byte numbers with it.
     */
    private int byteOrder = FormatUtils.eByteOrder.LSB.value();
    /**
     * Cache by section name that also keeps empty arrays, so a missing section is asked of the
     * reader only once; cached bytes remain available after dispose.
     */
    private final HashMap<String, byte[]> sections = new HashMap<>();
    private final List<CompilationUnit> units = new ArrayList<>();
    /**
     * Belongs to the unit being read: readEntries sets it at each unit's root entry, and units are
     * parsed one after another, so strx always sees the current unit's base.
     */
    private long strOffsetsBase;

    /** Reads the DWARF data of an opened file; dataPadded is set for 16-bit dsPIC images. */
    public Dwarf(MDBFileMagic fileMagic, boolean dataPadded) throws IOException {
        safelyInitFileReferences(fileMagic, dataPadded);
        // Set after the shared initializer, so a file passed in by the caller is left open by
        // dispose.
        ownsMagic = false;
        parse();
    }

    /** Opens the file and reads its DWARF data. */
    public Dwarf(String fileName) throws IOException {
        MDBFileMagic magic = new MDBFileMagic(fileName, false);
        // dataPadded is not given here, so it is derived from the ELF machine and flags of the
        // freshly opened file.
        safelyInitFileReferences(magic, MDBFileMagic.is16bitDSPIC(magic.getElfMachine(), magic.getElfFlags()));
        ownsMagic = true;
        parse();
    }

    /** Points this object at a (new) opened file, e.g. after dispose(). */
    public final synchronized void safelyInitFileReferences(MDBFileMagic fileMagic, boolean dataPadded) throws IOException {
        this.fileMagic = fileMagic;
        this.fileName = fileMagic.getFileName();
        this.reader = new DwarfReader(fileMagic, dataPadded);
        // Must follow the reader's creation, because the byte order comes from the reader.
        this.byteOrder = reader.getByteOrder();
    }

    /** Opens the file again after dispose(); the parsed units are kept. */
    public synchronized void safelyInitFileReferences(String fileName) throws IOException {
        MDBFileMagic magic = new MDBFileMagic(fileName, false);
        safelyInitFileReferences(magic, MDBFileMagic.is16bitDSPIC(magic.getElfMachine(), magic.getElfFlags()));
        ownsMagic = true;
    }

    public DwarfReader getReader() {
        return reader;
    }

    public String getFileName() {
        return fileName;
    }

    int getByteOrder() {
        return byteOrder;
    }

    /** The bytes of a section (empty when missing or when the file is no longer open). */
    synchronized byte[] getSectionBytes(String name) {
        // A cache hit returns the same array instance to every caller, so callers must not modify
        // it.
        byte[] b = sections.get(name);
        if (b == null) {
            try {
                // Once the reader is gone an uncached section yields an empty array, and that
                // empty result is cached like any other.
                b = (reader != null && !reader.isDisposed()) ? reader.getSectionBytes(name) : new byte[0];
            } catch (IOException ex) {
                // A read failure is treated like a missing section rather than passed to the
                // caller.
                b = new byte[0];
            }
            sections.put(name, b);
        }
        return b;
    }

    public boolean readerDisposed() {
        return reader == null || reader.isDisposed();
    }

    /** Lets go of the file (closing it when this object opened it). */
    public synchronized void dispose() {
        if (reader != null) {
            // The reader is cleared before it is disposed.
            reader.clear();
            reader.dispose();
        }
        if (ownsMagic && fileMagic != null) {
            fileMagic.dispose();
        }
        // A null reader makes readerDisposed true and makes getSectionBytes answer uncached names
        // with empty arrays.
        reader = null;
    }

    // ------------------------------------------------------------------ queries

    /** All units in file order (a new set each call). */
    public LinkedHashSet<CompilationUnit> getCompilationUnits() {
        // A copy, so callers cannot change the internal list; the order is file order because
        // units are appended as parsed.
        return new LinkedHashSet<>(units);
    }

    /** The unit whose header is at this .debug_info offset, or null. */
    public CompilationUnit getCompilationUnit(long unitOffset) {
        for (CompilationUnit cu : units) {
            // Exact match on the header offset only; an offset inside a unit needs
            // getCompilationUnitFromDebugInfoOffset.
            if (cu.unit_offset == unitOffset) {
                return cu;
            }
        }
        return null;
    }

    /**
     * The units whose primary source file, or a file of whose line table, is the named file
     * (a full path, or a bare name matched against the last path segment). Line tables not read
     * yet are read for this, so this can fail like any read of the file.
     */
    public HashSet<CompilationUnit> getCompilationUnit(String file) throws IOException {
        LinkedHashSet<CompilationUnit> set = new LinkedHashSet<>();
        if (file == null) {
            return set;
        }
        // Backslashes become slashes on both sides, so "C:\src\main.c" and "C:/src/main.c" compare
        // equal.
        String f = file.replace('\\', '/');
        // With no slash the query is a bare name, so "main.c" matches a unit whose source is
        // "C:\src\main.c".
        boolean bare = !f.contains("/");
        for (CompilationUnit cu : units) {
            if (matches(cu.getSourceFileFullName(), f, bare) || matches(cu.getSourceFileName(), f, bare)) {
                set.add(cu);
                // A unit that matched by its source name skips the directory-map scan, so it is
                // added once.
                continue;
            }
            // Each key of the unit's directory map is compared as a path; the first hit adds the
            // unit and ends the scan.
            for (String p : cu.getDirectoryMap().keySet()) {
                if (matches(p, f, bare)) {
                    set.add(cu);
                    break;
                }
            }
        }
        // The LinkedHashSet is returned as a HashSet, but its iteration still follows file order.
        return set;
    }

    private static boolean matches(String path, String f, boolean bare) {
        if (path == null) {
            return false;
        }
        String p = path.replace('\\', '/');
        if (bare) {
            // lastIndexOf returns -1 when there is no slash, so adding one keeps the whole string.
            p = p.substring(p.lastIndexOf('/') + 1);
        }
        // Case-sensitive exact comparison after normalising.
        return p.equals(f);
    }

    /** The unit that holds this .debug_info offset, or null. */
    public CompilationUnit getCompilationUnitFromDebugInfoOffset(long offset) {
        for (CompilationUnit cu : units) {
            // Half-open range: the end offset is where the next unit's header begins, so a
            // boundary offset belongs to the later unit.
            if (offset >= cu.unit_offset && offset < cu.getEndOffset()) {
                return cu;
            }
        }
        return null;
    }

    /** The entry at a .debug_info offset, in whichever unit holds it, or null. */
    public DwarfEntry getEntryAtOffset(long offset) {
        CompilationUnit cu = getCompilationUnitFromDebugInfoOffset(offset);
        // Narrows to the unit first, because entry lookup is per unit.
        return (cu == null) ? null : cu.getEntry(offset);
    }

    /** The partial units (imported by other units). */
    public MutableList<CompilationUnit> getArtificialCompilationUnits() {
        MutableList<CompilationUnit> list = Lists.mutable.empty();
        for (CompilationUnit cu : units) {
            if (cu.isArtificialUnit()) {
                list.add(cu);
            }
        }
        return list;
    }

    public boolean hasArtificialCompUnits() {
        return !getArtificialCompilationUnits().isEmpty();
    }

    // ------------------------------------------------------------------ parsing

    private static final class Abbrev {
        /**
         * The attrs, forms and implicit arrays are parallel: index i describes the i-th attribute
         * of an entry, in encoded order.
         */
        int tag;
        boolean children;
        int[] attrs;
        int[] forms;
        /**
         * Holds the value of DW_FORM_implicit_const (0x21), which is stored in the abbreviation
         * declaration rather than in each entry; it is 0 for other forms.
         */
        long[] implicit;
    }

    /**
     * An inner class, so num can read the enclosing object's byteOrder.
     */
    private final class Cursor {
        final byte[] d;
        /**
         * Absolute index into d; every read advances it past what it consumed.
         */
        int p;

        Cursor(byte[] d, int p) {
            this.d = d;
            this.p = p;
        }

        long num(int len) {
            long v = FormatUtils.BytesToNumber(d, p, len, byteOrder);
            p += len;
            return v;
        }

        int u8() {
            // Masked so the byte is read as unsigned 0 to 255.
            return d[p++] & 0xFF;
        }

        long uleb() {
            LEB128Result r = FormatUtils.decodeLEB128Buf(d, p, false);
            // lebLength is the number of encoded bytes, so the cursor lands on the next field.
            p += r.lebLength;
            return r.lebValue;
        }

        long sleb() {
            LEB128Result r = FormatUtils.decodeLEB128Buf(d, p, true);
            p += r.lebLength;
            return r.lebValue;
        }

        byte[] bytes(int n) {
            // Arrays.copyOfRange pads with zeros when p + n runs past the array, and p still
            // advances by n.
            byte[] b = Arrays.copyOfRange(d, p, p + n);
            p += n;
            return b;
        }

        String str() {
            int s = p;
            // Stops at a NUL or at the end of the data; the following p++ steps over the
            // terminator.
            while (p < d.length && d[p] != 0) {
                p++;
            }
            String r = new String(d, s, p - s, StandardCharsets.UTF_8);
            p++;
            return r;
        }
    }

    /**
     * Parses one abbreviation table starting at offset and stopping at code 0 or at the end of
     * .debug_abbrev.
     */
    private HashMap<Long, Abbrev> readAbbrevs(byte[] abbrev, long offset) {
        HashMap<Long, Abbrev> map = new HashMap<>();
        Cursor c = new Cursor(abbrev, (int) offset);
        while (c.p < abbrev.length) {
            long code = c.uleb();
            if (code == 0) {
                break;
            }
            Abbrev a = new Abbrev();
            a.tag = (int) c.uleb();
            // The has-children flag is one plain byte, not a LEB128 number.
            a.children = c.u8() != 0;
            List<long[]> specs = new ArrayList<>();
            while (true) {
                long at = c.uleb();
                long form = c.uleb();
                long implicit = 0;
                // The implicit constant follows its form as a signed LEB128; the terminating pair
                // has form 0, so no extra read happens for it.
                if (form == 0x21) {
                    implicit = c.sleb();
                }
                // The (0, 0) pair ends the attribute list of this declaration.
                if (at == 0 && form == 0) {
                    break;
                }
                specs.add(new long[]{at, form, implicit});
            }
            a.attrs = new int[specs.size()];
            a.forms = new int[specs.size()];
            a.implicit = new long[specs.size()];
            for (int i = 0; i < specs.size(); i++) {
                a.attrs[i] = (int) specs.get(i)[0];
                a.forms[i] = (int) specs.get(i)[1];
                a.implicit[i] = specs.get(i)[2];
            }
            // A repeated code replaces the earlier declaration.
            map.put(code, a);
        }
        return map;
    }

    private void parse() {
        byte[] info = getSectionBytes(".debug_info");
        byte[] abbrev = getSectionBytes(".debug_abbrev");
        // read now so that line tables can still be built after the file is let go
        getSectionBytes(".debug_line");
        getSectionBytes(".debug_line_str");
        getSectionBytes(".debug_str");
        HashMap<Long, HashMap<Long, Abbrev>> abbrevCache = new HashMap<>();
        int p = 0;
        // Eleven bytes is the smallest 32-bit header before version 5: length 4, version 2,
        // abbreviation offset 4 and address size 1. A shorter tail is ignored.
        while (p + 11 <= info.length) {
            Cursor c = new Cursor(info, p);
            long unitLength = c.num(4);
            int offSize = 4;
            // 0xFFFFFFFF marks 64-bit DWARF: the real length follows in 8 bytes, and section
            // offsets inside the unit become 8 bytes.
            if (unitLength == 0xFFFFFFFFL) {
                unitLength = c.num(8);
                offSize = 8;
            }
            // A zero length ends the parse of the whole section, not just this unit.
            if (unitLength == 0) {
                break;
            }
            // The length counts bytes after the length field. For a 32-bit unit at 0 with length
            // 0x40, c.p is 4 and end is 0x44. The result is clamped to the section size.
            int end = (int) Math.min(info.length, c.p + unitLength);
            CompilationUnit cu = new CompilationUnit(this, p);
            cu.version = (int) c.num(2);
            long abbrevOffset;
            // Version 5 places the unit type and address size before the abbreviation offset;
            // earlier versions place the abbreviation offset first.
            if (cu.version >= 5) {
                int unitType = c.u8();
                cu.address_size = (byte) c.u8();
                abbrevOffset = c.num(offSize);
                if (unitType == 0x02 || unitType == 0x06) { // type units: signature, type offset
                    // Type units carry an 8-byte signature plus a type offset of offSize bytes,
                    // which are skipped.
                    c.p += 8 + offSize;
                } else if (unitType == 0x04 || unitType == 0x05) { // skeleton, split: dwo id
                    // Skeleton and split compile units carry an 8-byte id, which is skipped.
                    c.p += 8;
                }
            } else {
                abbrevOffset = c.num(offSize);
                cu.address_size = (byte) c.u8();
            }
            cu.setEndOffset(end);
            // Units that share an abbreviation offset share one parsed table.
            HashMap<Long, Abbrev> abbrevs = abbrevCache.computeIfAbsent(abbrevOffset, o -> readAbbrevs(abbrev, o));
            try {
                // An unknown form or an index error ends only this unit; parsing continues at the
                // next header.
                readEntries(c, end, cu, abbrevs, offSize);
            } catch (RuntimeException ex) {
                // a damaged unit keeps the entries read so far
            }
            // A unit with no root entry is dropped.
            if (cu.root != null) {
                units.add(cu);
            }
            // The next unit starts at the header-derived end, however far entry reading got.
            p = end;
        }
    }

    private void readEntries(Cursor c, int end, CompilationUnit cu, HashMap<Long, Abbrev> abbrevs, int offSize) {
        // Stack of open entries with children; its top is the parent of the next entry.
        List<DwarfEntry> parents = new ArrayList<>();
        while (c.p < end) {
            long offset = c.p;
            long code = c.uleb();
            DwarfEntry parent = parents.isEmpty() ? null : parents.get(parents.size() - 1);
            // Code 0 closes the current parent. It is recorded as a tag-0 child and the stack is
            // popped; at top level it is skipped as padding.
            if (code == 0) {
                if (parent != null) {
                    DwarfEntry nul = new DwarfEntry(cu, offset, 0, parent);
                    parent.addChild(nul);
                    parents.remove(parents.size() - 1);
                }
                continue;
            }
            Abbrev a = abbrevs.get(code);
            if (a == null) {
                // An unknown abbreviation code stops this unit and keeps the entries read so far.
                return;
            }
            DwarfEntry e = new DwarfEntry(cu, offset, a.tag, parent);
            if (parent == null && cu.root == null) { // the unit entry: find its DW_AT_str_offsets_base first
                // The default base skips a .debug_str_offsets header: 8 bytes in 32-bit DWARF
                // (length 4, version 2, padding 2) and 16 in 64-bit.
                strOffsetsBase = (offSize == 8) ? 16 : 8;
                // A separate cursor reads ahead, because strx attributes can come before
                // DW_AT_str_offsets_base (0x72) in the root entry; strings read in this pass use
                // the default base.
                Cursor pre = new Cursor(c.d, c.p);
                for (int i = 0; i < a.attrs.length; i++) {
                    // An indirect form stores the real form as a ULEB128 just before the value, so
                    // the look-ahead must consume it too.
                    int form = (a.forms[i] == 0x16) ? (int) pre.uleb() : a.forms[i];
                    Object v = readValue(pre, form, cu, offSize, a.implicit[i]);
                    if (a.attrs[i] == 0x72 && v instanceof Number) {
                        strOffsetsBase = ((Number) v).longValue();
                    }
                }
            }
            for (int i = 0; i < a.attrs.length; i++) {
                ATTR at = ATTR.get(a.attrs[i]);
                int form = a.forms[i];
                if (form == 0x16) { // indirect
                    // The indirect form is resolved here, and the resolved form is what the
                    // attribute records.
                    form = (int) c.uleb();
                }
                Object v = readValue(c, form, cu, offSize, a.implicit[i]);
                if (at == ATTR.DW_AT_language && v instanceof Number) {
                    // Only the low 16 bits are looked up; an unknown language keeps the raw
                    // number.
                    LANG l = LANG.get(((Number) v).intValue() & 0xFFFF);
                    if (l != null) {
                        v = l;
                    }
                } else if (at == ATTR.DW_AT_encoding && v instanceof Number) {
                    // Only the low 8 bits are looked up; DW_ATE_unknown keeps the raw number.
                    int code2 = ((Number) v).intValue() & 0xFF;
                    ATE t = ATE.get(code2);
                    if (t != ATE.DW_ATE_unknown) {
                        v = t;
                    }
                }
                e.addAttribute(new DwarfAttribute(at, a.attrs[i], FORM.get(form), v));
            }
            // Registered so the unit can find the entry by its offset.
            cu.register(e);
            if (parent == null) {
                // Only the first top-level entry becomes the root; later top-level entries are
                // registered but not attached to the tree.
                if (cu.root == null) {
                    cu.root = e;
                }
            } else {
                parent.addChild(e);
            }
            // Later entries become its children until a null entry pops it.
            if (a.children) {
                parents.add(e);
            }
        }
    }

    /**
     * Values that fit in an int become Integer, others Long: ULEB 300 gives Integer 300, and
     * 0x100000000 gives Long.
     */
    private static Object small(long v) {
        return (v >= Integer.MIN_VALUE && v <= Integer.MAX_VALUE) ? (Object) Integer.valueOf((int) v) : (Object) Long.valueOf(v);
    }

    private Object readValue(Cursor c, int form, CompilationUnit cu, int offSize, long implicit) {
        switch (form) {
            case 0x01: // addr
                // Addresses are kept as raw bytes, address_size long.
                return c.bytes(cu.address_size);
            case 0x03: // block2
                return c.bytes((int) c.num(2));
            case 0x04: // block4
                return c.bytes((int) c.num(4));
            case 0x05: { // data2
                long v = c.num(2);
                // Values of 0x8000 and above become Integer so they stay positive: 0xFFFF gives
                // Integer 65535, not Short -1.
                return (v < 0x8000) ? (Object) Short.valueOf((short) v) : (Object) Integer.valueOf((int) v);
            }
            case 0x06: // data4
                return Integer.valueOf((int) c.num(4));
            case 0x07: // data8
                return Long.valueOf(c.num(8));
            case 0x08: // string
                return c.str();
            case 0x09: // block
            case 0x18: // exprloc
                return c.bytes((int) c.uleb());
            case 0x0a: // block1
                return c.bytes(c.u8());
            case 0x0b: { // data1
                int v = c.u8();
                // Values of 0x80 and above become Short so they stay positive: 200 gives Short
                // 200.
                return (v < 0x80) ? (Object) Byte.valueOf((byte) v) : (Object) Short.valueOf((short) v);
            }
            case 0x0c: // flag
                return Boolean.valueOf(c.u8() != 0);
            case 0x0d: // sdata
                return small(c.sleb());
            case 0x0e: // strp
                // An offset of offSize bytes into .debug_str.
                return zstring(getSectionBytes(".debug_str"), c.num(offSize));
            case 0x0f: // udata
                return small(c.uleb());
            case 0x10: // ref_addr
                // DWARF 2 sizes ref_addr by the address size; later versions use the offset size.
                return small(c.num(cu.version <= 2 ? cu.address_size : offSize));
            case 0x11: // ref1
                // This and the following reference forms return raw offsets, which are not
                // resolved to entries here.
                return Integer.valueOf(c.u8());
            case 0x12: // ref2
                return Integer.valueOf((int) c.num(2));
            case 0x13: // ref4
                return Integer.valueOf((int) c.num(4));
            case 0x14: // ref8
                // ref8 is kept as 8 raw bytes.
                return c.bytes(8);
            case 0x15: // ref_udata
                return small(c.uleb());
            case 0x17: // sec_offset
                return small(c.num(offSize));
            case 0x19: // flag_present
                // flag_present takes no bytes in the entry.
                return Boolean.TRUE;
            case 0x1a: // strx
                return strx(c.uleb(), offSize);
            case 0x1b: // addrx
                return small(c.uleb());
            case 0x1c: // ref_sup4
                return Integer.valueOf((int) c.num(4));
            case 0x1d: // strp_sup
                return small(c.num(offSize));
            case 0x1e: // data16
                return c.bytes(16);
            case 0x1f: // line_strp
                return zstring(getSectionBytes(".debug_line_str"), c.num(offSize));
            case 0x20: // ref_sig8
                return Long.valueOf(c.num(8));
            case 0x21: // implicit_const
                // No bytes are consumed; the value comes from the abbreviation.
                return small(implicit);
            case 0x22: // loclistx
            case 0x23: // rnglistx
                return small(c.uleb());
            case 0x24: // ref_sup8
                return Long.valueOf(c.num(8));
            case 0x25: // strx1
                return strx(c.num(1), offSize);
            case 0x26: // strx2
                return strx(c.num(2), offSize);
            case 0x27: // strx3
                return strx(c.num(3), offSize);
            case 0x28: // strx4
                return strx(c.num(4), offSize);
            case 0x29: // addrx1
                return small(c.num(1));
            case 0x2a: // addrx2
                return small(c.num(2));
            case 0x2b: // addrx3
                return small(c.num(3));
            case 0x2c: // addrx4
                return small(c.num(4));
            default:
                // Caught in parse, where it ends the current unit.
                throw new IllegalStateException("unknown DWARF form " + form);
        }
    }

    // A string by index through .debug_str_offsets (from the current unit's string offsets base).
    private String strx(long index, int offSize) {
        byte[] offsets = getSectionBytes(".debug_str_offsets");
        long base = strOffsetsBase;
        // Slot address is base plus index times offSize: base 8, index 3, 32-bit gives 20, and the
        // 4 bytes there are an offset into .debug_str.
        int p = (int) (base + index * offSize);
        if (p + offSize > offsets.length) {
            // An index past the end of .debug_str_offsets yields an empty string.
            return "";
        }
        long off = FormatUtils.BytesToNumber(offsets, p, offSize, byteOrder);
        return zstring(getSectionBytes(".debug_str"), off);
    }

    private static String zstring(byte[] d, long offset) {
        // A null section, a negative offset or an offset at or past the end gives an empty string.
        if (d == null || offset < 0 || offset >= d.length) {
            return "";
        }
        int s = (int) offset;
        int e = s;
        // The string runs to a NUL or to the end of the section.
        while (e < d.length && d[e] != 0) {
            e++;
        }
        return new String(d, s, e - s, StandardCharsets.UTF_8);
    }
}
