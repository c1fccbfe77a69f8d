/*
 * Extends the challenge-response contract with a variant that also takes a long device ID
 * alongside the customer id and challenge, throwing the same exception.
 */
package com.microchip.mplab.mdbcore.common.debug.interfaces;

import com.microchip.mplab.mdbcore.common.debug.exceptions.MDBCommonSecureJTAGChallengeResponseException;

public interface SecureJTAGChallengeResponse2 extends SecureJTAGChallengeResponse {
	byte[] challengeResponseWithId(byte[] customerId, byte[] challenge, long deviceID) throws MDBCommonSecureJTAGChallengeResponseException;

}
