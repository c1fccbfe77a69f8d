package com.microchip.mplab.mdbcore.objectfileparsing.section;

import com.microchip.mplab.mdbcore.objectfileparsing.FormatUtils;
import com.microchip.mplab.mdbcore.objectfileparsing.reader.MDBObjFileReader;
import java.io.IOException;

/**
 * The .debug_ranges (DWARF 2-4) or .debug_rnglists (DWARF 5) section. Offsets and addresses in
 * the lists are returned as stored: list entries that are relative to a unit's base address stay
 * relative (see RangeList.adjustRangesForEntryPC).
 */
public class DwarfRangesSection {

    private final byte[] data;
    private final int byteOrder;

    public DwarfRangesSection(MDBObjFileReader reader, int sectionIdx) throws IOException {
        this.data = reader.getSectionData(sectionIdx);
        this.byteOrder = reader.getByteOrder();
    }

    private long num(int p, int len) {
        return FormatUtils.BytesToNumber(data, p, len, byteOrder);
    }

    /**
     * The range list at offset.
     *
     * @param offset offset of the list in the section
     * @param addressSize size of an address of the unit
     * @param version DWARF version of the unit (5 selects the rnglists encoding)
     */
    public RangeList getRangeList(int offset, byte addressSize, int version) {
        RangeList list = new RangeList();
        // An address size of zero or less falls back to 4 bytes.
        int as = (addressSize > 0) ? addressSize : 4;
        // All-ones address of this size, e.g. 0xFFFFFFFF for 4 bytes. Sizes of 8 or more use -1L
        // because Java masks a long shift by 64 to 0, so (1L << 64) - 1 would be 0.
        long maxAddr = (as >= 8) ? -1L : ((1L << (8 * as)) - 1);
        int p = offset;
        long base = 0;
        if (version < 5) {
            // Reading stops at the end of the data if no end pair is found; a partial pair at the
            // end is not read.
            while (p + 2 * as <= data.length) {
                long b = num(p, as);
                long e = num(p + as, as);
                p += 2 * as;
                // A (0, 0) pair ends the list.
                if (b == 0 && e == 0) {
                    break;
                }
                // A pair starting with the all-ones address sets the base for later pairs and adds
                // no range. With base 0x1000, the pair (0x10, 0x20) gives [0x1010, 0x1020).
                if (b == maxAddr) {
                    base = e;
                    continue;
                }
                list.add(new RangeEntry(b + base, e + base));
            }
            return list;
        }
        // DWARF 5 entries each start with a one-byte kind, followed by operands whose size depends
        // on the kind.
        while (p < data.length) {
            int kind = data[p++] & 0xFF;
            switch (kind) {
                case 0: // DW_RLE_end_of_list
                    return list;
                // Kinds 1 to 3 only read their LEB128 operands to step past them. They add no
                // range and leave the base unchanged.
                case 1: { // DW_RLE_base_addressx: index into .debug_addr, not resolved here
                    LEBRead r = uleb(p);
                    p = r.next;
                    break;
                }
                case 2: { // DW_RLE_startx_endx
                    LEBRead a = uleb(p);
                    LEBRead b = uleb(a.next);
                    p = b.next;
                    break;
                }
                case 3: { // DW_RLE_startx_length
                    LEBRead a = uleb(p);
                    LEBRead b = uleb(a.next);
                    p = b.next;
                    break;
                }
                case 4: { // DW_RLE_offset_pair
                    LEBRead a = uleb(p);
                    LEBRead b = uleb(a.next);
                    p = b.next;
                    // Offset pairs are relative to the current base, which stays 0 until a
                    // DW_RLE_base_address entry.
                    list.add(new RangeEntry(base + a.value, base + b.value));
                    break;
                }
                case 5: // DW_RLE_base_address
                    base = num(p, as);
                    p += as;
                    break;
                case 6: { // DW_RLE_start_end
                    long b = num(p, as);
                    long e = num(p + as, as);
                    p += 2 * as;
                    list.add(new RangeEntry(b, e));
                    break;
                }
                case 7: { // DW_RLE_start_length
                    long b = num(p, as);
                    LEBRead l = uleb(p + as);
                    p = l.next;
                    list.add(new RangeEntry(b, b + l.value));
                    break;
                }
                // The operand size of an unknown kind is not known, so reading stops and the
                // entries read so far are returned.
                default:
                    return list;
            }
        }
        return list;
    }

    private static final class LEBRead {
        long value;
        int next;
    }

    /**
     * Decodes an unsigned LEB128 at p; next is the offset just past its bytes.
     */
    private LEBRead uleb(int p) {
        LEBRead r = new LEBRead();
        com.microchip.mplab.mdbcore.objectfileparsing.LEB128Result res = FormatUtils.decodeLEB128Buf(data, p, false);
        r.value = res.lebValue;
        r.next = p + res.lebLength;
        return r;
    }
}
