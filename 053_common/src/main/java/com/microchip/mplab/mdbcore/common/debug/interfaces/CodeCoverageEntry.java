/*
 * Declares a computed coverage result for one coverage variable: its address, range space, point
 * counts and index, and range counts. Address ranges, memory-range tables and partial counts are
 * chosen by a coverage status. Partial-coverage entries come back as separate records, and both
 * list methods may throw the common coverage exception. The nested eRangeSpace enum turns raw
 * range-space codes into constants.
 */
package com.microchip.mplab.mdbcore.common.debug.interfaces;

import com.microchip.mplab.mdbcore.common.debug.exceptions.MDBCommonCodeCoverageException;
import com.microchip.mplab.mdbcore.memory.MemoryRangeTable;

import java.util.HashMap;
import java.util.List;
import java.util.Optional;

import org.openide.util.Pair;

public interface CodeCoverageEntry {
  
  public long getCodeCoverageVariableAddress();
  public eRangeSpace getRangeSpace();
  
  public long getNumCoveragePoints();
  public long getCodeCoveragePointIndex();
  public long getNumConsolidatedCoverageRanges();
  public long getNumCompilerGeneratedCoverageRanges();
  
  public long getNumPartialCoverageRanges(eCoverageStatus status);
  
  public  MemoryRangeTable getMemRanges(eCoverageStatus status);
  
  List<Pair<Long, Long>> getAddressRanges(eCoverageStatus status) throws MDBCommonCodeCoverageException;
  List<CodeCoveragePartialEntry> getPartialCoverageAddressRangeEntries() throws MDBCommonCodeCoverageException;
  
  /**
   * Selector passed to the range, table and partial-count methods to choose which group of ranges
   * is returned.
   */
  public enum eCoverageStatus {
    COVERED,
    NOT_COVERED,
    PARTIAL_COVERAGE_CONVERSION
  }
  
  
  
  public enum eRangeSpace {
    RANGE_SPACE_DATA(0),
    RANGE_SPACE_PROGRAM(1),
    RANGE_SPACE_UNRECOGNIZED(153),
    /**
     * 4294967295 is 0xFFFFFFFF, the largest unsigned 32-bit value; it needs the L suffix because
     * it exceeds int range.
     */
    RANGE_SPACE_RESTRICTED(4294967295L)
    ;

    private static final HashMap<Long, eRangeSpace> hashmap = new HashMap<>();

    static {
      for(eRangeSpace evt : eRangeSpace.values()) {
        hashmap.put(evt.value, evt);
      }
      
    }

    private final long value;

    private eRangeSpace(final long value) {
      this.value = value;
    }


    public long value() {
      return value;
    }

    /**
     * The lookup map holds each constant's value, so an unlisted code such as 2 yields
     * RANGE_SPACE_UNRECOGNIZED, never null.
     */
    public static eRangeSpace get(long val) {
      eRangeSpace type = hashmap.get(val);
      return Optional.ofNullable(type).orElse(RANGE_SPACE_UNRECOGNIZED);
    }
  }

}
