package com.microchip.mplab.libs.AtmelIceNative.protocols.powerprotocol;

/**
 * Power response IDs, the same values as the other services. This set has no FAILED_WITH_DATA
 * variant.
 */
public final class PowerResponses {
	/**
	 ** Power operation successful
	 **/
	public final static int RSP_POWER_OK = 0x80;
	/**
	 ** data: List of Parameter IDs that returned error
	 ** this is prepended with 00 for easy string conversion
	 **/
	public final static int RSP_POWER_LIST = 0x81;
	/**
	 ** data: parameter response data in raw binary, little endian
	 **/
	public final static int RSP_POWER_DATA = 0x84;
	/**
	 ** data: error code
	 **/
	public final static int RSP_POWER_FAILED = 0xA0;
}
