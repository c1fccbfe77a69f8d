/*
 * Exposes one section as a list of coverage info entries.
 */
package com.microchip.mplab.mdbcore.common.debug.interfaces;

import java.util.List;

public interface CCInfoSection {
  public List<CCInfoEntry> getCCInfoEntries();
}
