/*
 * Holds the coverage results for one coverage variable: covered and not-covered bytes in two
 * MemoryRangeTables, [begin,end] pairs per status in a map, and a history of NOT_COVERED ranges
 * later removed as partial entries. The package-private constructor stores the variable address,
 * point count and point index and creates empty tables and maps. The protected add methods fill
 * them, and the remove methods take NOT_COVERED ranges out and may record each one through
 * updatePartialEntryHistory. The public getters only read this state. When rangeSpace is
 * RESTRICTED, the pair lists are refused and callers must use the memory tables.
 */
package com.microchip.mplab.mdbcore.debugger.codecov;

import com.microchip.mplab.mdbcore.common.debug.exceptions.MDBCommonCodeCoverageException;
import com.microchip.mplab.mdbcore.common.debug.exceptions.MDBCommonDebugException;
import com.microchip.mplab.mdbcore.common.debug.exceptions.MDBCommonExceptionTrapLogger;
import com.microchip.mplab.mdbcore.common.debug.interfaces.CodeCoverageEntry;
import com.microchip.mplab.mdbcore.common.debug.interfaces.CodeCoveragePartialEntry;
import com.microchip.mplab.mdbcore.memory.MemoryRange;
import com.microchip.mplab.mdbcore.memory.MemoryRangeTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.logging.Level;

import org.openide.util.Pair;

public class CodeCoverageEntryDefault implements CodeCoverageEntry {

    /**
     * Public, starts as UNRECOGNIZED, and is never changed by this class; getAddressRanges checks
     * it before anything else.
     */
    public eRangeSpace rangeSpace = eRangeSpace.RANGE_SPACE_UNRECOGNIZED;

    /**
     * Counts successful addMemoryRange calls for both tables together; removals never lower it.
     */
    protected long numConsolidatedCodeCoverageMemorySizeRanges;
    /**
     * Zeroed by the constructor and never changed afterwards in this class.
     */
    protected long numCompilerGeneratedCodeCoverageRanges;
    protected MemoryRangeTable coveredMemRanges;                             //these are MemoryRanges
    protected MemoryRangeTable notCoveredMemRanges;                          //these are MemoryRanges
    /**
     * Only COVERED and NOT_COVERED keys are ever stored; each list is created lazily by the first
     * addRange for that status.
     */
    protected Map<eCoverageStatus, List<Pair<Long, Long>>> mapAddressRanges; //these are [BEGIN,END] pairs
    /**
     * Filled only under the PARTIAL_COVERAGE_CONVERSION key, by updatePartialEntryHistory.
     */
    protected Map<eCoverageStatus, List<CodeCoveragePartialEntry>> mapNotCoveredAddressRangeIntersection; //these are NOT_COVERED intersections

    private long numCoveragePoints = 0;
    private long codeCovVarAddr = 0;
    private long ccPointIndex = 0;

    //------------------------------------------------------------------------
    //CONSTRUCTOR:
    //------------------------------------------------------------------------
    CodeCoverageEntryDefault(long codeCovVar, long coveragePoints, long ccPointIdx, int wordSize, int wordInc) {
        this.codeCovVarAddr = codeCovVar;
        this.ccPointIndex = ccPointIdx;
        this.coveredMemRanges = new MemoryRangeTable(wordSize, wordInc);
        this.notCoveredMemRanges = new MemoryRangeTable(wordSize, wordInc);
        this.mapNotCoveredAddressRangeIntersection = new HashMap<>();
        this.mapAddressRanges = new HashMap<>();
        this.numCoveragePoints = coveragePoints;
        this.numCompilerGeneratedCodeCoverageRanges = 0;
        this.numConsolidatedCodeCoverageMemorySizeRanges = 0;
    }

    @Override
    public long getCodeCoverageVariableAddress() {
        return this.codeCovVarAddr;
    }

    @Override
    public eRangeSpace getRangeSpace() {
        return this.rangeSpace;
    }

    @Override
    public long getNumCoveragePoints() {
        return this.numCoveragePoints;
    }

    @Override
    public long getCodeCoveragePointIndex() {
        return this.ccPointIndex;
    }

    public long getNumConsolidatedCoverageRanges() {
        return this.numConsolidatedCodeCoverageMemorySizeRanges;
    }

    @Override
    public long getNumCompilerGeneratedCoverageRanges() {
        return this.numCompilerGeneratedCodeCoverageRanges;
    }

    public long getNumPartialCoverageRanges(eCoverageStatus status) {
        // Returns zero for any status with no recorded partial entries, since the map starts
        // empty and only PARTIAL_COVERAGE_CONVERSION is ever filled.
        return Optional.ofNullable(mapNotCoveredAddressRangeIntersection.get(status)).orElse(Collections.emptyList()).size();
    }

    @Override
    public MemoryRangeTable getMemRanges(eCoverageStatus status) {

        // Every status other than COVERED, PARTIAL_COVERAGE_CONVERSION included, gets the
        // not-covered table.
        if (status.equals(eCoverageStatus.COVERED)) {
            return this.coveredMemRanges;
        } else {
            return this.notCoveredMemRanges;
        }
    }

    @Override
    public List<Pair<Long, Long>> getAddressRanges(eCoverageStatus type) throws MDBCommonCodeCoverageException {

        // Checked before the status, so in restricted mode even COVERED throws.
        if (this.rangeSpace == eRangeSpace.RANGE_SPACE_RESTRICTED) {
            throw new MDBCommonCodeCoverageException("Code coverage support is currenly restricted. Address range pairs are not available with free code coverage operation. Use getMemRanges() for bytes covered/not covered", MDBCommonCodeCoverageException.eCodeCoverageException.E_RESTRICTED_MODE_INCOMPATIBILITY);
        }

        if ((type.equals(eCoverageStatus.COVERED)) || (type.equals(eCoverageStatus.NOT_COVERED))) {
            // Gives the internal list itself, not a copy; a status never added gets an immutable
            // empty list.
            return Optional.ofNullable(this.mapAddressRanges.get(type)).orElse(Collections.emptyList());
        } else if (type.equals(eCoverageStatus.PARTIAL_COVERAGE_CONVERSION)) {
            // A fresh list that flattens the range of every recorded partial entry, in insertion
            // order.
            List<Pair<Long, Long>> allCoveragePointRanges = new ArrayList<>();
            this.mapNotCoveredAddressRangeIntersection.entrySet().stream().forEach(
                    (set) -> {
                        set.getValue().forEach(entry -> allCoveragePointRanges.add(entry.getRange()));
                    });
            return allCoveragePointRanges;            // forward the list of all partial ranges data points
        }
        // An unrecognized status is logged rather than thrown and yields an empty list.
        MDBCommonExceptionTrapLogger.LogException(new MDBCommonCodeCoverageException("Coverage Status Not Recognized...", MDBCommonCodeCoverageException.eCodeCoverageException.E_FAILED), Level.ALL);
        return Collections.emptyList();
    }

    @Override
    public List<CodeCoveragePartialEntry> getPartialCoverageAddressRangeEntries() throws MDBCommonCodeCoverageException {
        // Like the pair getters, this gives the live list, or an immutable empty list when nothing
        // has been removed with history yet.
        return Optional.ofNullable(this.mapNotCoveredAddressRangeIntersection.get(eCoverageStatus.PARTIAL_COVERAGE_CONVERSION)).orElse(Collections.emptyList());
    }

    //------------------------------------------------------------------------
    //PROTECTED: INTERNAL ACCESS METHODS
    //------------------------------------------------------------------------
    protected boolean addRange(Pair range, eCoverageStatus type) {
        // Returns true only when the pair was newly appended; a pair equal to one already stored
        // is rejected with false, after a linear contains scan.
        if ((type.equals(eCoverageStatus.COVERED)) || (type.equals(eCoverageStatus.NOT_COVERED))) {
            List<Pair<Long, Long>> list = this.mapAddressRanges.get(type);
            if (!Optional.ofNullable(list).isPresent()) {
                this.mapAddressRanges.put(type, new ArrayList<>());
                list = this.mapAddressRanges.get(type);
            }
            if (!list.contains(range)) {
                return list.add(range);
            }
        } else {
            // Any other status is only logged, and the method returns false.
            MDBCommonExceptionTrapLogger.LogException(new MDBCommonDebugException(String.format("Error! Invalid type %s passed as param to: %s.addRange()", type.toString(), this.getClass().getName())), Level.ALL);
        }
        return false;
    }

    /**
     * Whether the range counts depends only on the table's Add result. For example, one accepted
     * COVERED add plus one accepted NOT_COVERED add leaves the consolidated counter at 2.
     */
    protected boolean addMemoryRange(Pair<Long, Long> range, eCoverageStatus type) {

        if (type.equals(eCoverageStatus.COVERED)) {
            if (this.coveredMemRanges.Add(range.first(), range.second())) {
                this.numConsolidatedCodeCoverageMemorySizeRanges += 1;
                return true;
            }
        } else if (type.equals(eCoverageStatus.NOT_COVERED)) {
            if (this.notCoveredMemRanges.Add(range.first(), range.second())) {
                this.numConsolidatedCodeCoverageMemorySizeRanges += 1;
                return true;
            }
        } else {
            // Statuses other than COVERED and NOT_COVERED are logged and rejected with false.
            MDBCommonExceptionTrapLogger.LogException(new MDBCommonDebugException(String.format("Error! Invalid type %s passed as param to: %s.addRange()", type.toString(), this.getClass().getName())), Level.ALL);
        }
        return false;
    }

    /**
     * Only NOT_COVERED pairs are removed. The result is true only when addToHistory is set and a
     * new partial entry was recorded, so a removal without history still returns false.
     */
    protected boolean removeRange(long sourcePointIndex, long sourceCCVariableAddr, Pair<Long, Long> range, eCoverageStatus type, boolean addToHistory) {
        try {
            // only NOT_COVERED ranges are removed; the removal may be recorded as a partial entry
            if (type.equals(eCoverageStatus.NOT_COVERED)) {
                if (Optional.ofNullable(this.mapAddressRanges.get(type)).orElse(Collections.emptyList()).contains(range)) {
                    // Streams over the map to reach the NOT_COVERED list and removes the first
                    // pair equal to range.
                    this.mapAddressRanges.entrySet().stream().filter((pred) -> pred.getKey().equals(type)).forEachOrdered((lst) -> {
                        lst.getValue().remove(range);
                    });
                    if (addToHistory) {
                        return updatePartialEntryHistory(sourcePointIndex, sourceCCVariableAddr, range);
                    }
                }
            }
        } catch (NullPointerException ex) {
            MDBCommonExceptionTrapLogger.LogException(ex, Level.ALL);
        }
        return false;
    }

    protected boolean removeMemRange(long sourcePointIndex, long sourceCCVariableAddr, MemoryRange range, eCoverageStatus type, boolean addToHistory) {
        try {
            // remove if not already covered...but present
            if (type.equals(eCoverageStatus.NOT_COVERED)) {
                // Only ranges that the table's own GetMemoryRanges list reports as contained are
                // removed.
                if (Optional.ofNullable(this.notCoveredMemRanges).isPresent()) {
                    if (this.notCoveredMemRanges.GetMemoryRanges().contains(range)) {
                        this.notCoveredMemRanges.Remove(range.Address(), range.Size());
                        if (addToHistory) {
                            // The partial entry stores the pair built from the range's address and
                            // its size.
                            return updatePartialEntryHistory(sourcePointIndex, sourceCCVariableAddr, Pair.of(range.Address(), range.Size()));
                        }
                    }
                }
            }
        } catch (NullPointerException ex) {
            MDBCommonExceptionTrapLogger.LogException(ex, Level.ALL);
        }
        return false;
    }

    /**
     * Records a removed range once per source. An entry counts as a duplicate only when range,
     * point index and variable address all match. For example, the same range removed on behalf of
     * point 3 and then point 4 gives two entries, while repeating point 3 adds nothing.
     */
    protected boolean updatePartialEntryHistory(long sourcePointIndex, long sourceCCVariableAddr, Pair<Long, Long> range) {

        CodeCoveragePartialEntry partial = new CodeCoveragePartialEntryDefault(sourcePointIndex, sourceCCVariableAddr, range.first(), range.second());
        List<CodeCoveragePartialEntry> list = this.mapNotCoveredAddressRangeIntersection.get(eCoverageStatus.PARTIAL_COVERAGE_CONVERSION);

        // The first recorded entry creates the list and always returns true.
        if (!Optional.ofNullable(list).isPresent()) {
            list = new ArrayList<>();
            list.add(partial);
            this.mapNotCoveredAddressRangeIntersection.put(eCoverageStatus.PARTIAL_COVERAGE_CONVERSION, list);
            return true;
        } else {
            boolean found = list.stream().anyMatch(p -> p.getRange().equals(range)
                    && (p.getCCPointIndexSource() == sourcePointIndex)
                    && (p.getCCVariableAddressSource() == sourceCCVariableAddr));
            if (!found) {
                return list.add(partial);
            }
        }
        // A duplicate entry leaves the list unchanged and returns false.
        return false;
    }
}
