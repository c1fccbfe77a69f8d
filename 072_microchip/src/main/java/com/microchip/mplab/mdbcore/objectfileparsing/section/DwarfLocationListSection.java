/*
 * Decodes one location list of a compilation unit into a LocationList of address spans, each
 * holding the bytes of its location expression. The bytes and byte order are read once from the
 * reader at construction. Each call then walks from the given offset, using the pre-version-5 pair
 * encoding or the version 5 kind-tagged encoding. A read that fails with an out-of-range index or
 * an illegal argument ends the list with the entries gathered so far.
 */
package com.microchip.mplab.mdbcore.objectfileparsing.section;

import com.microchip.mplab.mdbcore.objectfileparsing.FormatUtils;
import com.microchip.mplab.mdbcore.objectfileparsing.LEB128Result;
import com.microchip.mplab.mdbcore.objectfileparsing.reader.MDBObjFileReader;
import java.io.IOException;
import java.util.Arrays;

/**
 * The .debug_loc (DWARF 2-4) or .debug_loclists (DWARF 5) section.
 */
public class DwarfLocationListSection {

    private final byte[] data;
    private final int byteOrder;

    public DwarfLocationListSection(MDBObjFileReader reader, int sectionIdx) throws IOException {
        this.data = reader.getSectionData(sectionIdx);
        this.byteOrder = reader.getByteOrder();
    }

    private long num(int p, int len) {
        return FormatUtils.BytesToNumber(data, p, len, byteOrder);
    }

    /**
     * The location list at offset; begin and end addresses that are relative to the unit are
     * moved by the unit's base address.
     *
     * @param offset offset of the list in the section
     * @param addressSize size of an address of the unit
     * @param baseAddress the unit's base address (its low_pc)
     * @param version DWARF version of the unit (5 selects the loclists encoding)
     */
    public LocationList getLocationList(int offset, byte addressSize, long baseAddress, int version) {
        LocationList list = new LocationList();
        // An address size of zero or less falls back to 4 bytes.
        int as = (addressSize > 0) ? addressSize : 4;
        // The all-ones address of that size marks a base change or a default span, e.g. 0xFFFFFFFF
        // for 4 bytes, or -1 as a long for 8 or more bytes.
        long maxAddr = (as >= 8) ? -1L : ((1L << (8 * as)) - 1);
        long base = baseAddress;
        int p = offset;
        try {
            if (version < 5) {
                // Pre-version-5 entries are a begin/end pair, then a 2-byte expression length,
                // then the expression; the loop needs room for a whole pair.
                while (p + 2 * as <= data.length) {
                    long b = num(p, as);
                    long e = num(p + as, as);
                    p += 2 * as;
                    // A pair of zeros ends the list.
                    if (b == 0 && e == 0) {
                        break;
                    }
                    // An all-ones begin makes the end the base for the entries that follow; e.g.
                    // (0xFFFFFFFF, 0x1000) then (0x10, 0x20) gives an entry from 0x1010 to 0x1020.
                    if (b == maxAddr) {
                        base = e;
                        continue;
                    }
                    int len = (int) num(p, 2);
                    p += 2;
                    list.add(new LocationEntry(b + base, e + base, Arrays.copyOfRange(data, p, p + len)));
                    p += len;
                }
                return list;
            }
            // Version 5 entries start with a kind byte; each case moves p past its operands and
            // sets the span when it has one.
            while (p < data.length) {
                int kind = data[p++] & 0xFF;
                long b = 0;
                long e = 0;
                boolean hasExpr = true;
                switch (kind) {
                    case 0: // DW_LLE_end_of_list
                        return list;
                    // The index is skipped, not looked up, so the base stays as it was.
                    case 1: { // DW_LLE_base_addressx (index not resolved)
                        p += FormatUtils.decodeLEB128Buf(data, p, false).lebLength;
                        hasExpr = false;
                        break;
                    }
                    // Index pairs are skipped, but their expression is still read below so that p
                    // lands on the next entry; no entry is added for them.
                    case 2: // DW_LLE_startx_endx
                    case 3: { // DW_LLE_startx_length (indexes not resolved)
                        p += FormatUtils.decodeLEB128Buf(data, p, false).lebLength;
                        p += FormatUtils.decodeLEB128Buf(data, p, false).lebLength;
                        break;
                    }
                    case 4: { // DW_LLE_offset_pair
                        LEB128Result r1 = FormatUtils.decodeLEB128Buf(data, p, false);
                        p += r1.lebLength;
                        LEB128Result r2 = FormatUtils.decodeLEB128Buf(data, p, false);
                        p += r2.lebLength;
                        // Offsets are added to the current base, which starts as the baseAddress
                        // argument.
                        b = base + r1.lebValue;
                        e = base + r2.lebValue;
                        break;
                    }
                    // The default location covers every address from 0 to maxAddr.
                    case 5: { // DW_LLE_default_location
                        b = 0;
                        e = maxAddr;
                        break;
                    }
                    case 6: // DW_LLE_base_address
                        base = num(p, as);
                        p += as;
                        hasExpr = false;
                        break;
                    case 7: // DW_LLE_start_end
                        b = num(p, as);
                        e = num(p + as, as);
                        p += 2 * as;
                        break;
                    case 8: { // DW_LLE_start_length
                        b = num(p, as);
                        p += as;
                        LEB128Result r = FormatUtils.decodeLEB128Buf(data, p, false);
                        p += r.lebLength;
                        e = b + r.lebValue;
                        break;
                    }
                    // An unknown kind stops decoding, since the length of its operands is unknown.
                    default:
                        return list;
                }
                // Base-address kinds carry no expression; the others are followed by a ULEB128
                // length and then that many bytes.
                if (hasExpr) {
                    LEB128Result len = FormatUtils.decodeLEB128Buf(data, p, false);
                    p += len.lebLength;
                    byte[] expr = Arrays.copyOfRange(data, p, p + len.lebValue.intValue());
                    p += len.lebValue.intValue();
                    if (kind != 2 && kind != 3) {
                        list.add(new LocationEntry(b, e, expr));
                    }
                }
            }
        } catch (ArrayIndexOutOfBoundsException | IllegalArgumentException ex) {
            // a list running past the section end keeps the entries read so far
        }
        // Reached when the section ends without an end-of-list kind, or after a caught read error.
        return list;
    }
}
