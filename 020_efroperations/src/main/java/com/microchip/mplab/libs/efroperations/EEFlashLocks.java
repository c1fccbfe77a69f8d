/*
 * Stores a lock-region count and the region sizes in a fixed 256-slot array.
 */
package com.microchip.mplab.libs.efroperations;

/**
 * @brief EEFC lock regions descriptors
 */
public class EEFlashLocks {
	public static int MAX_EEFC_LOCKS  = 256;

	public long cCount;
	public long[] cLocks;

	
	public EEFlashLocks() {
		cLocks = new long[EEFlashLocks.MAX_EEFC_LOCKS];
	}
}
