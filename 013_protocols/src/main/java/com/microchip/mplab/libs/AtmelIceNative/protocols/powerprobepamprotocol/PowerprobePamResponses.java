package com.microchip.mplab.libs.AtmelIceNative.protocols.powerprobepamprotocol;

/**
 * Response IDs for PAM. Success replies sit in the 0x80 range and failures in the 0xA0 range, so
 * the high bits separate the two kinds.
 */
public final class PowerprobePamResponses {
	/**
	 ** PAM operation successful
	 **/
	public final static int RSP_PAM_OK = 0x80;
	/**
	 ** data: List of Parameter IDs that returned error
	 ** this is prepended with 00 for easy string conversion
	 **/
	public final static int RSP_PAM_LIST = 0x81;
	/**
	 ** data: parameter response data in raw binary, little endian
	 **/
	public final static int RSP_PAM_DATA = 0x84;
	/**
	 ** data: error code
	 **/
	public final static int RSP_PAM_FAILED = 0xA0;
	/**
	 ** data:  Parameter ID
	 ** Failure code
	 **/
	public final static int RSP_PAM_FAILED_WITH_DATA = 0xA1;
}
