/*
 * Gives a coverage header and its sections, with a presence check.
 */
package com.microchip.mplab.mdbcore.common.debug.interfaces;

import java.util.List;

public interface CCInfoStore {
  boolean hasCodeCoverageInfo();
  CCInfoHdr getCCHeader();  
  List<CCInfoSection> getCCInfoSections();
}
