/*
 * Groups the address spans of one compilation unit, found by the unit's offset, and answers
 * whether an address falls in any of them. Two flags travel with the set, which callers set and
 * read: whether the unit has been resolved and whether the set is artificial.
 */
package com.microchip.mplab.mdbcore.objectfileparsing.section;

import java.util.ArrayList;
import java.util.List;

/**
 * The address ranges of one compilation unit, as listed in .debug_aranges or derived from the
 * unit itself, and whether the unit's symbols have been built ("resolved") already.
 */
public class AddressRangeSet {

    private final long compilationUnitOffset;
    private final int addressSize;
    private final List<AddressRange> ranges = new ArrayList<>();
    private boolean resolved = false;
    private boolean artificial = false;

    public AddressRangeSet(long compilationUnitOffset, int addressSize) {
        this.compilationUnitOffset = compilationUnitOffset;
        this.addressSize = addressSize;
    }

    public long getCompilationUnitOffset() {
        return compilationUnitOffset;
    }

    public int getAddressSize() {
        return addressSize;
    }

    /**
     * The live list is returned, so callers add spans through it; the set has none until they do.
     */
    public List<AddressRange> getRanges() {
        return ranges;
    }

    /**
     * False when the set has no spans.
     */
    public boolean contains(long address) {
        for (AddressRange r : ranges) {
            if (r.contains(address)) {
                return true;
            }
        }
        return false;
    }

    public boolean isResolved() {
        return resolved;
    }

    public void setResolved(boolean resolved) {
        this.resolved = resolved;
    }

    public boolean isArtificial() {
        return artificial;
    }

    public void setArtificial(boolean artificial) {
        this.artificial = artificial;
    }
}
