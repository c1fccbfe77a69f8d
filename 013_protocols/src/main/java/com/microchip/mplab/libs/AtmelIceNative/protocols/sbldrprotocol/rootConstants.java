/*
 * Holds the bootloader sign-on text "SBLDR" as a shared constant.
 */
package com.microchip.mplab.libs.AtmelIceNative.protocols.sbldrprotocol;

public interface rootConstants {
	public final static String SBLDR_SIGN_ON_MESSAGE =    "SBLDR";

}
