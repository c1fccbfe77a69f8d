/*
 * Decodes one section header from a byte array at a caller-given offset into final fields, each
 * read little-endian at a fixed offset from that start. The getters only return those fields, and
 * getName turns the inline 8-byte name into text. The two flag enums supply bit masks to test
 * against the decoded flag word, for example getFlags() & STYP_TEXT.value().
 */
package com.microchip.mplab.mdbcore.objectfileparsing.coff;

import com.microchip.mplab.mdbcore.objectfileparsing.FormatUtils;

/**
 * One 40-byte COFF section header (little-endian): 8-byte name (or zeroes and a string table
 * offset), physical and virtual address, size, pointers to raw data, relocations and line
 * numbers, relocation and line number counts, flags.
 */
public class CoffSectionHeader {

    /**
     * This is exactly the span the constructor reads, from offset to offset + 39, so consecutive
     * headers in one buffer start this many bytes apart.
     */
    public static final int SECTION_HEADER_SIZE = 40;

    /** Section flags. */
    public enum eCoffSecHdrFlags {
        STYP_NOLOAD(0x00002),
        STYP_TEXT(0x00020),
        STYP_DATA(0x00040),
        STYP_BSS(0x00080),
        STYP_DATA_ROM(0x00100),
        STYP_ABS(0x01000),
        STYP_EEDATA(0x20000),
        STYP_PSV(0x40000);

        private final int value;

        eCoffSecHdrFlags(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }

    /** Extended section attributes. */
    public enum eCoffSecHdrExtFlags {
        SEXT_FLAG_PACKEDFLASH(0x1),
        SEXT_FLAG_AUXFLASH(0x2);

        private final int value;

        eCoffSecHdrExtFlags(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }

    /**
     * s_name, s_zeroes and s_offset all come from the same first 8 bytes of the record; which view
     * holds the name depends on whether the first 4 bytes are zero.
     */
    private final byte[] s_name = new byte[8];
    private final long s_zeroes;
    private final long s_offset;
    private final long s_paddr;
    private final long s_vaddr;
    private final int s_size;
    private final long s_scnptr;
    private final long s_relptr;
    private final long s_lnnoptr;
    private final int s_nreloc;
    private final int s_nlnno;
    private final int s_flags;

    public CoffSectionHeader(byte[] data, int offset) {
        // System.arraycopy throws IndexOutOfBoundsException when fewer than 8 bytes follow offset.
        System.arraycopy(data, offset, s_name, 0, 8);
        s_zeroes = FormatUtils.BytesToNumber(data, offset, 4, FormatUtils.eByteOrder.LSB);
        s_offset = FormatUtils.BytesToNumber(data, offset + 4, 4, FormatUtils.eByteOrder.LSB);
        s_paddr = FormatUtils.BytesToNumber(data, offset + 8, 4, FormatUtils.eByteOrder.LSB);
        s_vaddr = FormatUtils.BytesToNumber(data, offset + 12, 4, FormatUtils.eByteOrder.LSB);
        // intValue keeps only the low 32 bits, so a stored size of 0x80000000 or more comes back
        // negative.
        s_size = FormatUtils.BytesToNumber(data, offset + 16, 4, FormatUtils.eByteOrder.LSB).intValue();
        s_scnptr = FormatUtils.BytesToNumber(data, offset + 20, 4, FormatUtils.eByteOrder.LSB);
        s_relptr = FormatUtils.BytesToNumber(data, offset + 24, 4, FormatUtils.eByteOrder.LSB);
        s_lnnoptr = FormatUtils.BytesToNumber(data, offset + 28, 4, FormatUtils.eByteOrder.LSB);
        s_nreloc = FormatUtils.BytesToNumber(data, offset + 32, 2, FormatUtils.eByteOrder.LSB).intValue();
        s_nlnno = FormatUtils.BytesToNumber(data, offset + 34, 2, FormatUtils.eByteOrder.LSB).intValue();
        // The flag word is read as 4 bytes because STYP_EEDATA (0x20000) and STYP_PSV (0x40000)
        // lie above 16 bits.
        s_flags = FormatUtils.BytesToNumber(data, offset + 36, 4, FormatUtils.eByteOrder.LSB).intValue();
    }

    /** The inline name, up to the first zero byte. */
    public String getName() {
        StringBuilder sb = new StringBuilder();
        for (byte b : s_name) {
            // A name that fills all 8 bytes has no zero terminator, so the loop ends at the
            // array's end instead. A header whose first byte is zero gives "".
            if (b == 0) {
                break;
            }
            sb.append((char) (b & 0xFF));
        }
        return sb.toString();
    }

    public long getS_zeroes() {
        return s_zeroes;
    }

    public long getS_offset() {
        return s_offset;
    }

    public long getS_paddr() {
        return s_paddr;
    }

    public long getS_vaddr() {
        return s_vaddr;
    }

    public int getSize() {
        return s_size;
    }

    public long getS_scnptr() {
        return s_scnptr;
    }

    public long getS_relptr() {
        return s_relptr;
    }

    public long getS_lnnoptr() {
        return s_lnnoptr;
    }

    public int getS_nreloc() {
        return s_nreloc;
    }

    public int getS_nlnno() {
        return s_nlnno;
    }

    public int getFlags() {
        return s_flags;
    }
}
