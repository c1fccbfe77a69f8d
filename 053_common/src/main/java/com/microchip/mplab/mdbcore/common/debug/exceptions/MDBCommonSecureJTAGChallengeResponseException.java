/*
 * Checked exception for secure JTAG challenge-response failures that carries only a message and a
 * cause; every constructor passes its arguments straight to Exception.
 */
package com.microchip.mplab.mdbcore.common.debug.exceptions;

public class MDBCommonSecureJTAGChallengeResponseException extends Exception{
 
	public MDBCommonSecureJTAGChallengeResponseException() {
		super();
	}

	public MDBCommonSecureJTAGChallengeResponseException(String message) {
		super(message);
	}
	
	public MDBCommonSecureJTAGChallengeResponseException(String message, Throwable cause) {
		super(message, cause);
	}
	
	public MDBCommonSecureJTAGChallengeResponseException(Throwable cause) {
		super(cause);
	}
	
	/**
	 * Protected, so only subclasses and this package can turn off suppression or a writable stack
	 * trace.
	 */
	protected MDBCommonSecureJTAGChallengeResponseException(String message,
															Throwable cause,
															boolean enableSuppression,
															boolean writableStackTrace) {
		super(message,cause,enableSuppression,writableStackTrace);
	}
}
