package com.microchip.mplab.mdbcore.common.debug.interfaces;

import com.microchip.crownking.Pair;

import java.util.List;

/**
 * Collects on-chip address ranges to read from the device and serves the bytes read back, keyed
 * per component.
 */
public interface OnChipMemory {
	public boolean hasReads();

	/**
	 * adds a range to the list of ranges that will be read
	 */
	public void addReadRanges(List<Pair<Long, Long>> ranges, int numBytes,
			Object COMPONENT_KEY);

	/**
	 * Get a copy of the data that was read in that range, can be called
	 * multiple times.
	 */
	public byte[] getMemoryRangeData(long startA, long endA, Object COMPONENT_KEY);

	/**
	 * Returns the word of numBytes bytes at wordAddr from the data already read.
	 */
	public Long getMemoryWord(long wordAddr, int numBytes, Object COMPONENT_KEY);
	
	/**
	 * Clear the Ranges and the data being read from the device
	 */
	public void clear();
}
