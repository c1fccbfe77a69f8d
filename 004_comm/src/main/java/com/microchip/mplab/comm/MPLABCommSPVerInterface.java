package com.microchip.mplab.comm;

/**
* A base interface for ServiceProvider version compatibility checks.
*/
public interface MPLABCommSPVerInterface {
	/**
	 * The semantic major version supported/supplied by this object
	 *
	 * @return version
	 */
	public int getMajorVersion();

	/**
	 * The semantic minor version supported/supplied by this object
	 *
	 * @return version
	 */
	public int getMinorVersion();
}
