/*
 * Declares a coverage range record: its range-space code with data, program and restricted tests,
 * the range count, the coverage point position, and start and end address pairs.
 */
package com.microchip.mplab.mdbcore.common.debug.interfaces;

import java.util.List;

import org.openide.util.Pair;

public interface CCInfoRange {

  public boolean isRangeSpaceData();
  public boolean isRangeSpaceProgram();
  public boolean isRangeSpaceRestricted();
  
  public long getRangeSpace();
  
  public long getNumRanges();
  public long getCoveragePointPosition();
  
  //list of pair <start address, end address>
  public List<Pair<Long, Long>> getAddressRanges();
  
}
