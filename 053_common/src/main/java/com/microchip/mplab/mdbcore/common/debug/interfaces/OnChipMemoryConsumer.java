package com.microchip.mplab.mdbcore.common.debug.interfaces;

import com.microchip.mplab.mdbcore.common.debug.exceptions.OnChipMemoryException;

/**
 * These methods are called on a particular consumer to collect the on chip
 * ranges it needs read and to hand it the data that was read.
 */
public interface OnChipMemoryConsumer {
	/**
	 * Called before step or run
	 */
	public void getOnChipReads(OnChipMemory memory);
	
	/**
	 * Called after the halt, when you need to refresh on chip data
	 * in from the device and have new PC values (or a halt)
	 * 
	 * @throws OnChipMemoryException 
	 */
	public void setOnChipData(OnChipMemory memory, Object COMPONENT_KEY) throws OnChipMemoryException;
}
