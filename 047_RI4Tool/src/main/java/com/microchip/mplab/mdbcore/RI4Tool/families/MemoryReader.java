/*
 * Pairs a MemoryHandler for local reads with a flag that selects on-chip reading. The constructor
 * stores the flag in both readOnChip and onChipMemoryReader.
 */
package com.microchip.mplab.mdbcore.RI4Tool.families;

import com.microchip.mplab.mdbcore.RI4Tool.MemoryHandler;

public class MemoryReader {

  final MemoryHandler localMemoryReader;
  final boolean readOnChip;
  Object onChipMemoryReader;

  public MemoryReader(MemoryHandler mHandler, boolean onChip) {
    localMemoryReader = mHandler;
    onChipMemoryReader = onChip;
    readOnChip = onChip;
  }
}
