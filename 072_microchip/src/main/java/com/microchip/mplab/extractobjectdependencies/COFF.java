package com.microchip.mplab.extractobjectdependencies;

import com.microchip.mplab.mdbcore.objectfileparsing.MDBMagic;
import com.microchip.mplab.mdbcore.objectfileparsing.coff.CoffHeader;
import com.microchip.mplab.mdbcore.objectfileparsing.coff.CoffSymbolEntry;
import com.microchip.mplab.mdbcore.objectfileparsing.coff.CoffSymbolEntryC18_30;
import com.microchip.mplab.mdbcore.objectfileparsing.coff.CoffSymbolEntryC18v2;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Vector;

/**
 * The parts of a COFF object file that the dependency extraction reads: the file header, the
 * string table and the symbol table, decoded by the object-file readers. The header read first
 * fixes, for the reads after it, where the symbol table lies, how many records it holds and how
 * long a record is (20 bytes for the second C18 format, 18 for the others); the string table
 * follows the symbol table and is returned whole, its 4-byte length included, so that a string
 * table offset indexes it directly.
 */
class COFF {

    /** One record of the symbol table: a symbol, or an auxiliary entry of the symbol before it. */
    static class Symbol {
        int n_sclass;
        int n_numaux;
        final CoffSymbolEntry entry;

        Symbol(CoffSymbolEntry entry) {
            this.entry = entry;
            n_sclass = entry.getN_sclass();
            n_numaux = entry.getN_numaux();
        }
    }

    /**
     * Set by ReadHearder and used by every later read, so those reads need a successful
     * ReadHearder first; being static, it holds one file at a time.
     */
    private static CoffHeader header;

    /**
     * Reads the file header (and skips the optional header); -1 when the file is shorter than a
     * header or its magic names no COFF flavour.
     */
    static int ReadHearder(FileInputStream file) {
        // Cleared first, so a failed read leaves no header from an earlier file.
        header = null;
        try {
            byte[] hdr = read(file, CoffHeader.FILE_HEADER_SIZE);
            if (hdr == null) {
                return -1;
            }
            // Built without the optional header, only to check the magic.
            CoffHeader h = new CoffHeader(hdr, null);
            MDBMagic magic = h.CoffVersion();
            if (magic != MDBMagic.Coff && magic != MDBMagic.Coff18 && magic != MDBMagic.Coff18_2 && magic != MDBMagic.Coff30) {
                return -1;
            }
            // Reading the optional header also moves the stream past it, to what follows.
            header = new CoffHeader(hdr, read(file, h.f_opthdr));
            return 0;
        } catch (IOException ex) {
            return -1;
        }
    }

    private static int symbolSize() {
        // Coff18_2 records are 20 bytes; every other flavour uses the 18-byte layout.
        return header.CoffVersion() == MDBMagic.Coff18_2 ? CoffSymbolEntryC18v2.SYM_ENTRY_SIZE : CoffSymbolEntryC18_30.SYM_ENTRY_SIZE;
    }

    /** The string table after the symbol table; an empty table when the file has none. */
    static byte[] ReadStringTable(FileInputStream file) {
        try {
            // The long cast keeps a large count times the size from overflowing int. Example:
            // f_symptr 0x400 with 10 records of 18 bytes gives 0x400 + 180 = 0x4B4.
            file.getChannel().position(header.f_symptr + (long) header.f_nsyms * symbolSize());
            byte[] size = read(file, 4);
            if (size == null) {
                return new byte[0];
            }
            // The length counts its own 4 bytes, so a length of 4 or less means the table holds no
            // strings.
            int length = ByteBuffer.wrap(size).order(java.nio.ByteOrder.LITTLE_ENDIAN).getInt();
            // A table cut short by the end of the file yields only the 4 length bytes.
            byte[] rest = read(file, Math.max(0, length - 4));
            byte[] table = new byte[4 + (rest == null ? 0 : rest.length)];
            System.arraycopy(size, 0, table, 0, 4);
            if (rest != null) {
                System.arraycopy(rest, 0, table, 4, rest.length);
            }
            return table;
        } catch (IOException ex) {
            return new byte[0];
        }
    }

    /** Adds every record of the symbol table, auxiliary entries included, in file order. */
    static void ReadSymbolTable(FileInputStream file, Vector<Symbol> symbols) {
        try {
            int size = symbolSize();
            file.getChannel().position(header.f_symptr);
            // A file that ends before the whole table gives no records at all, not a partial list.
            byte[] table = read(file, header.f_nsyms * size);
            if (table == null) {
                return;
            }
            for (int n = 0; n < header.f_nsyms; n++) {
                // A new entry per record, since each Symbol keeps its own entry.
                CoffSymbolEntry entry = header.CoffVersion() == MDBMagic.Coff18_2 ? new CoffSymbolEntryC18v2() : new CoffSymbolEntryC18_30();
                entry.initSymEntry(table, n * size);
                symbols.add(new Symbol(entry));
            }
        } catch (IOException ex) {
            // a table that cannot be read adds no symbols
        }
    }

    /** The string table offset of a file name held in an auxiliary file entry; 0 when it is held inline. */
    static int StringTableOffset(Symbol aux) {
        return (int) aux.entry.x_offset;
    }

    /** The file name held inline in an auxiliary file entry. */
    static String EmbeddedFileName(Symbol aux) {
        byte[] name = aux.entry.getNameBytes();
        int length = 0;
        // The name ends at the first zero byte or at the field's end; the bytes are decoded with
        // the platform charset.
        while (length < name.length && name[length] != 0) {
            length++;
        }
        return new String(name, 0, length);
    }

    private static byte[] read(FileInputStream file, int length) throws IOException {
        // readNBytes returns fewer bytes only at the end of the file, so a short result means the
        // file ended.
        byte[] buf = file.readNBytes(length);
        return buf.length == length ? buf : null;
    }
}
