package com.microchip.mplab.mdbcore.powerdataprocessing;

/**
 * Interface for data file accessor: provides methods to access data in power monitoring data file
 * objects.
 *
 */
public interface PowerMonDataAccessor {

	/**
	 * Get the power monitoring data object for entry at index i in data file that represents a power monitoring record sample.
	 * @param i
	 *          entry index
	 * @return
	 *          power monitoring data object for entry at index i
	 */
	PowerMonEntry getPowerMonEntry(int i);

}
