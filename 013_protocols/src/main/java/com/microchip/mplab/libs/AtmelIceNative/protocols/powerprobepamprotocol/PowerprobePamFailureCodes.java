package com.microchip.mplab.libs.AtmelIceNative.protocols.powerprobepamprotocol;

/**
 * Failure codes carried in an RSP_PAM_FAILED reply. Zero means success, and the error codes start
 * at 0x10 with a gap at 0x11.
 */
public final class PowerprobePamFailureCodes {
	/**
	 ** Operation completed successfully
	 **/
	public final static int PAM_FAILED_OK =  0x00;
	/**
	 ** Command not supported in the current context
	 **/
	public final static int PAM_FAILED_NOT_SUPPORTED = 0x10;
	/**
	 ** Wrong parameter value
	 **/
	public final static int PAM_FAILED_INVALID_PARAMETER = 0x12;
	/**
	 ** Parameter value out of range (for example unknown event enabled)
	 **/
	public final static int PAM_FAILED_INVALID_PARAMETER_VALUE = 0x13;
}
