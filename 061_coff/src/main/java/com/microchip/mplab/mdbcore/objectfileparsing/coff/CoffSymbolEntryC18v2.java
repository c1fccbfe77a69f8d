/*
 * Decodes one 20-byte little-endian COFF symbol record into a symbol entry, in the same way as the
 * 18-byte variant. Here the type field is four bytes wide, which moves the storage class and aux
 * count two bytes later. Each constructor fills the primary symbol fields and every inherited
 * auxiliary-style field from overlapping ranges of the same bytes, and the caller picks the view
 * that fits. The getters return the decoded values unchanged.
 */
package com.microchip.mplab.mdbcore.objectfileparsing.coff;

import com.microchip.mplab.mdbcore.objectfileparsing.FormatUtils;

public class CoffSymbolEntryC18v2 extends CoffSymbolEntry {
    /**
     * Length of the name area; all eight bytes are copied, and the string view may scan all of
     * them.
     */
    private final int SYM_NAME_LEN = 8;
    public static final int SYM_ENTRY_SIZE = 20;

    /**
     * Holds the name area both as raw bytes and as two little-endian 32-bit words read from those
     * same eight bytes, so a caller can tell an inline name from a string-table reference.
     */
    private class Union {
        byte[] _n_name = new byte[SYM_NAME_LEN];
        long _n_zeroes;
        long _n_offset;
        public Union() {
        }
        /**
         * Stops at the first zero byte; an eight-character name with no terminator yields all
         * eight characters.
         */
        public String toString() {
            String name = new String();
            for (byte b : _n_name) {
                if (b != 0) {
                    name += (char)b;
                } else {
                    break;
                }
            }
            return name;
        }
        void MakeUnion(byte[] data) {
            System.arraycopy(data, 0, _n_name, 0, SYM_NAME_LEN);
            _n_zeroes = FormatUtils.BytesToNumber(data, 4, FormatUtils.eByteOrder.LSB.value());
            _n_offset = FormatUtils.BytesToNumber(data, 4, 4,FormatUtils.eByteOrder.LSB.value());
        }
        /**
         * data must hold at least offset + SYM_NAME_LEN bytes, or arraycopy throws.
         */
        void MakeUnion(byte[] data, int offset) {
            System.arraycopy(data, offset, _n_name, 0, SYM_NAME_LEN);
            _n_zeroes = FormatUtils.BytesToNumber(data, offset, 4, FormatUtils.eByteOrder.LSB.value());
            _n_offset = FormatUtils.BytesToNumber(data, offset + 4, 4,FormatUtils.eByteOrder.LSB.value());
        }
    }

    Union n_name = null;
    int n_value = 0;
    short n_scnum;
    long n_type;
    byte n_sclass;
    char n_numaux;

    /**
     * Byte offsets in this record are: name 0..7, value 8..11, section number 12..13, type 14..17,
     * storage class 18, aux count 19. Inherited auxiliary fields overlap these; for example,
     * x_lnnoptr and n_value both read bytes 8..11.
     */
    public CoffSymbolEntryC18v2(byte[] data) {
        n_name = new Union();
        n_name.MakeUnion(data);
        x_offset = n_name._n_zeroes;
        x_incline = n_name._n_offset;
        x_scnlen = n_name._n_zeroes;
        x_nreloc = FormatUtils.BytesToNumber(data, 4, 2, FormatUtils.eByteOrder.LSB.value()).intValue();
        x_nlinno = FormatUtils.BytesToNumber(data, 6, 2, FormatUtils.eByteOrder.LSB.value()).intValue();;
        x_size = x_nlinno;
        // x_endndx reads bytes 12..15, which span the section number and the low half of the type.
        x_endndx = FormatUtils.BytesToNumber(data, 12, 4, FormatUtils.eByteOrder.LSB.value());
        x_tagndx = n_name._n_zeroes;
        aux_fcn_size = n_name._n_offset;
        x_lnnoptr = FormatUtils.BytesToNumber(data, 8, 4, FormatUtils.eByteOrder.LSB.value());
        x_lnno = x_nreloc;
        x_dimen[0] = FormatUtils.BytesToNumber(data, 8, 2, FormatUtils.eByteOrder.LSB.value()).intValue();
        x_dimen[1] = FormatUtils.BytesToNumber(data, 10, 2, FormatUtils.eByteOrder.LSB.value()).intValue();
        x_dimen[2] = FormatUtils.BytesToNumber(data, 12, 2, FormatUtils.eByteOrder.LSB.value()).intValue();
        x_dimen[3] = FormatUtils.BytesToNumber(data, 14, 2, FormatUtils.eByteOrder.LSB.value()).intValue();
        aux_eobf_lnno = FormatUtils.BytesToNumber(data, 4, 4, FormatUtils.eByteOrder.LSB.value()).intValue();
        aux_bobf_endndx = FormatUtils.BytesToNumber(data, 14, 4, FormatUtils.eByteOrder.LSB.value());
        aux_var_size = FormatUtils.BytesToNumber(data, 6, 4, FormatUtils.eByteOrder.LSB.value()).intValue();
        n_value = FormatUtils.BytesToNumber(data, 8, 4, FormatUtils.eByteOrder.LSB.value()).intValue();
        n_scnum = FormatUtils.BytesToNumber(data, 12, 2, FormatUtils.eByteOrder.LSB.value()).shortValue();
        // Masking with 0xFFFFFFFFL keeps the four type bytes unsigned in a long, so bytes FF FF FF
        // FF give 4294967295 rather than -1.
        n_type = FormatUtils.BytesToNumber(data, 14, 4, FormatUtils.eByteOrder.LSB.value()) & 0xFFFFFFFFL;
        // byteValue makes class bytes above 0x7F negative, so getN_sclass can return values as low
        // as -128.
        n_sclass = FormatUtils.BytesToNumber(data, 18, 1, FormatUtils.eByteOrder.LSB.value()).byteValue();
        n_numaux = (char)FormatUtils.BytesToNumber(data, 19, 1, FormatUtils.eByteOrder.LSB.value()).shortValue();
    }

    /**
     * Decodes the record that starts at data[offset] with the same layout, so the buffer must
     * reach offset + SYM_ENTRY_SIZE.
     */
    public CoffSymbolEntryC18v2(byte[] data, int offset) {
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
        // As in the one-argument form, shortValue keeps the sign, so section bytes FE FF read back
        // as -2 from getN_scnum.
        n_scnum = FormatUtils.BytesToNumber(data, offset + 12, 2, FormatUtils.eByteOrder.LSB.value()).shortValue();
        n_type = FormatUtils.BytesToNumber(data, offset + 14, 4, FormatUtils.eByteOrder.LSB.value()) & 0xFFFFFFFFL;
        n_sclass = FormatUtils.BytesToNumber(data, offset + 18, 1, FormatUtils.eByteOrder.LSB.value()).byteValue();
        n_numaux = (char)FormatUtils.BytesToNumber(data, offset + 19, 1, FormatUtils.eByteOrder.LSB.value()).shortValue();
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
