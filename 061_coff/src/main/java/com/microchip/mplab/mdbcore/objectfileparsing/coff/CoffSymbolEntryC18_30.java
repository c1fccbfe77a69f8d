/*
 * Decodes one 18-byte little-endian COFF symbol record from a byte buffer into a symbol entry.
 * Each constructor reads the same bytes under every layout at once. It fills the primary symbol
 * fields held here and also the auxiliary-style fields inherited from CoffSymbolEntry, which
 * overlap the same byte ranges. The caller picks the view that applies and reads it through the
 * getters, which return the decoded values without further work. The name is kept both as raw
 * bytes and as two 32-bit words.
 */
package com.microchip.mplab.mdbcore.objectfileparsing.coff;

import com.microchip.mplab.mdbcore.objectfileparsing.FormatUtils;

public class CoffSymbolEntryC18_30 extends CoffSymbolEntry {
    /**
     * Number of bytes copied into the name buffer; the string view reads only the first eight of
     * them.
     */
    private final int FILE_NAME_LEN = 14;
    /**
     * Record length in bytes; stepping through a table of these records means advancing by this
     * amount per entry.
     */
    public static final int SYM_ENTRY_SIZE = 18;

    /**
     * Holds the name area in two overlapping views: the raw name bytes, and the first eight of
     * those bytes read as two little-endian 32-bit words. Under the COFF convention, a zero first
     * word means the name is stored in the string table at the offset given by the second word.
     */
    private class Union {
        byte[] _n_name = new byte[FILE_NAME_LEN];
        long _n_zeroes;
        long _n_offset;
        public Union() {
        }
        /**
         * Stops at the first zero byte; a short name filling all 8 name bytes has no terminator and
         * yields all 8 characters.
         */
        public String toString() {
            String name = new String();
            for (int i = 0; i < 8; i++) {
                byte b = _n_name[i];
                if (b != 0) {
                    name += (char)b;
                } else {
                    break;
                }
            }
            return name;
        }
        /**
         * Reads from the start of the buffer, so data must hold at least FILE_NAME_LEN bytes or
         * arraycopy throws.
         */
        void MakeUnion(byte[] data) {
            System.arraycopy(data, 0, _n_name, 0, FILE_NAME_LEN);
            _n_zeroes = FormatUtils.BytesToNumber(data, 4, FormatUtils.eByteOrder.LSB.value());
            _n_offset = FormatUtils.BytesToNumber(data, 4, 4, FormatUtils.eByteOrder.LSB.value());
        }
        /**
         * Works like the one-argument form but relative to offset, so data.length must be at least
         * offset + FILE_NAME_LEN.
         */
        void MakeUnion(byte[] data, int offset) {
            System.arraycopy(data, offset, _n_name, 0, FILE_NAME_LEN);
            _n_zeroes = FormatUtils.BytesToNumber(data, offset, 4, FormatUtils.eByteOrder.LSB.value());
            _n_offset = FormatUtils.BytesToNumber(data, offset + 4, 4, FormatUtils.eByteOrder.LSB.value());
        }
    }

    /**
     * Stays null unless a data constructor runs; on an instance built with the no-argument
     * constructor, the name getters would throw.
     */
    Union n_name = null;
    int n_value = 0;
    short n_scnum;
    int n_type;
    byte n_sclass;
    char n_numaux;

    public CoffSymbolEntryC18_30() {
    }

    /**
     * Byte offsets in this record are: name 0..7, value 8..11, section number 12..13, type 14..15,
     * storage class 16, aux count 17. Several inherited fields reuse the same words; for example,
     * x_tagndx and x_scnlen both equal the name's first word.
     */
    public CoffSymbolEntryC18_30(byte[] data) {
        n_name = new Union();
        n_name.MakeUnion(data);
        x_offset = n_name._n_zeroes;
        x_incline = n_name._n_offset;
        x_scnlen = n_name._n_zeroes;
        x_nreloc = FormatUtils.BytesToNumber(data, 4, 2, FormatUtils.eByteOrder.LSB.value()).intValue();
        x_nlinno = FormatUtils.BytesToNumber(data, 6, 2, FormatUtils.eByteOrder.LSB.value()).intValue();;
        x_size = x_nlinno;
        x_endndx = FormatUtils.BytesToNumber(data, 12, 4, FormatUtils.eByteOrder.LSB.value());
        x_tagndx = n_name._n_zeroes;
        aux_fcn_size = n_name._n_offset;
        x_lnnoptr = FormatUtils.BytesToNumber(data, 8, 4, FormatUtils.eByteOrder.LSB.value());
        x_lnno = x_nreloc;
        // The four dimension slots are the 16-bit words at bytes 8, 10, 12 and 14.
        x_dimen[0] = FormatUtils.BytesToNumber(data, 8, 2, FormatUtils.eByteOrder.LSB.value()).intValue();
        x_dimen[1] = FormatUtils.BytesToNumber(data, 10, 2, FormatUtils.eByteOrder.LSB.value()).intValue();
        x_dimen[2] = FormatUtils.BytesToNumber(data, 12, 2, FormatUtils.eByteOrder.LSB.value()).intValue();
        x_dimen[3] = FormatUtils.BytesToNumber(data, 14, 2, FormatUtils.eByteOrder.LSB.value()).intValue();
        aux_eobf_lnno = FormatUtils.BytesToNumber(data, 4, 4, FormatUtils.eByteOrder.LSB.value()).intValue();
        aux_bobf_endndx = FormatUtils.BytesToNumber(data, 14, 4, FormatUtils.eByteOrder.LSB.value());
        aux_var_size = FormatUtils.BytesToNumber(data, 6, 4, FormatUtils.eByteOrder.LSB.value()).intValue();
        n_value = FormatUtils.BytesToNumber(data, 8, 4, FormatUtils.eByteOrder.LSB.value()).intValue();
        // shortValue keeps the sign, so section bytes FE FF give 0xFFFE, which is stored as -2 and
        // returned as -2 by getN_scnum.
        n_scnum = FormatUtils.BytesToNumber(data, 12, 2, FormatUtils.eByteOrder.LSB.value()).shortValue();
        n_type = FormatUtils.BytesToNumber(data, 14, 2, FormatUtils.eByteOrder.LSB.value()).intValue();
        // byteValue makes class bytes above 0x7F negative; for example, 0x80 is stored as -128 and
        // returned as -128 by getN_sclass.
        n_sclass = FormatUtils.BytesToNumber(data, 16, 1, FormatUtils.eByteOrder.LSB.value()).byteValue();
        n_numaux = (char)FormatUtils.BytesToNumber(data, 17, 1, FormatUtils.eByteOrder.LSB.value()).shortValue();
    }

    /**
     * Decodes the record that starts at data[offset], using the same layout as the one-argument
     * constructor, so the buffer must reach offset + SYM_ENTRY_SIZE.
     */
    public CoffSymbolEntryC18_30(byte[] data, int offset) {
        n_name = new Union();
        n_name.MakeUnion(data, offset);
        x_offset = n_name._n_zeroes;
        x_incline = n_name._n_offset;
        x_scnlen = n_name._n_zeroes;
        x_nreloc = FormatUtils.BytesToNumber(data, offset + 4, 2, FormatUtils.eByteOrder.LSB.value()).intValue();
        x_nlinno = FormatUtils.BytesToNumber(data, offset + 6, 2, FormatUtils.eByteOrder.LSB.value()).intValue();;
        x_size = x_nlinno;
        x_endndx = FormatUtils.BytesToNumber(data, offset + 12, 4, FormatUtils.eByteOrder.LSB.value());
        x_tagndx = n_name._n_zeroes;
        aux_fcn_size = n_name._n_offset;
        x_lnnoptr = FormatUtils.BytesToNumber(data, offset + 8, 4, FormatUtils.eByteOrder.LSB.value());
        x_lnno = x_nreloc;
        x_dimen[0] = FormatUtils.BytesToNumber(data, offset + 8, 2, FormatUtils.eByteOrder.LSB.value()).intValue();
        x_dimen[1] = FormatUtils.BytesToNumber(data, offset + 10, 2, FormatUtils.eByteOrder.LSB.value()).intValue();
        x_dimen[2] = FormatUtils.BytesToNumber(data, offset + 12, 2, FormatUtils.eByteOrder.LSB.value()).intValue();
        x_dimen[3] = FormatUtils.BytesToNumber(data, offset + 14, 2, FormatUtils.eByteOrder.LSB.value()).intValue();
        aux_eobf_lnno = FormatUtils.BytesToNumber(data, offset + 4, 4, FormatUtils.eByteOrder.LSB.value()).intValue();
        aux_bobf_endndx = FormatUtils.BytesToNumber(data, offset + 14, 4, FormatUtils.eByteOrder.LSB.value());
        aux_var_size = FormatUtils.BytesToNumber(data, offset + 6, 4, FormatUtils.eByteOrder.LSB.value()).intValue();
        n_value = FormatUtils.BytesToNumber(data, offset + 8, 4, FormatUtils.eByteOrder.LSB.value()).intValue();
        n_scnum = FormatUtils.BytesToNumber(data, offset + 12, 2, FormatUtils.eByteOrder.LSB.value()).shortValue();
        // The mask keeps only the low 16 bits of the two-byte type, so the stored value stays in
        // 0..65535.
        n_type = FormatUtils.BytesToNumber(data, offset + 14, 2, FormatUtils.eByteOrder.LSB.value()).intValue() & 0xffff;
        n_sclass = FormatUtils.BytesToNumber(data, offset + 16, 1, FormatUtils.eByteOrder.LSB.value()).byteValue();
        n_numaux = (char)FormatUtils.BytesToNumber(data, offset + 17, 1, FormatUtils.eByteOrder.LSB.value()).shortValue();
    }

    @Override
    public byte[] getNameBytes() {
        return n_name._n_name;
    }

    @Override
    public String getStringName() {
        return n_name.toString();
    }

    @Override
    public long getN_zeroes() {
        return n_name._n_zeroes;
    }

    @Override
    public long getN_offset() {
        return n_name._n_offset;
    }

    @Override
    public int getN_value() {
        return n_value;
    }

    @Override
    public int getN_scnum() {
        return n_scnum;
    }

    @Override
    public long getN_type() {
        return n_type;
    }

    @Override
    public int getN_sclass() {
        return n_sclass;
    }

    @Override
    public char getN_numaux() {
        return n_numaux;
    }
}
