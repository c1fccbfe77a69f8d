package com.microchip.mplab.mdbcore.objectfileparsing.coff;

import com.microchip.mplab.mdbcore.objectfileparsing.FormatUtils;
import com.microchip.mplab.mdbcore.objectfileparsing.MDBMagic;

/**
 * The 20-byte COFF file header (little-endian): magic, section count, time stamp, symbol table
 * pointer, symbol count, optional header size, flags; and the optional header bytes after it.
 */
public class CoffHeader {

    /**
     * 20 bytes = 2 + 2 + 4 + 4 + 4 + 2 + 2.
     */
    public static final int FILE_HEADER_SIZE = 20;

    /** File header flags. */
    public enum eCoffFileHdrFlags {
        F_RELFLG(0x0001),
        F_EXEC(0x0002),
        F_LNNO(0x0004),
        F_LSYMS(0x0008),
        F_EXTENDED18(0x4000),
        F_GENERIC(0x8000);

        private final int value;

        eCoffFileHdrFlags(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }

    public int f_magic;
    public int f_nscns;
    public long f_timdat;
    public long f_symptr;
    public int f_nsyms;
    public int f_opthdr;
    public int f_flags;
    /**
     * Defaults to an empty array so getOptHdrBuffer() never returns null.
     */
    private byte[] optHdr = new byte[0];

    public CoffHeader(byte[] hdr, byte[] optHdr) {
        // hdr must hold at least 20 bytes.
        f_magic = FormatUtils.BytesToNumber(hdr, 0, 2, FormatUtils.eByteOrder.LSB).intValue();
        f_nscns = FormatUtils.BytesToNumber(hdr, 2, 2, FormatUtils.eByteOrder.LSB).intValue();
        f_timdat = FormatUtils.BytesToNumber(hdr, 4, 4, FormatUtils.eByteOrder.LSB);
        f_symptr = FormatUtils.BytesToNumber(hdr, 8, 4, FormatUtils.eByteOrder.LSB);
        // intValue() keeps the low 32 bits, so a count of 0x80000000 or more reads negative.
        f_nsyms = FormatUtils.BytesToNumber(hdr, 12, 4, FormatUtils.eByteOrder.LSB).intValue();
        f_opthdr = FormatUtils.BytesToNumber(hdr, 16, 2, FormatUtils.eByteOrder.LSB).intValue();
        f_flags = FormatUtils.BytesToNumber(hdr, 18, 2, FormatUtils.eByteOrder.LSB).intValue();
        if (optHdr != null) {
            // The array is kept, not copied; later changes to it show here.
            this.optHdr = optHdr;
        }
    }

    /** The COFF flavour, named by the file magic. */
    public MDBMagic CoffVersion() {
        // An unrecognised magic gives Elf_Unknown.
        return MDBMagic.get(f_magic);
    }

    /** The optional header's bytes (f_opthdr of them). */
    public byte[] getOptHdrBuffer() {
        return optHdr;
    }
}
