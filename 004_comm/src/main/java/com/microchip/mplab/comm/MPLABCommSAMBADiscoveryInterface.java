package com.microchip.mplab.comm;

import java.io.File;

/**
 * Allows the MPLABComm system to work with SAMBA tools that are
 * undiscoverable by normal means without knowledge of "prior" states.
 *
 */
public interface MPLABCommSAMBADiscoveryInterface {
	
	/**
	 * Grab the samba instances before the SAMBA enumeration sequence.
	 *
	 * The responsibility is to return a list of ports that may belong to SAMBA devices.
	 *
	 * @return the ports that may belong to SAMBA devices
	 */
    public java.io.File[] DoPreSAMBAEnumerationScan();
	
	/**
	 * Loads the post list by removing any duplicates that existed in
	 * the preList generated previously.
	 *
	 * @param preList the list returned by the pre-enumeration scan
	 * @return the result of the post-enumeration scan
	 */
	public String DoPostSAMBAEnumerationScan(java.io.File[] preList);
}
