package com.microchip.mplab.libs.AtmelIceNative.protocols.powerprobexamprotocol;

/**
 * Response IDs for XAM, numbered the same as the PAM responses. 0x80 to 0x84 mean success, and
 * 0xA0 and up mean failure.
 */
public final class PowerprobeXamResponses {
	/**
	 ** XAM operation successful
	 **/
	public final static int RSP_XAM_OK = 0x80;
	/**
	 ** data: List of Parameter IDs that returned error
	 ** this is prepended with 00 for easy string conversion
	 **/
	public final static int RSP_XAM_LIST = 0x81;
	/**
	 ** data: parameter response data in raw binary, little endian
	 **/
	public final static int RSP_XAM_DATA = 0x84;
	/**
	 ** data: error code
	 **/
	public final static int RSP_XAM_FAILED = 0xA0;
	/**
	 ** data:  Parameter ID
	 ** Failure code
	 **/
	public final static int RSP_XAM_FAILED_WITH_DATA = 0xA1;
}
