/*
 * Response status codes for the bootloader protocol: OK is 0x10, then the failed, unknown and
 * mismatch codes.
 */
package com.microchip.mplab.libs.AtmelIceNative.protocols.sbldrprotocol;

public final class BootloaderResponses {
	
	public final static int Resp_BLDR_OK =         0x10;
	public final static int Resp_BLDR_FAILED =     0x11;
	public final static int Resp_BLDR_UNKNOWN =    0x12;
	public final static int Resp_BLDR_MISMATCH =   0x17;
	
}
