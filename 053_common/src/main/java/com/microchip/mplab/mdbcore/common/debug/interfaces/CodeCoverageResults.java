/*
 * Declares computing the list of coverage entries, which may throw the coverage exception, plus a
 * check for available coverage info.
 */
package com.microchip.mplab.mdbcore.common.debug.interfaces;

import com.microchip.mplab.mdbcore.common.debug.exceptions.MDBCommonCodeCoverageException;

import java.util.List;

public interface CodeCoverageResults {
  
  public List<CodeCoverageEntry> calculateCodeCoverageResults() throws MDBCommonCodeCoverageException;
  
  public boolean hasCodeCoverageInfo();
  
  
}
