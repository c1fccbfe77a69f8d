/*
 * Parses the structure of an ELF or COFF object that begins at a given offset in a file already
 * opened by an MDBFileMagic. The constructor picks the format from the file magic, reads every
 * header and table eagerly into fields, and restores the shared file position afterwards. The
 * accessors then serve from those fields, and section data is read on demand with the position
 * saved and restored around each read. ELF numbers are decoded in the byte order taken from the
 * ident bytes. The public seek and read methods move the shared position, and with data padding on
 * they consume two file bytes for each byte returned.
 */
package com.microchip.mplab.mdbcore.objectfileparsing.reader;

import com.microchip.mplab.mdbcore.objectfileparsing.FormatUtils;
import com.microchip.mplab.mdbcore.objectfileparsing.MDBFileMagic;
import com.microchip.mplab.mdbcore.objectfileparsing.MDBMagic;
import com.microchip.mplab.mdbcore.objectfileparsing.coff.CoffHeader;
import com.microchip.mplab.mdbcore.objectfileparsing.coff.CoffSectionHeader;
import com.microchip.mplab.mdbcore.objectfileparsing.coff.CoffStringTableSection;
import com.microchip.mplab.mdbcore.objectfileparsing.coff.CoffSymbolEntry;
import com.microchip.mplab.mdbcore.objectfileparsing.coff.CoffSymbolEntryC18_30;
import com.microchip.mplab.mdbcore.objectfileparsing.coff.CoffSymbolEntryC18v2;
import com.microchip.mplab.mdbcore.objectfileparsing.elf.ElfHeader;
import com.microchip.mplab.mdbcore.objectfileparsing.elf.ElfSectionHeader;
import com.microchip.mplab.mdbcore.objectfileparsing.elf.ElfSymbolTable;
import com.microchip.mplab.mdbcore.objectfileparsing.elf.ProgramHeader;
import com.microchip.mplab.mdbcore.objectfileparsing.exception.ProgramFileParsingException;
import com.microchip.mplab.mdbcore.objectfileparsing.interfaces.Nordic;
import com.microchip.mplab.mdbcore.objectfileparsing.interfaces.UBROF8;
import com.microchip.mplab.mdbcore.objectfileparsing.section.ELFStringTableSection;
import com.microchip.mplab.mdbcore.objectfileparsing.section.ElfSection;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import org.eclipse.collections.api.factory.Lists;
import org.eclipse.collections.api.list.MutableList;

/**
 * Reads the structure of an ELF or COFF file opened by an MDBFileMagic: headers, sections,
 * segments, symbol and string tables, and raw data in the file's byte order. It reads through the
 * file magic's open file, so moving the position here moves it for every reader of that file.
 *
 * With data padding on (16-bit dsPIC images, whose data sections hold each data byte followed by
 * a pad byte), the read methods return only the data bytes.
 */
public class MDBObjFileReader {

    /**
     * Cleared by dispose(), after which getMagic() reports Unitialized and getFileName() returns
     * an empty name.
     */
    private MDBFileMagic fileMagic;
    /**
     * The file magic's own open file, shared with it rather than reopened. dispose() drops this
     * reference, after which the seek and read methods can no longer be used.
     */
    private MDBRandomAccessFile raf;
    /**
     * Offset of the object within the file. Every seek adds it, so offsets taken from headers are
     * relative to the object, not to the file.
     */
    private final long start;
    /**
     * Only readCoff uses this, to cap the string table at the object's end.
     */
    private final long length;
    private boolean disposed = false;
    private boolean dataPadded = false;
    /**
     * Stays LSB unless the ELF ident says big-endian. It governs num(), readUnsignedNumber and the
     * BytesToNumber methods.
     */
    private int byteOrder = FormatUtils.eByteOrder.LSB.value();

    // ELF
    private ElfHeader elfHeader = null;
    /**
     * Filled by readElf in table order, so a list index equals the ELF section index used by
     * getELFSectionHeader and getSectionData.
     */
    private final List<ElfSectionHeader> sectionHeaders = new ArrayList<>();
    private final List<ProgramHeader> programHeaders = new ArrayList<>();

    // COFF
    private CoffHeader coffHeader = null;
    private final ArrayList<CoffSectionHeader> coffSections = new ArrayList<>();
    /**
     * The record size used to slice coffSymbolData. readCoff chooses it from the COFF version.
     */
    private int coffSymbolEntrySize = CoffSymbolEntryC18_30.SYM_ENTRY_SIZE;
    /**
     * The whole COFF symbol table, read in one piece; records are decoded from it on request. It
     * is null when the object is not COFF, has no symbol table, or after clear().
     */
    private byte[] coffSymbolData = null;
    private CoffStringTableSection coffStrings = null;

    /**
     * @param fileMagic the opened file
     * @param start where the object starts in the file
     * @param length how many bytes it spans (0: to the end of the file)
     */
    public MDBObjFileReader(MDBFileMagic fileMagic, long start, long length) throws IOException {
        this.fileMagic = fileMagic;
        this.raf = fileMagic.getReader();
        // A file magic without an open file has no reader, so construction fails here instead of
        // at the first seek.
        if (raf == null) {
            throw new ProgramFileParsingException("The file is not open: " + fileMagic.getFileName());
        }
        this.start = start;
        // A zero or negative length means "to the end of the file". Example: a 1000-byte file with
        // start 200 gives length 800.
        this.length = (length > 0) ? length : raf.length() - start;
        // Parsing seeks all over the file, so the caller's position is saved here and restored in
        // the finally block, even when parsing throws.
        long saved = raf.getFilePointer();
        try {
            // A nonzero ELF class from the file magic marks an ELF file. Otherwise only the four
            // COFF magics start COFF parsing, and any other format leaves both the ELF and the
            // COFF state empty.
            if (fileMagic.getElfClass() != 0) {
                readElf();
            } else if (isCoff(fileMagic.getMagic())) {
                readCoff();
            }
        } finally {
            raf.seek(saved);
        }
    }

    private static boolean isCoff(MDBMagic m) {
        return m == MDBMagic.Coff || m == MDBMagic.Coff18 || m == MDBMagic.Coff18_2 || m == MDBMagic.Coff30;
    }

    // ---------------------------------------------------------------- ELF structure

    private void readElf() throws IOException {
        // The 16-byte ident holds the class at index 4, the data encoding at 5 and the OS ABI at
        // 7. The byte order must be set from it before any multi-byte field is decoded.
        byte[] ident = new byte[16];
        raf.seek(start);
        raf.readFully(ident);
        ElfHeader h = new ElfHeader();
        h.e_ident = ident;
        h.elfClass = ident[4];
        h.elfData = ident[5];
        h.osAbi = ident[7] & 0xFF;
        // Any data encoding other than ELFDATA2MSB, including an invalid one, is treated as
        // little-endian.
        byteOrder = (h.elfData == ElfHeader.ELFDATA2MSB) ? FormatUtils.eByteOrder.MSB.value() : FormatUtils.eByteOrder.LSB.value();
        // Any class other than ELFCLASS64 is parsed with the 32-bit layout.
        boolean is64 = h.elfClass == ElfHeader.ELFCLASS64;
        // These are the header bytes after the ident: 36 for 32-bit files (52 in all) and 48 for
        // 64-bit files (64 in all), matching ElfHeader.getHeaderSize.
        byte[] b = new byte[is64 ? 48 : 36];
        raf.readFully(b);
        int p = 0;
        h.e_type = num(b, p, 2).intValue(); p += 2;
        h.e_machine = num(b, p, 2).intValue(); p += 2;
        h.e_version = num(b, p, 4); p += 4;
        // The entry point, program header offset and section header offset are address-sized, 4 or
        // 8 bytes, so p advances by w for them.
        int w = is64 ? 8 : 4;
        h.e_entry = num(b, p, w); p += w;
        h.e_phoff = num(b, p, w); p += w;
        h.e_shoff = num(b, p, w); p += w;
        h.e_flags = num(b, p, 4).intValue(); p += 4;
        h.e_ehsize = num(b, p, 2).intValue(); p += 2;
        h.e_phentsize = num(b, p, 2).intValue(); p += 2;
        h.e_phnum = num(b, p, 2).intValue(); p += 2;
        h.e_shentsize = num(b, p, 2).intValue(); p += 2;
        h.e_shnum = num(b, p, 2).intValue(); p += 2;
        h.e_shstrndx = num(b, p, 2).intValue();
        elfHeader = h;

        // section headers
        int shsize = ElfSectionHeader.getSectionHeaderSize(h.elfClass);
        // Nothing is read when the offset is zero or the entries are smaller than the class's
        // layout. A larger e_shentsize is accepted, and its extra bytes are skipped because each
        // entry is reached by seeking in steps of e_shentsize.
        if (h.e_shoff != 0 && h.e_shentsize >= shsize) {
            byte[] sb = new byte[shsize];
            for (int i = 0; i < h.e_shnum; i++) {
                // Example: with e_shoff 0x1000 and e_shentsize 40, entry 3 is read at start +
                // 0x1000 + 120.
                raf.seek(start + h.e_shoff + (long) i * h.e_shentsize);
                raf.readFully(sb);
                ElfSectionHeader s = new ElfSectionHeader();
                int q = 0;
                s.sh_name = num(sb, q, 4).intValue(); q += 4;
                s.sh_type = num(sb, q, 4); q += 4;
                s.sh_flags = num(sb, q, w); q += w;
                s.sh_addr = num(sb, q, w); q += w;
                s.sh_offset = num(sb, q, w); q += w;
                s.sh_size = num(sb, q, w); q += w;
                s.sh_link = num(sb, q, 4).intValue(); q += 4;
                s.sh_info = num(sb, q, 4).intValue(); q += 4;
                s.sh_addralign = num(sb, q, w); q += w;
                s.sh_entsize = num(sb, q, w);
                sectionHeaders.add(s);
            }
            // names from the section header string table
            if (h.e_shstrndx > 0 && h.e_shstrndx < sectionHeaders.size()) {
                ElfSectionHeader strHdr = sectionHeaders.get(h.e_shstrndx);
                // The whole name table is read in one piece, and each sh_name is an offset into
                // it.
                byte[] names = new byte[(int) strHdr.sh_size];
                raf.seek(start + strHdr.sh_offset);
                raf.readFully(names);
                for (ElfSectionHeader s : sectionHeaders) {
                    s.name = zstring(names, s.sh_name);
                }
            }
        }

        // program headers
        int phsize = is64 ? 56 : 32;
        if (h.e_phoff != 0 && h.e_phentsize >= phsize) {
            byte[] pb = new byte[phsize];
            for (int i = 0; i < h.e_phnum; i++) {
                raf.seek(start + h.e_phoff + (long) i * h.e_phentsize);
                raf.readFully(pb);
                ProgramHeader ph = new ProgramHeader();
                // The 64-bit layout moves p_flags up to follow p_type, so the two branches read
                // the same fields at different offsets.
                if (is64) {
                    ph.p_type = num(pb, 0, 4);
                    ph.p_flags = num(pb, 4, 4);
                    ph.p_offset = num(pb, 8, 8);
                    ph.p_vaddr = num(pb, 16, 8);
                    ph.p_paddr = num(pb, 24, 8);
                    ph.p_filesz = num(pb, 32, 8);
                    ph.p_memsz = num(pb, 40, 8);
                    ph.p_align = num(pb, 48, 8);
                } else {
                    ph.p_type = num(pb, 0, 4);
                    ph.p_offset = num(pb, 4, 4);
                    ph.p_vaddr = num(pb, 8, 4);
                    ph.p_paddr = num(pb, 12, 4);
                    ph.p_filesz = num(pb, 16, 4);
                    ph.p_memsz = num(pb, 20, 4);
                    ph.p_flags = num(pb, 24, 4);
                    ph.p_align = num(pb, 28, 4);
                }
                programHeaders.add(ph);
            }
        }
    }

    /**
     * Decodes in the current byteOrder, so readElf must set byteOrder from the ident before its
     * first call.
     */
    private Long num(byte[] b, int offset, int len) {
        return FormatUtils.BytesToNumber(b, offset, len, byteOrder);
    }

    /**
     * Returns the NUL-terminated string starting at offset, or an empty string when the offset
     * lies outside the table. A string with no terminator runs to the table's end. Example: a
     * table "\0.text\0" read at offset 1 gives ".text".
     */
    private static String zstring(byte[] data, int offset) {
        if (offset < 0 || offset >= data.length) {
            return "";
        }
        int end = offset;
        while (end < data.length && data[end] != 0) {
            end++;
        }
        return new String(data, offset, end - offset, StandardCharsets.UTF_8);
    }

    public ElfHeader getELFHeader() {
        return elfHeader;
    }

    /** Copies the ELF header into h; h is left as it is when the file is not ELF. */
    public void getELFHeader(ElfHeader h) {
        if (elfHeader != null && h != null) {
            elfHeader.copyInto(h);
        }
    }

    public int getNumElfSections() {
        return sectionHeaders.size();
    }

    /** The section header at index, or null when there is none. */
    public ElfSectionHeader getELFSectionHeader(int index) {
        return (index >= 0 && index < sectionHeaders.size()) ? sectionHeaders.get(index) : null;
    }

    /** The first section with this name, or null. */
    public ElfSection getELFSection(String name) {
        // A linear scan of the sections. The returned ElfSection carries index i so callers can
        // pass it to getSectionData.
        for (int i = 0; i < sectionHeaders.size(); i++) {
            if (name.equals(sectionHeaders.get(i).name)) {
                return new ElfSection(sectionHeaders.get(i), i);
            }
        }
        return null;
    }

    /**
     * The section headers of a type, in table order; with all false, at most the first one.
     */
    public List<ElfSectionHeader> getELFSectionHeadersByType(ElfSection.eSectionTypes type, boolean all) {
        List<ElfSectionHeader> list = new ArrayList<>();
        for (ElfSectionHeader s : sectionHeaders) {
            if (s.sh_type == type.value()) {
                list.add(s);
                if (!all) {
                    break;
                }
            }
        }
        return list;
    }

    public int getNumElfProgramHeaders() {
        return programHeaders.size();
    }

    /** The program header at index, or null when there is none. */
    public ProgramHeader getELFProgramHeader(int index) {
        return (index >= 0 && index < programHeaders.size()) ? programHeaders.get(index) : null;
    }

    /** The string table section with this name, or null. */
    public ELFStringTableSection getELFStringTableSection(String name) throws IOException {
        ElfSection sec = getELFSection(name);
        return (sec == null) ? null : new ELFStringTableSection(this, sec.getSectionIdx());
    }

    /** The section's bytes, with data padding removed when it is on. */
    public byte[] getSectionData(int index) throws IOException {
        // Example: with padding on, raw bytes A 0 B 0 C give A B, because unpad drops an odd
        // trailing byte.
        byte[] raw = getRawSectionData(index);
        return dataPadded ? unpad(raw) : raw;
    }

    /** The section's bytes as stored in the file, whether data padding is on or not. */
    private byte[] getRawSectionData(int index) throws IOException {
        ElfSectionHeader s = getELFSectionHeader(index);
        // SHT_NOBITS sections take no space in the file. They, missing indexes and empty sections
        // all give an empty array without touching the file.
        if (s == null || s.sh_type == ElfSection.eSectionTypes.SHT_NOBITS.value() || s.sh_size <= 0) {
            return new byte[0];
        }
        // Unlike the public read methods, a section read leaves the shared file position as it
        // found it.
        long saved = raf.getFilePointer();
        try {
            raf.seek(start + s.sh_offset);
            byte[] raw = new byte[(int) s.sh_size];
            raf.readFully(raw);
            return raw;
        } finally {
            raf.seek(saved);
        }
    }

    /**
     * Keeps the even-indexed bytes, which are the data byte of each data/pad pair. The length
     * halves, rounding down.
     */
    private static byte[] unpad(byte[] raw) {
        byte[] data = new byte[raw.length / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = raw[2 * i];
        }
        return data;
    }

    /** The entries of every symbol table section (.symtab), in table order. */
    public MutableList<ElfSymbolTable> getELFSymbolTables() throws IOException {
        MutableList<ElfSymbolTable> list = Lists.mutable.empty();
        // A non-ELF object has no header, so it has no symbol tables.
        if (elfHeader == null) {
            return list;
        }
        boolean is64 = elfHeader.elfClass == ElfHeader.ELFCLASS64;
        // The minimum record size per class: 16 bytes for 32-bit symbols and 24 bytes for 64-bit
        // symbols.
        int entsize = is64 ? 24 : 16;
        for (int i = 0; i < sectionHeaders.size(); i++) {
            ElfSectionHeader s = sectionHeaders.get(i);
            if (s.sh_type != ElfSection.eSectionTypes.SHT_SYMTAB.value()) {
                continue;
            }
            // Raw bytes are used here, so data padding never halves a symbol table.
            byte[] data = getRawSectionData(i);
            // A larger declared sh_entsize steps over the extra bytes of each record, while a zero
            // or smaller one falls back to the minimum. Example: a 64-byte 32-bit table with
            // sh_entsize 16 yields four entries.
            int step = (s.sh_entsize >= entsize) ? (int) s.sh_entsize : entsize;
            // A partial record at the end of the table is skipped.
            for (int p = 0; p + entsize <= data.length; p += step) {
                ElfSymbolTable e = new ElfSymbolTable();
                e.st_name = num(data, p, 4).intValue();
                // 64-bit symbols place info, other and shndx before value and size, and 32-bit
                // symbols place them after.
                if (is64) {
                    e.st_info = data[p + 4] & 0xFF;
                    e.st_other = data[p + 5];
                    e.st_shndx = num(data, p + 6, 2).intValue();
                    e.st_value = num(data, p + 8, 8);
                    e.st_size = num(data, p + 16, 8).intValue();
                } else {
                    e.st_value = num(data, p + 4, 4);
                    e.st_size = num(data, p + 8, 4).intValue();
                    e.st_info = data[p + 12] & 0xFF;
                    e.st_other = data[p + 13];
                    e.st_shndx = num(data, p + 14, 2).intValue();
                }
                list.add(e);
            }
        }
        return list;
    }

    // ---------------------------------------------------------------- COFF structure

    private void readCoff() throws IOException {
        // The optional header and the section headers follow the file header directly, so these
        // reads run back to back without seeking. The optional header's size comes from offset 16
        // of the file header, read little-endian.
        raf.seek(start);
        byte[] hdr = new byte[CoffHeader.FILE_HEADER_SIZE];
        raf.readFully(hdr);
        int optSize = FormatUtils.BytesToNumber(hdr, 16, 2, FormatUtils.eByteOrder.LSB).intValue();
        byte[] opt = new byte[optSize];
        raf.readFully(opt);
        coffHeader = new CoffHeader(hdr, opt);
        // Coff18_2 files use the C18v2 symbol record size, and every other COFF version uses the
        // C18/30 size.
        coffSymbolEntrySize = (coffHeader.CoffVersion() == MDBMagic.Coff18_2) ? CoffSymbolEntryC18v2.SYM_ENTRY_SIZE : CoffSymbolEntryC18_30.SYM_ENTRY_SIZE;
        byte[] sec = new byte[CoffSectionHeader.SECTION_HEADER_SIZE];
        for (int i = 0; i < coffHeader.f_nscns; i++) {
            raf.readFully(sec);
            coffSections.add(new CoffSectionHeader(sec, 0));
        }
        // A zero symbol pointer means there is no symbol table. The string table is then the
        // 4-byte placeholder set below.
        if (coffHeader.f_symptr > 0) {
            raf.seek(start + coffHeader.f_symptr);
            // The string table starts right after the last symbol record, so the file position
            // after this read is where it begins.
            coffSymbolData = new byte[coffHeader.f_nsyms * coffSymbolEntrySize];
            raf.readFully(coffSymbolData);
            long tableStart = raf.getFilePointer();
            // A string table is read only when at least its 4-byte length field fits before the
            // object's end.
            if (tableStart + 4 <= start + length) {
                byte[] lenBytes = new byte[4];
                raf.readFully(lenBytes);
                int len = FormatUtils.BytesToNumber(lenBytes, 0, 4, FormatUtils.eByteOrder.LSB).intValue();
                // The stored length includes the length field itself. It is clamped to at least 4
                // and at most the bytes left in the object. Example: a stored length of 100 with
                // only 60 bytes left gives a 60-byte table.
                len = (int) Math.max(4, Math.min(len, start + length - tableStart));
                byte[] table = new byte[len];
                // The length bytes stay at the front, so the table keeps the layout it has in the
                // file.
                System.arraycopy(lenBytes, 0, table, 0, 4);
                raf.readFully(table, 4, len - 4);
                coffStrings = new CoffStringTableSection(table);
            }
        }
        // After COFF parsing a string table always exists, so getCoffStringTable does not return
        // null for a COFF object.
        if (coffStrings == null) {
            coffStrings = new CoffStringTableSection(new byte[4]);
        }
    }

    public CoffHeader getCoffHeader() {
        return coffHeader;
    }

    public ArrayList<CoffSectionHeader> getCoffSectionHeaders() {
        return coffSections;
    }

    public int getCoffSymbolEntrySize() {
        return coffSymbolEntrySize;
    }

    public CoffStringTableSection getCoffStringTable() {
        return coffStrings;
    }

    private CoffSymbolEntry newCoffSymbolEntry() {
        // The entry class follows the record size chosen in readCoff.
        return (coffSymbolEntrySize == CoffSymbolEntryC18v2.SYM_ENTRY_SIZE) ? new CoffSymbolEntryC18v2() : new CoffSymbolEntryC18_30();
    }

    /** Every record of the symbol table, auxiliary records included. */
    public ArrayList<CoffSymbolEntry> getCoffSymbolTable() {
        ArrayList<CoffSymbolEntry> list = new ArrayList<>();
        if (coffSymbolData != null) {
            // Every record, auxiliary ones included, is decoded separately. A partial record at
            // the end is left out.
            for (int i = 0; (i + 1) * coffSymbolEntrySize <= coffSymbolData.length; i++) {
                list.add(getSymbolEntry(i));
            }
        }
        return list;
    }

    /** The symbol table record at index. */
    public CoffSymbolEntry getSymbolEntry(int index) {
        CoffSymbolEntry e = newCoffSymbolEntry();
        getSymbolEntry(e, index);
        return e;
    }

    /** Decodes the symbol table record at index into entry. */
    public void getSymbolEntry(CoffSymbolEntry entry, int index) {
        // An index outside the table leaves entry unchanged, so getSymbolEntry(int) then returns a
        // fresh, undecoded entry.
        if (coffSymbolData != null && index >= 0 && (index + 1) * coffSymbolEntrySize <= coffSymbolData.length) {
            entry.initSymEntry(coffSymbolData, index * coffSymbolEntrySize);
        }
    }

    // ---------------------------------------------------------------- other formats

    /** This reader has no decoder for UBROF8 files: there is no UBROF8 debug information (null). */
    public UBROF8 getUBROF8DebugInfo() {
        return null;
    }

    /** This reader has no decoder for Nordic debug files; it always throws. */
    public Nordic getNordicDebugInfo() throws ProgramFileParsingException {
        throw new ProgramFileParsingException("Nordic debug files are not supported by this reader: " + getFileName(),
                ProgramFileParsingException.ePFParsingException.E_FILE_UNRECOGNIZED_FORMAT);
    }

    // ---------------------------------------------------------------- raw access

    public MDBMagic getMagic() {
        return fileMagic == null ? MDBMagic.Unitialized : fileMagic.getMagic();
    }

    public String getFileName() {
        return fileMagic == null ? "" : fileMagic.getFileName();
    }

    /** The file's byte order as an FormatUtils.eByteOrder value. */
    public int getByteOrder() {
        return byteOrder;
    }

    public boolean isDataPadded() {
        return dataPadded;
    }

    public void setDataPadded(boolean padded) {
        this.dataPadded = padded;
    }

    /** Position relative to the start of the object. */
    public long getFilePointer() throws IOException {
        // Relative to start, matching seek.
        return raf.getFilePointer() - start;
    }

    public void seek(long pos) throws IOException {
        raf.seek(start + pos);
    }

    public void readFully(byte[] b) throws IOException {
        readFully(b, 0, b.length);
    }

    public void readFully(byte[] b, int off, int len) throws IOException {
        if (!dataPadded) {
            raf.readFully(b, off, len);
            return;
        }
        // With padding on, 2*len file bytes are read and every second one is kept, so the file
        // position moves twice as far as the bytes returned. Example: len 3 reads 6 bytes and
        // keeps those at 0, 2 and 4.
        byte[] raw = new byte[2 * len];
        raf.readFully(raw);
        for (int i = 0; i < len; i++) {
            b[off + i] = raw[2 * i];
        }
    }

    public byte readByte() throws IOException {
        byte[] b = new byte[1];
        readFully(b);
        return b[0];
    }

    /** Reads an unsigned number of len bytes (at most 8) in the file's byte order. */
    public long readUnsignedNumber(int len) throws IOException {
        // With padding on, len data bytes consume 2*len file bytes.
        byte[] b = new byte[len];
        readFully(b);
        return FormatUtils.BytesToNumber(b, 0, len, byteOrder);
    }

    /** Reads an address-sized number: 4 bytes in a 32-bit file, 8 in a 64-bit one. */
    public long read3264() throws IOException {
        // A non-ELF object has no header, so it reads 4 bytes.
        boolean is64 = elfHeader != null && elfHeader.elfClass == ElfHeader.ELFCLASS64;
        return readUnsignedNumber(is64 ? 8 : 4);
    }

    /** The unsigned number of len bytes at offset of data, in the file's byte order. */
    public Long BytesToNumber(byte[] data, int offset, int len) {
        // Each of the four BytesToNumber variants decodes through the same FormatUtils call in the
        // file's byte order.
        return FormatUtils.BytesToNumber(data, offset, len, byteOrder);
    }

    public Long BytesToNumber(byte[] data, int offset, byte len) {
        return BytesToNumber(data, offset, (int) len);
    }

    public Long BytesToNumberUnsigned(byte[] data, int offset, int len) {
        return FormatUtils.BytesToNumber(data, offset, len, byteOrder);
    }

    public Long BytesToNumberUnsigned(byte[] data, int offset, byte len) {
        return BytesToNumberUnsigned(data, offset, (int) len);
    }

    /** Lets go of the file; the file magic that opened it still owns and closes it. */
    public void dispose() {
        // This only drops references: the file is not closed here, and the cached headers remain
        // until clear().
        disposed = true;
        raf = null;
        fileMagic = null;
    }

    public boolean isDisposed() {
        return disposed;
    }

    /** Drops the cached headers and tables. */
    public void clear() {
        // The ELF header, the COFF header and the COFF string table stay in place. Only the lists
        // and the symbol data are dropped, so after clear() the accessors report no sections,
        // segments or symbols.
        sectionHeaders.clear();
        programHeaders.clear();
        coffSections.clear();
        coffSymbolData = null;
    }
}
