/*
 * Maps a customer id and a challenge, both byte arrays, to a response byte array, or throws the
 * common challenge-response exception.
 */
package com.microchip.mplab.mdbcore.common.debug.interfaces;

import com.microchip.mplab.mdbcore.common.debug.exceptions.MDBCommonSecureJTAGChallengeResponseException;

public interface SecureJTAGChallengeResponse {
    byte[] challengeResponse(byte[] customerId, byte[] challenge) throws MDBCommonSecureJTAGChallengeResponseException;
}
