/*
 * Declares one partial-coverage range with the coverage point index and variable address it comes
 * from.
 */
package com.microchip.mplab.mdbcore.common.debug.interfaces;

import org.openide.util.Pair;

public interface CodeCoveragePartialEntry {
  
  public Pair<Long, Long> getRange();
  
  public long getCCPointIndexSource();
  public long getCCVariableAddressSource();

}
