package com.microchip.mplab.libs.AtmelIceNative.protocols.selftestprotocol;

/**
 * Selftest response IDs, laid out the same way as the PAM and XAM responses.
 */
public final class SelftestResponses {
	/**
	 ** Selftest operation successful
	 **/
	public final static int RSP_SELFTEST_OK = 0x80;
	/**
	 ** data: List of Parameter IDs that returned error
	 ** this is prepended with 00 for easy string conversion
	 **/
	public final static int RSP_SELFTEST_LIST = 0x81;
	/**
	 ** data: parameter response data in raw binary, little endian
	 **/
	public final static int RSP_SELFTEST_DATA = 0x84;
	/**
	 ** data: error code
	 **/
	public final static int RSP_SELFTEST_FAILED = 0xA0;
	/**
	 ** data:  Parameter ID
	 ** Failure code
	 **/
	public final static int RSP_SELFTEST_FAILED_WITH_DATA = 0xA1;
}
