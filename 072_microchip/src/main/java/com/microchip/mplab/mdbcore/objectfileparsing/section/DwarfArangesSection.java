package com.microchip.mplab.mdbcore.objectfileparsing.section;

import com.microchip.mplab.mdbcore.objectfileparsing.CompilationUnit;
import com.microchip.mplab.mdbcore.objectfileparsing.Dwarf;
import com.microchip.mplab.mdbcore.objectfileparsing.FormatUtils;
import com.microchip.mplab.mdbcore.objectfileparsing.reader.MDBObjFileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * The .debug_aranges section: which compilation unit covers which addresses. Sets can also be
 * added for units found otherwise, and each set records whether its unit has been resolved.
 */
public class DwarfArangesSection {

    private byte[] data;
    private final int byteOrder;
    /**
     * Stays null until the first getAddressRangeSets. After clean it is an empty list rather than
     * null, so the cleared section is not parsed again.
     */
    private List<AddressRangeSet> sets = null;

    public DwarfArangesSection(MDBObjFileReader reader, int sectionIdx) throws IOException {
        this.data = reader.getSectionData(sectionIdx);
        this.byteOrder = reader.getByteOrder();
    }

    private long num(int p, int len) {
        return FormatUtils.BytesToNumber(data, p, len, byteOrder);
    }

    /** The range sets, parsing the section on first use. */
    public synchronized List<AddressRangeSet> getAddressRangeSets() {
        if (sets == null) {
            sets = new ArrayList<>();
            parse();
        }
        return sets;
    }

    private void parse() {
        int p = 0;
        // 12 bytes is the smallest 32-bit header: length 4, version 2, unit offset 4, address size
        // 1, segment size 1.
        while (data != null && p + 12 <= data.length) {
            long unitLength = num(p, 4);
            int offSize = 4;
            p += 4;
            // A length of 0xFFFFFFFF marks 64-bit DWARF. The real length follows in 8 bytes, and
            // the unit offset then takes 8 bytes too.
            if (unitLength == 0xFFFFFFFFL) {
                unitLength = num(p, 8);
                offSize = 8;
                p += 8;
            }
            // unitLength counts the bytes after the length field. end is clipped to the section so
            // a large length cannot carry reads past data.
            int end = (int) Math.min(data.length, p + unitLength);
            p += 2; // version
            long cuOffset = num(p, offSize);
            p += offSize;
            int addrSize = data[p++] & 0xFF;
            p++; // segment selector size
            // With address size 0 no tuple can be read, so the unit is skipped whole.
            if (addrSize == 0) {
                p = end;
                continue;
            }
            int tuple = 2 * addrSize;
            // Tuples are aligned to their own size, counted from the first byte of the set
            // including the length field (4 or 12 bytes). Example for 32-bit with address size 4:
            // the header ends at 12, tuple is 8, pad is 4, so tuples start at 16.
            int headerStart = end - (int) unitLength;
            int rel = p - headerStart + (offSize == 8 ? 12 : 4);
            int pad = (tuple - (rel % tuple)) % tuple;
            p += pad;
            AddressRangeSet set = new AddressRangeSet(cuOffset, addrSize);
            while (p + tuple <= end) {
                long a = num(p, addrSize);
                long l = num(p + addrSize, addrSize);
                p += tuple;
                // A (0, 0) pair ends the list. p = end below then skips any bytes left in the
                // unit.
                if (a == 0 && l == 0) {
                    break;
                }
                set.getRanges().add(new AddressRange(a, l));
            }
            sets.add(set);
            // The next unit always starts at the boundary given by the length, whatever was read
            // inside this one.
            p = end;
        }
    }

    public boolean isEmpty() {
        return getAddressRangeSets().isEmpty();
    }

    /** Forgets the sections bytes and the sets. */
    public synchronized void clean() {
        if (sets != null) {
            sets.clear();
        }
        data = null;
    }

    /**
     * The offset of the compilation unit whose ranges hold the address, or -1. The Dwarf object,
     * when given, is not needed for the lookup itself.
     */
    public long getCompilationUnitOffset(long address, Optional<Dwarf> dwarf) {
        // Sets are tried in list order and the first match wins. Artificial sets never answer an
        // address lookup.
        for (AddressRangeSet s : getAddressRangeSets()) {
            if (!s.isArtificial() && s.contains(address)) {
                return s.getCompilationUnitOffset();
            }
        }
        // When no set matches, the units' own begin/end addresses are scanned, with the end
        // exclusive. A null dwarf is accepted.
        if (dwarf != null && dwarf.isPresent()) {
            for (CompilationUnit cu : dwarf.get().getCompilationUnits()) {
                if (address >= cu.getBeginAddress() && address < cu.getEndAddress()) {
                    return cu.unit_offset;
                }
            }
        }
        return -1;
    }

    /** True when every set of the unit is marked resolved (false when it has none). */
    public boolean getCompilationUnitOffsetResolvedStatus(long cuOffset) {
        boolean found = false;
        // A unit can own several sets (parsed and added ones), and every one of them must be
        // resolved.
        for (AddressRangeSet s : getAddressRangeSets()) {
            if (s.getCompilationUnitOffset() == cuOffset) {
                if (!s.isResolved()) {
                    return false;
                }
                found = true;
            }
        }
        return found;
    }

    /** True when the unit's set holding the address is marked resolved. */
    public boolean isCompilationUnitRangeResolved(long cuOffset, Long address) {
        for (AddressRangeSet s : getAddressRangeSets()) {
            // A null address matches any set of the unit. A set with no ranges stands for the
            // whole unit, so the empty sets added elsewhere answer for every address.
            if (s.getCompilationUnitOffset() == cuOffset && (address == null || s.contains(address) || s.getRanges().isEmpty())) {
                if (s.isResolved()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Marks the unit's sets resolved or not; a unit with no set gets an empty one (artificial when
     * asked). Returns whether any set was changed.
     */
    public boolean setCompilationUnitResolvedStatus(long cuOffset, boolean status, boolean artificial) {
        boolean changed = false;
        for (AddressRangeSet s : getAddressRangeSets()) {
            if (s.getCompilationUnitOffset() == cuOffset) {
                s.setResolved(status);
                changed = true;
            }
        }
        if (!changed) {
            // The added set has address size 0 and no ranges, so contains never matches it. It
            // only carries the status.
            AddressRangeSet s = new AddressRangeSet(cuOffset, 0);
            s.setResolved(status);
            s.setArtificial(artificial);
            getAddressRangeSets().add(s);
            changed = true;
        }
        return changed;
    }

    /** Adds an empty set for a unit reached through an import. */
    public void addArtificialImportRangeSet(long cuOffset, boolean artificial) {
        // Any existing set of the unit, parsed or added, stops this, so a unit gets at most one
        // import set.
        for (AddressRangeSet s : getAddressRangeSets()) {
            if (s.getCompilationUnitOffset() == cuOffset) {
                return;
            }
        }
        AddressRangeSet s = new AddressRangeSet(cuOffset, 0);
        s.setArtificial(artificial);
        getAddressRangeSets().add(s);
    }

    /** Adds a set for a unit whose ranges were found outside .debug_aranges. */
    public void addDerivedRangeSets(long cuOffset, int addressSize, boolean artificial, List<AddressRange> ranges) {
        // No duplicate check is made, so calling this twice for one unit adds two sets.
        AddressRangeSet s = new AddressRangeSet(cuOffset, addressSize);
        s.setArtificial(artificial);
        s.getRanges().addAll(ranges);
        getAddressRangeSets().add(s);
    }

    /**
     * Adds a resolved set for an artificial unit's scope that holds the address, unless the unit
     * already has a set holding it.
     */
    public void addArtificialRangeSet(long cuOffset, int addressSize, boolean artificial, AddressRange range, long address) {
        for (AddressRangeSet s : getAddressRangeSets()) {
            if (s.getCompilationUnitOffset() == cuOffset && s.contains(address)) {
                return;
            }
        }
        // The new set keeps the default unresolved status; only its artificial flag is set.
        AddressRangeSet s = new AddressRangeSet(cuOffset, addressSize);
        s.setArtificial(artificial);
        s.getRanges().add(range);
        getAddressRangeSets().add(s);
    }
}
