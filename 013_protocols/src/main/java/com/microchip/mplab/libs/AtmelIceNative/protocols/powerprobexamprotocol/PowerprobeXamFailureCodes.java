package com.microchip.mplab.libs.AtmelIceNative.protocols.powerprobexamprotocol;

/**
 * Failure codes carried in an RSP_XAM_FAILED reply. The values equal the PAM failure codes one for
 * one.
 */
public final class PowerprobeXamFailureCodes {
	/**
	 ** Operation completed successfully
	 **/
	public final static int XAM_FAILED_OK = 0x00;
	/**
	 ** Command not supported in the current context
	 **/
	public final static int XAM_FAILED_NOT_SUPPORTED = 0x10;
	/**
	 ** Wrong parameter value
	 **/
	public final static int XAM_FAILED_INVALID_PARAMETER = 0x12;
	/**
	 ** Parameter value out of range (for example unknown event enabled)
	 **/
	public final static int XAM_FAILED_INVALID_PARAMETER_VALUE = 0x13;
}
