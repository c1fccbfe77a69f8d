package com.microchip.mplab.libs.AtmelIceNative.protocols.selftestprotocol;

/**
 * Selftest failure codes. There is no 0x12 entry, unlike the PAM and XAM sets.
 */
public final class SelftestFailureCodes {
	/**
	 ** Operation completed successfully
	 **/
	public final static int SELFTEST_FAILED_OK = 0x00;
	/**
	 ** Command not supported in the current context
	 **/
	public final static int SELFTEST_FAILED_NOT_SUPPORTED = 0x10;
	/**
	 ** Parameter value out of range (for example unknown event enabled)
	 **/
	public final static int SELFTEST_FAILED_INVALID_PARAMETER_VALUE = 0x13;
}
