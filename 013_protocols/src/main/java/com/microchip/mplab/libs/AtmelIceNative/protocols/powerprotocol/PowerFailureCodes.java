package com.microchip.mplab.libs.AtmelIceNative.protocols.powerprotocol;

/**
 * Power failure codes. 0xFF is the catch-all for any error not listed here.
 */
public final class PowerFailureCodes {
	/**
	 ** Operation completed successfully
	 **/
	public final static int POWER_FAILED_OK = 0x00;
	/**
	 ** Command not supported in the current context
	 **/
	public final static int POWER_FAILED_NOT_SUPPORTED = 0x01;
	/**
	 ** Unspecified error
	 **/
	public final static int POWER_FAILED_UNKNOWN = 0xFF;
}
