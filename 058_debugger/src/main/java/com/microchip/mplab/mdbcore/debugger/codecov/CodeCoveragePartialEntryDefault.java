/*
 * Records one range that was taken out of a coverage entry's not-covered pairs, together with the
 * coverage point index and coverage variable address it came from.
 */
package com.microchip.mplab.mdbcore.debugger.codecov;

import com.microchip.mplab.mdbcore.common.debug.interfaces.CodeCoveragePartialEntry;

import org.openide.util.Pair;

public class CodeCoveragePartialEntryDefault implements CodeCoveragePartialEntry {

    /**
     * A raw Pair built from begin and end; getRange hands it back as a pair of Longs.
     */
    Pair range;
    long CCPointIndexSrc;
    long CCVariableAddressSrc;

    public CodeCoveragePartialEntryDefault(long CCPointIndex, long CCVariableAddress, long begin, long end) {
        this.range = Pair.of(begin, end);
        this.CCPointIndexSrc = CCPointIndex;
        this.CCVariableAddressSrc = CCVariableAddress;
    }

    @Override
    public Pair<Long, Long> getRange() {
        return this.range;
    }

    @Override
    public long getCCPointIndexSource() {
        return this.CCPointIndexSrc;
    }

    @Override
    public long getCCVariableAddressSource() {
        return this.CCVariableAddressSrc;
    }

}
