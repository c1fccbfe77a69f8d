/*
 * Interface fields are implicitly public static final, so implementers share this sign-on text.
 */
package com.microchip.mplab.libs.AtmelIceNative.protocols.bootloaderprotocol;

public interface rootConstants {
	String BLDR_SIGN_ON_MESSAGE  			 = "AVRBLDR";
}
